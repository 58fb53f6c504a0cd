/*
 * Shows a shop's web page in a WebView and lets the user capture it as an image, crop it, then
 * collect tags by picking text in the page, before handing everything to EvvanexSaveItem. The
 * static evvanexType string is the shared mode: it is "img" while waiting for a capture, "tag"
 * once a cropped image is shown, and "none" after a reset or a new page. Each change of mode is
 * also pushed into the page through setEvvanexType. pageLoaded decides whether the capture step
 * must first inject jsInitScript. A capture runs in this order: heart click, captureRunnable,
 * startCrop, onActivityResult, showCroppedImage. Favorite toggling goes through ShopApi, and
 * finishWithResult reports the final favorite value and list position back to the caller.
 */
package com.evvanex.android.activity.evvanex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.adapter.TagAdapter;
import com.evvanex.android.api.ShopApi;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.ScreenHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that bindViews can register this activity on every button; onClick
 * then dispatches on the view id.
 */
public class EvvanexPage extends BaseActivity implements View.OnClickListener {

    private WebSettings webSettings;
    private ProgressBar webProgress;
    private WebView webView;
    private ProgressBar imageProgress;
    private LinearLayout fadeLayout;
    private ImageView backBtn;
    private ImageView closeBtn;
    private LinearLayout addResultLayout;
    private LinearLayout addLikeShopLayout;
    private LinearLayout removeLikeShopLayout;
    private LinearLayout footerBar;
    private ImageView moveWebBtn;
    private ImageView likeSaveImg;
    private ImageView resetImg;
    private ImageView heartBtn;
    private ImageView bookMarkBtn;
    private ImageView refreshBtn;
    private TextView noneImageText;
    private TextView likeItemTagText;
    private LinearLayout tagListLayout;

    private CardView hideCard;
    private CardView showCard;
    private CardView initNotice;
    private FrameLayout likeFrame;
    private FrameLayout hideFrame;
    private LinearLayout regBtn;
    private LinearLayout regCancelBtn;

    private RelativeLayout likeImgLayout;

    private TagAdapter tagAdapter;
    private StaggeredGridLayoutManager tagLayoutManager;

    private RecyclerView tagRecycler;

    /**
     * Set false by every onPageStarted and true once showImageCapture has injected jsInitScript,
     * so showNoneState only sends setEvvanexType to a page that already has the script.
     */
    private boolean pageLoaded;
    /**
     * Static, but reassigned from imageHelper.getScript() on every initContent, so each new
     * instance reloads it.
     */
    private static String jsInitScript;
    /**
     * Static, so the mode survives across instances of this activity; it starts as "img" and
     * JsBridge reads it to decide whether picked text becomes a tag.
     */
    private static String evvanexType = "img";
    /**
     * Updated on every page start and sent as the product link when the user registers the item.
     */
    private String currentUrl;
    private Intent intent;
    /**
     * Defaults to 0 when the starting intent carries no "shopId" extra; it becomes part of the
     * favorite request key and of the saved ProductInfo.
     */
    private int shopId;
    /**
     * Not used here except to be handed back by finishWithResult, so the caller can find the row
     * it opened.
     */
    private int position;
    private String url;
    private String detailLink;
    /**
     * "T" means the shop is a favorite and any other value means it is not; only toggleFavorite
     * changes it, and only after the server confirms.
     */
    private String favorite;
    private String shopName;

    /**
     * Filled only by showCroppedImage for an accepted crop, then copied into the ProductInfo built
     * by the register button.
     */
    private int imageWidth;
    private int imageHeight;

    private Animation slideInAnim;
    private Animation slideOutAnim;

    private String noneImageMessage;
    private String noneTagMessage;

    private Tooltip.TooltipView tooltipView;

    private Bitmap selectedBitmap;

    private Dialog loadingDialog;
    private ScreenHelper imageHelper;

    /**
     * How long, in milliseconds, the transient result and favorite banners stay visible before
     * they are hidden again.
     */
    private final int delayMillis = 2000;

