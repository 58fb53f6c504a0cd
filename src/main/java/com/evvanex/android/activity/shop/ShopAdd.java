/*
 * Lets the user submit a shop name and URL to the server, and can open a web search page in the
 * browser. `initContent` finds the views, prefills the name from the "shopName" extra and starts
 * the tutorial. `onClick` sends taps to the search page, back, or `submitForm`, which checks the
 * input and calls `addShop`. The two tooltip steps are chained through their close callback. A
 * preference flag set after the last step keeps them from showing again.
 */
package com.evvanex.android.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.api.ShopApi;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the shop form, the web-search shortcut and the tutorial.
 */
public class ShopAdd extends BaseActivity implements View.OnClickListener
{
    private EditText shopUrlInput;
    private EditText shopNameInput;
    private ImageButton backButton;
    private TextView moveWebButton;
    private TextView addShopButton;
    private TextView titleText;
    /**
     * Opened instead of `googleUrl` when the user's language code is "zh_1" or "zh_2".
     */
    private String baiduUrl = "http://www.baidu.com";
    private String googleUrl = "https://www.google.com";
    private LinearLayout likeShopLayout;
    private Tooltip.TooltipView tooltipView;
    /**
     * Matched by position with `tutorialViews`: step n anchors at `tutorialViews[n]` and shows the
     * string `tutorialTextIds[n]`.
     */
    private int[] tutorialTextIds;
    private View[] tutorialViews;
    /**
     * "" or "F" means the tutorial still runs; `showTutorialStep` stores "T" once it is done.
     */
    private String tutorialState;
    private String initialShopName;
    private Intent intent;

    public ShopAdd()
    {
        this.tutorialViews = new View[2];
        this.tutorialTextIds = new int[2];
        this.tutorialState = "";
        this.initialShopName = "";
    }

    // TOOLTIP 설정 + Tutorial Setting
    private void showTutorialStep(final int step) {
        // Each step shows one tooltip. Closing it by a tap inside or outside, or by the 10000 ms
        // timeout, calls this again with the next step. When `step` passes the last view, the
        // finished flag is written instead.
        if (step < tutorialViews.length) {
            tooltipView = Tooltip.make(
                    ShopAdd.this,
                    new Tooltip.Builder(101)
                            .anchor(tutorialViews[step], Tooltip.Gravity.BOTTOM)
                            .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 10000L)
                            .activateDelay(900L)
                            .showDelay(300L)
                            .text(getString(tutorialTextIds[step]))
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .withArrow(true)
                            .withOverlay(true)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .withCallback(new Tooltip.Callback()
                            {
                                @Override
                                public void onTooltipClose(final Tooltip.TooltipView tooltipView, final boolean fromUser, final boolean containsTouch) {
                                    ShopAdd.this.tooltipView = null;
                                    showTutorialStep(step + 1);
                                }

                                @Override
                                public void onTooltipFailed(final Tooltip.TooltipView tooltipView) {
                                }

                                @Override
                                public void onTooltipHidden(final Tooltip.TooltipView tooltipView) {
                                }

                                @Override
                                public void onTooltipShown(final Tooltip.TooltipView tooltipView) {
                                }
                            })
                            .build()
            );
            tooltipView.show();
        }
        else {
            prefs.putString("TUTORIAL_SHOP_ADD", "T");
        }
    }

    private void addShop(String shopName, String shopUrl) {
        RequestParams params = new RequestParams();
        params.put("shop_name", shopName);
        params.put("shop_url", shopUrl);

        new ShopApi(appContext, params, "addShop", new ShopApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject data) {
            try {
                // The server reports success as the string "true". Any other result leaves the
                // form as it was.
                if (data.getString("result").equals("true")) {
                    shopNameInput.setText("");
                    shopUrlInput.setText("");

                    likeShopLayout.setVisibility(View.VISIBLE);
                    // Clears the form and shows the confirmation row for 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likeShopLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
            catch (JSONException exception) {
                exception.printStackTrace();
            }
            }
        }).exec();
    }

    private void checkTutorial() {
        tutorialState = prefs.getString("TUTORIAL_SHOP_ADD", "");
        // Runs only after `initContent` has found `titleText` and `moveWebButton`, because they
        // become the tooltip anchors.
        if (tutorialState.equals("") || tutorialState.equals("F")) {
            tutorialViews = new View[] {
                    titleText,
                    moveWebButton
            };
            tutorialTextIds = new int[] {
                    R.string.evvanex_guide_text_shop_add_1,
                    R.string.evvanex_guide_text_shop_add_2
            };
            showTutorialStep(0);
        }
    }

    // SUBMIT SHOP FORM
    private void submitForm() {

        Context context = appContext;
        // Hides the keyboard for both fields before validating, so it is gone whether or not the
        // submit goes through.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(shopNameInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(shopUrlInput.getWindowToken(), 0);
        String shopName = shopNameInput.getText().toString();
        String shopUrl = shopUrlInput.getText().toString();

        if (!shopName.isEmpty() && !shopUrl.isEmpty()) {
            boolean httpCheck = shopUrl.contains("http://");
            boolean httpsCheck = shopUrl.contains("https://");
            if (!httpCheck && !httpsCheck) shopUrl = "http://" + shopUrl;
            addShop(shopName, shopUrl);
        } else {
            // Shown when either field is empty; nothing is sent.
            Toast.makeText(context, context.getString(R.string.evvanex_shop_add_text_6), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.shop_add);

        // Records a screen view each time the activity content is built.
        tracker.setScreenName("ShopAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        intent = getIntent();
        // Callers can prefill the name through the "shopName" extra. A missing or empty value
        // leaves the field blank.
        initialShopName = intent.getStringExtra("shopName");

        moveWebButton = (TextView) this.findViewById(R.id.moveWebBtn);
        addShopButton = (TextView) this.findViewById(R.id.addShopBtn);
        titleText = (TextView) this.findViewById(R.id.shopAddTitleText);
        shopNameInput = (EditText) this.findViewById(R.id.shopName);
        shopUrlInput = (EditText) this.findViewById(R.id.shopUrl);
        backButton = (ImageButton) this.findViewById(R.id.shopAddBackBtn);
        likeShopLayout = (LinearLayout) this.findViewById(R.id.addLikeShopLayout);

        if (initialShopName != null && !initialShopName.isEmpty()) shopNameInput.setText(initialShopName);

        backButton.setOnClickListener(this);
        moveWebButton.setOnClickListener(this);
        addShopButton.setOnClickListener(this);

        // Called last so the tutorial anchors are already found.
        checkTutorial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the back button in `onClick`.
        overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.moveWebBtn:
                String moveAddress = googleUrl;
                // The language code is read from preferences on each tap; every code except the
                // two listed opens the Google page.
                if (GlobalApplication.getUserLanguageCode(prefs).equals("zh_1") || GlobalApplication.getUserLanguageCode(prefs).equals("zh_2")) moveAddress = baiduUrl;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(moveAddress));
                startActivity(i);
                break;
            case R.id.shopAddBackBtn:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.trans_right_out);
                break;
            case R.id.addShopBtn:
                submitForm();
                break;
        }
    }

}