    /**
     * Created with the activity on the UI thread, so JsBridge posts to it to move bridge calls,
     * which WebView makes on a background thread, onto the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Remembered so that only one SSL prompt exists at a time; errors that arrive while it is
     * showing are cancelled directly.
     */
    private AlertDialog sslDialog = null;

    /**
     * The tutorial always starts at step 0; the arrays below are sized to tutorialCount and are
     * replaced wholesale in startTutorial.
     */
    private int tutorialStep = 0;
    private String tutorialState = "";
    private final int tutorialCount = 7;
    private View [] tutorialViews = new View [tutorialCount];
    private String [] tutorialTexts = new String [tutorialCount];

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set before bindViews looks up any view id.
        setContentView(R.layout.evvanex_page);

        imageHelper = new ScreenHelper(appContext);

        // The extras are read before updateLikeIcon, which needs favorite, and before
        // setupWebView, which loads url.
        intent = getIntent();
        shopId = intent.getIntExtra("shopId", 0);
        position = intent.getIntExtra("position", 0);
        shopName = intent.getStringExtra("shopName");
        url = intent.getStringExtra("url");
        detailLink = intent.getStringExtra("detailLink");
        favorite = intent.getStringExtra("favorite");

        // The script is fetched now but is only injected into the page on the first capture after
        // each page load.
        jsInitScript = imageHelper.getScript();

        // Shown while a capture and crop are in progress; back can cancel it but a touch outside
        // cannot, and onActivityResult dismisses it when the crop returns.
        loadingDialog = new Dialog(EvvanexPage.this, R.style.supringDialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingDialog.addContentView(new ProgressBar(EvvanexPage.this), params);

        tracker.setScreenName("EvvanexPage");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        noneImageMessage = getString(R.string.evvanex_page_none_image_text);
        noneTagMessage = getString(R.string.evvanex_page_none_tag_text);
        slideInAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.slide_in_bottom);
        slideOutAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.slide_out_bottom);

        // Views are bound before updateLikeIcon and setupWebView touch them, and startTutorial
        // runs last because its tooltips anchor to those views.
        bindViews();
        updateLikeIcon();
        setupWebView();

        startTutorial();
    }

    /**
     * Handles two results. Request 501 is the EvvanexSaveItem screen launched by the register
     * button, and the crop code is the image cropper launched by startCrop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 501) {
            if(resultCode == RESULT_OK) {
                // A true "is_result" means the item was saved, so the panel is reset and
                // addResultLayout flashes for delayMillis; otherwise the panel is reopened so the
                // user can keep editing.
                boolean isResult = data.getBooleanExtra("is_result", false);
                if(isResult) {
                    showNoneState();
                    showThenHide(addResultLayout);
                } else {
                    likeFrame.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Dismissed whatever the result code is, because the dialog was opened by the heart
            // button before the capture started.
            loadingDialog.dismiss();
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Switches to capture mode before decoding, so the panel is visible when the
                // bitmap arrives. A read failure is only logged, which leaves the panel in capture
                // mode with no image.
                showImageCapture();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    imageHelper.saveBitmap(selectedBitmap);
                    // The bitmap's own pixel size is passed on, and showCroppedImage uses it to
                    // accept or reject the crop.
                    showCroppedImage(selectedBitmap, selectedBitmap.getWidth(), selectedBitmap.getHeight());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reached only when the key handling in onKeyDown does not consume back, so it always closes
     * the page with a result instead of stepping through web history.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.evvanexCloseBtn:
                finishWithResult();
                break;
            case R.id.evvanexBackBtn:
                webView.goBack();
                break;
            case R.id.evvanexRefreshBtn:
                webView.reload();
                break;
            case R.id.evvanexMoveWebBtn:
                // Hands the URL now shown to another app through ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
                break;
            case R.id.bookMarkBtn:
                toggleFavorite();
                break;
            case R.id.heartBtn:
                // The dialog is shown at once, and captureRunnable runs 500 ms later on the UI
                // thread; the dialog then stays up until the crop result comes back.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.show();
                    }
                });
                new Handler().postDelayed(captureRunnable, 500);
                break;
            case R.id.regCancel:
                likeFrame.setVisibility(View.GONE);
                likeFrame.startAnimation(slideOutAnim);
                showNoneState();
                break;
            // New tags are inserted at index 0, so walking the list backwards restores the picking
            // order. Picking "a" and then "b" gives the list [b, a], which becomes "#a #b " with a
            // trailing space.
            case R.id.regBtn:
                ArrayList<TagInfo> items = tagAdapter.getTags();
                int itemsSize = items.size();
                String list = "";
                for (int i = itemsSize - 1; i >= 0 ; i--) {
                    list += "#" + items.get(i).getTag() + " ";
                }

                ProductInfo addItem = new ProductInfo();
                addItem.setShopId(shopId);
                addItem.setShopName(shopName);
                addItem.setImageWidth(imageWidth);
                addItem.setImageHeight(imageHeight);
                addItem.setProductLink(currentUrl);
                addItem.setTag(list);
                addItem.setMode("insert");

                Intent saveIntent = new Intent(currentActivity, EvvanexSaveItem.class);
                saveIntent.putExtra("saveItem", addItem);
                // The save screen answers with request code 501, which onActivityResult handles.
                startActivityForResult(saveIntent, 501);
                currentActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                break;
            // Tapping the preview image acts like the cancel button: it closes the panel and
            // resets to the none state.
            case R.id.likeSaveImg:
                likeFrame.setVisibility(View.GONE);
                likeFrame.startAnimation(slideOutAnim);
                showNoneState();
                break;
            // Collapses the panel into the small hideFrame handle without changing the mode or the
            // collected tags.
            case R.id.evvanexHideBtn:
                likeFrame.setVisibility(View.GONE);
                likeFrame.startAnimation(slideOutAnim);
                hideFrame.setVisibility(View.VISIBLE);
                break;
            // Restores the panel from the handle; the tags and the image are left as they were.
            case R.id.evvanexShowBtn:
                likeFrame.setVisibility(View.VISIBLE);
                likeFrame.startAnimation(slideInAnim);
                hideFrame.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Back first steps back in the WebView's history. Only when there is no history does the
     * default handling run, which ends in onBackPressed and finishWithResult.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Any value other than "T" shows the non-favorite icon.
     */
    private void updateLikeIcon() {
        if(favorite.equals("T")) {
            bookMarkBtn.setImageResource(R.drawable.icon_star_over);
        } else {
            bookMarkBtn.setImageResource(R.drawable.icon_like_shop);
        }
    }

    /**
     * Shows step index and chains the next step from the close callback, so the steps appear one
     * at a time. Once index reaches tutorialCount, the overlay is hidden and "T" is stored, so
     * startTutorial skips the tutorial from then on.
     */
    private void showTutorial(final int index) {
        if(index < tutorialCount) {
            boolean hasArrow = true;
            boolean hasOverlay = true;
            // The last step, index 6, which is anchored on footerBar, is drawn without an arrow or
            // overlay.
            if(index == tutorialCount - 1){
                hasArrow = false;
                hasOverlay = false;
            }

            // Every step reuses tooltip id 101. A step closes on a touch inside or outside it, or
            // after 10000 ms, and its close callback moves on to the next step.
            tooltipView = Tooltip.make(currentActivity,
                    new Tooltip.Builder(101)
                            .anchor(tutorialViews[index], Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(true, false)
                                    .outsidePolicy(true, false), 10000)
                            .activateDelay(900)
                            .showDelay(300)
                            .text(tutorialTexts[index])
                            .withStyleId(com.evvanex.android.R.style.ToolTipLayoutCustomStyle)
                            .withArrow(hasArrow)
                            .withOverlay(hasOverlay)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .withCallback(new Tooltip.Callback() {
                                @Override
                                public void onTooltipClose(Tooltip.TooltipView v, boolean fromUser, boolean containsTouch) {
                                    tooltipView = null;
                                    int nextIndex = index + 1;
                                    showTutorial(nextIndex);
                                }

                                @Override
                                public void onTooltipFailed(Tooltip.TooltipView v) {
                                }

                                @Override
                                public void onTooltipHidden(Tooltip.TooltipView v) {
                                }

                                @Override
                                public void onTooltipShown(Tooltip.TooltipView v) {
                                }
                            })
                            .build());
            tooltipView.show();
        } else {
            fadeLayout.setVisibility(View.GONE);
            prefs.putString("TUTORIAL_EVVANEX_PAGE", "T");
        }
    }

    /**
     * Runs the tutorial only when the stored state is empty or "F". Both arrays must keep exactly
     * tutorialCount entries, because showTutorial indexes them up to tutorialCount - 1.
     */
    private void startTutorial() {
        tutorialState = prefs.getString("TUTORIAL_EVVANEX_PAGE", "");
        if(tutorialState.equals("") || tutorialState.equals("F")) {
            fadeLayout.setVisibility(View.VISIBLE);

            tutorialViews = new View [] {
                backBtn,
                closeBtn,
                refreshBtn,
                moveWebBtn,
                heartBtn,
                bookMarkBtn,
                footerBar
            };
            tutorialTexts = new String [] {
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_1),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_2),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_3),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_4),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_5),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_6),
                currentActivity.getString(R.string.evvanex_guide_text_evvanex_page_7),
            };
            showTutorial(tutorialStep);
        }
    }

    /**
     * Exact, case-sensitive comparison against every existing tag; an empty list means any text
     * counts as new.
     */
    private boolean isNewTag(String text, ArrayList<TagInfo> tags) {
        int size = tags.size();
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                String tag = tags.get(i).getTag();
                if(text.equals(tag)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each call posts its own delayed hide, so the layout disappears delayMillis after the most
     * recent call that showed it.
     */
    private void showThenHide(final LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
            }
        }, delayMillis);
    }

    /**
     * The cropper returns its result to onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE;
     * guidelines are shown and rotation is turned off.
     */
    private void startCrop(Uri imageUri) {
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAllowRotation(false)
                    .start(EvvanexPage.this);
    }

    /**
     * Accepts crops shorter than 2000 pixels. A 1080x1500 crop is shown, records its size and
     * switches the mode to "tag"; a 1080x2400 crop goes to showImageError with a toast instead.
     */
    private void showCroppedImage(Bitmap bitmap, int width, int height) {
        if(height < 2000) {
            noneImageText.setVisibility(View.GONE);
            imageProgress.setVisibility(View.VISIBLE);
            likeSaveImg.setImageResource(0);

            imageWidth = width;
            imageHeight = height;

            likeSaveImg.setImageBitmap(bitmap);
            imageProgress.setVisibility(View.GONE);
            regBtn.setVisibility(View.VISIBLE);
            regCancelBtn.setVisibility(View.GONE);
            resetImg.setVisibility(View.VISIBLE);
            // From now on JsBridge treats text picked in the page as tags, and the page is told
            // the same through setEvvanexType below.
            evvanexType = "tag";

            likeImgLayout.setBackgroundResource(R.drawable.border_like_img_box);
            likeItemTagText.setText(noneTagMessage);
            // Reopens the panel if the user had collapsed it, keeping hideFrame and likeFrame
            // mutually exclusive.
            if(likeFrame.getVisibility() == View.GONE) {
                likeFrame.setVisibility(View.VISIBLE);
                likeFrame.startAnimation(slideInAnim);
                hideFrame.setVisibility(View.GONE);
            }
            webView.loadUrl("javascript:setEvvanexType('" + evvanexType + "')");
        } else {
            showImageError();
            Toast.makeText(appContext, getString(R.string.evvanex_page_image_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets to mode "none". It clears the tags, brings the footer back, hides the panel and
     * restores the placeholder image, and it runs on every page start and on cancel.
     */
    private void showNoneState() {
        evvanexType = "none";
        tagAdapter.clear();
        likeItemTagText.setText(noneImageMessage);
        if (footerBar.getVisibility() == View.GONE) {
            footerBar.setVisibility(View.VISIBLE);
            footerBar.startAnimation(slideInAnim);
        }
        likeFrame.setVisibility(View.GONE);
        imageProgress.setVisibility(View.GONE);
        noneImageText.setVisibility(View.VISIBLE);
        likeSaveImg.setImageResource(R.drawable.icon_none_img);
        resetImg.setVisibility(View.GONE);
        regBtn.setVisibility(View.GONE);
        regCancelBtn.setVisibility(View.VISIBLE);
        tagListLayout.setVisibility(View.VISIBLE);
        tagRecycler.setVisibility(View.GONE);
        // Before the script is injected the page has no setEvvanexType to call, so the message is
        // skipped.
        if(pageLoaded) {
            webView.loadUrl("javascript:setEvvanexType('" + evvanexType + "')");
        }
    }

    /**
     * Enters capture mode: the footer slides out and the panel slides in.
     */
    private void showImageCapture() {
        evvanexType = "img";
        footerBar.setVisibility(View.GONE);
        footerBar.startAnimation(slideOutAnim);
        likeFrame.setVisibility(View.VISIBLE);
        likeFrame.startAnimation(slideInAnim);

        // The page script is injected once per page load
        if (!pageLoaded) {
            // pageLoaded then stays true until the next onPageStarted, so later captures on the
            // same page only switch the mode.
            webView.loadUrl("javascript:" + jsInitScript);
            pageLoaded = true;
        } else {
            webView.loadUrl("javascript:setEvvanexType('" + evvanexType + "')");
        }
    }

    /**
     * Goes back to "img" mode with the panel still open and the register button hidden, so the
     * user can capture again.
     */
    private void showImageError() {
        evvanexType = "img";
        noneImageText.setVisibility(View.VISIBLE);
        likeSaveImg.setImageResource(0);
        resetImg.setVisibility(View.GONE);
        likeItemTagText.setText(noneImageMessage);
        regBtn.setVisibility(View.GONE);
        regCancelBtn.setVisibility(View.VISIBLE);
        webView.loadUrl("javascript:setEvvanexType('" + evvanexType + "')");
    }

    /**
     * Returns the favorite value and the original position with RESULT_OK, so the caller can
     * update its row; this replaces any result set earlier by toggleFavorite.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("userFavorite", favorite);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    private void setupWebView() {
        webSettings = webView.getSettings();
        // JavaScript is required for the injected script and for the "SendText" bridge it calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        // Pages are always fetched from the network and never served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.addJavascriptInterface(new JsBridge(), "SendText");
        webView.setLongClickable(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webProgress.setProgress(newProgress);
                // The initial notice card is hidden once loading passes 60 percent; after that the
                // check does nothing, because the card stays hidden.
                if (newProgress > 60) {
                    if(initNotice.getVisibility() == View.VISIBLE) {
                        initNotice.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
            }

            // Each new page resets the state: the script must be injected again, currentUrl
            // follows the page, long-press is consumed again, and the panel returns to the none
            // state.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
                currentUrl = url;
                webProgress.setVisibility(View.VISIBLE);
                disableLongClick();
                showNoneState();
            }

            // Only one prompt is shown at a time. "continue" proceeds, while "cancel" or
            // dismissing the dialog cancels the load, and errors that arrive while a prompt is
            // open are cancelled.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (sslDialog == null || !sslDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EvvanexPage.this);
                    builder.setMessage("The site's security certificate is not trusted.");
                    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    });
                    sslDialog = builder.create();
                    sslDialog.show();
                } else {
                    handler.cancel();
                }
            }

            // Returns true on every path, so this client handles all navigation itself. App
            // schemes are parsed as intent URIs with their component and selector cleared and sent
            // to an installed app or to its store page; "market:" links are launched directly;
            // everything else is loaded in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && (url.startsWith("intent:")
                        || url.startsWith("ispmobile:")
                        || url.startsWith("vnd:youtube")
                        || url.startsWith("mailto:")
                        || url.startsWith("tel:")
                )) {

                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // If the intent's package has a launch intent, the app is opened;
                        // otherwise its store page is opened with a market details link.
                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {

                            startActivity(intent);
                            return true;
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                            return true;
                        }
                    } catch (Exception e) {
                        // A parse or launch failure is only logged, and the URL then falls through
                        // to being loaded in the WebView.
                        e.printStackTrace();
                    }

                } else if (url != null && url.startsWith("market:")) {

                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                        return true;

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                }

                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Sends the opposite of the current value under a key such as "upsert[12][is_favorite]" for
     * shopId 12. The local value, the icon and a banner change only when the response's "result"
     * is "true".
     */
    private void toggleFavorite() {
        String params_key = "upsert[" + shopId + "][is_favorite]";
        final String newFavorite = (favorite.equals("T")) ? "F" : "T";
        RequestParams params = new RequestParams();
        params.put(params_key, newFavorite);
        ShopApi shopApi = new ShopApi(currentActivity, params, "setShopFavorite", new ShopApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject response) {
                try {
                    boolean isResult = response.getString("result").equals("true");
                    if(isResult) {
                        favorite = newFavorite;
                        if (favorite.equals("T")) {
                            bookMarkBtn.setImageResource(R.drawable.icon_star_over);
                            addLikeShopLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addLikeShopLayout.setVisibility(View.GONE);
                                }
                            }, delayMillis);
                        } else {
                            bookMarkBtn.setImageResource(R.drawable.icon_like_shop);
                            removeLikeShopLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    removeLikeShopLayout.setVisibility(View.GONE);
                                }
                            }, delayMillis);
                        }
                        // This result carries only userFavorite; finishWithResult sets a fuller
                        // one when the page is closed.
                        Intent data = new Intent();
                        data.putExtra("userFavorite", favorite);
                        setResult(RESULT_OK, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        shopApi.exec();
    }

    /**
     * Looks up every view and wires the click listeners; it must run before any other method
     * touches a view field.
     */
    private void bindViews() {
        webView = (WebView) findViewById(R.id.shopPage);
        likeImgLayout = (RelativeLayout) findViewById(R.id.likeImgLayout);
        fadeLayout = (LinearLayout) findViewById(R.id.fadeEvvanexPageLayout);
        backBtn = (ImageView) findViewById(R.id.evvanexBackBtn);
        closeBtn = (ImageView) findViewById(R.id.evvanexCloseBtn);
        addResultLayout = (LinearLayout) findViewById(R.id.addResultLayout);
        addLikeShopLayout = (LinearLayout) findViewById(R.id.addLikeShopLayout);
        removeLikeShopLayout = (LinearLayout) findViewById(R.id.removeLikeShopLayout);
        footerBar = (LinearLayout) findViewById(R.id.evvanexFooterBar);
        moveWebBtn = (ImageView) findViewById(R.id.evvanexMoveWebBtn);
        likeSaveImg = (ImageView) findViewById(R.id.likeSaveImg);
        resetImg = (ImageView) findViewById(R.id.imgReset);
        imageProgress = (ProgressBar)findViewById(R.id.progressImgBox);
        webProgress = (ProgressBar)findViewById(R.id.pro);
        heartBtn = (ImageView) findViewById(R.id.heartBtn);
        bookMarkBtn = (ImageView) findViewById(R.id.bookMarkBtn);
        refreshBtn = (ImageView) findViewById(R.id.evvanexRefreshBtn);
        noneImageText = (TextView) findViewById(R.id.noneImageText);
        likeItemTagText = (TextView)findViewById(R.id.likeItemTagText);
        tagListLayout = (LinearLayout)findViewById(R.id.tagListLayout);
        tagRecycler = (RecyclerView)findViewById(R.id.tagTextList);

        regBtn = (LinearLayout)findViewById(R.id.regBtn);
        regCancelBtn = (LinearLayout)findViewById(R.id.regCancel);
        likeFrame = (FrameLayout)findViewById(R.id.evvanexLikeFrame);
        hideFrame = (FrameLayout)findViewById(R.id.evvanexHideFrame);

        hideCard = (CardView)findViewById(R.id.evvanexHideBtn);
        showCard = (CardView)findViewById(R.id.evvanexShowBtn);
        initNotice = (CardView)findViewById(R.id.initNotice);
        // Stays visible until onProgressChanged sees more than 60 percent.
        initNotice.setVisibility(View.VISIBLE);

        // One horizontal row of tags; TagAdapter also receives tagListLayout and the recycler, so
        // it can switch between the empty text and the list.
        tagLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        tagRecycler.setLayoutManager(tagLayoutManager);
        tagAdapter = new TagAdapter(currentActivity, tagListLayout, tagRecycler);
        tagRecycler.setAdapter(tagAdapter);

        regBtn.setOnClickListener(this);
        hideCard.setOnClickListener(this);
        showCard.setOnClickListener(this);
        regCancelBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        heartBtn.setOnClickListener(this);
        bookMarkBtn.setOnClickListener(this);
        likeSaveImg.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        moveWebBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * The listener consumes every long press, which stops the WebView's own long-press handling;
     * onPageStarted installs it again for each page.
     */
    private void disableLongClick() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    // Receives text picked in the page by the injected script
    private class JsBridge {
        /**
         * Called from page script through the "SendText" bridge, off the UI thread, so all work is
         * posted to handler. The x and y values are not used.
         */
        @SuppressWarnings("unused")
        @android.webkit.JavascriptInterface
        public void setMessage(final String text, final String type, final int x, final int y) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(text)) {

                        if (evvanexType.equals("img") && type.equals("img")) {
                            if (!text.contains(".js")) {
                            }
                        } else if (evvanexType.equals("tag")) {

                            ArrayList<TagInfo> tags = tagAdapter.getTags();

                            // Removes HTML entities, so "Tom&amp;Jerry" becomes "TomJerry" before
                            // the duplicate check.
                            String val = Pattern.compile("&[^;]+;").matcher(text).replaceAll("");
                            boolean isNewTag = true;
                            if(tags.size() > 0) {
                                isNewTag = isNewTag(val, tags);
                            }

                            // The new tag goes first, the adapter is rebuilt from the list in that
                            // order, and the row scrolls back to position 0 so the newest tag is
                            // visible.
                            if(isNewTag) {
                                tagListLayout.setVisibility(View.GONE);
                                tagRecycler.setVisibility(View.VISIBLE);

                                TagInfo text_info = new TagInfo();
                                text_info.setTag(val);
                                tags.add(0, text_info);
                                int size = tags.size();
                                tagAdapter.clear();

                                for(int i = 0; i < size; i++) {
                                    tagAdapter.addTag(tags.get(i).getTag());
                                }
                                tagAdapter.notifyDataSetChanged();
                                tagLayoutManager.scrollToPosition(0);
                            }

                            // Picking a tag while the panel is collapsed reopens it.
                            if(likeFrame.getVisibility() == View.GONE) {
                                likeFrame.setVisibility(View.VISIBLE);
                                likeFrame.startAnimation(slideInAnim);
                                hideFrame.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posted 500 ms after the heart click. It captures the WebView into an image Uri through
     * imageHelper and opens the cropper; any exception is only logged.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Uri path = imageHelper.captureWebView(webView);
                startCrop(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
