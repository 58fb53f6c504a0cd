/*
 * Shows one product's detail screen: a header built from the ProductInfo passed in the launch
 * intent, above a grid of related items that share its tags. Startup fills the header from the
 * intent data and then asks the server for fresh counts and favorite state. The related list and
 * the first-run tooltip tour start only once the main image has loaded. The like button either
 * opens the save-item screen or sends an unlike request, depending on the item's "T"/"F" favorite
 * flag. The save-item and shop screens both return under request code 502. Leaving through either
 * back path hands the item's list position and favorite flag back to the caller.
 */
package com.evvanex.android.activity.evvanex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.activity.folder.ItemMenuDialog;
import com.evvanex.android.adapter.ItemListAdapter;
import com.evvanex.android.api.ItemApi;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.util.CountFormatter;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import it.sephiroth.android.library.tooltip.Tooltip;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvvanexListItemInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Grid that shows headerView as its header and the related items from adapter below it.
     */
    private GridViewWithHeaderAndFooter itemList;
    private ItemListAdapter adapter;
    private Intent launchIntent;
    private View headerView;
    private ItemMenuDialog menuDialog;
    private ScreenHelper dimenUtil;

    /**
     * Set to true when a related-list request starts and when a page comes back empty, and to
     * false after a non-empty page has been added.
     */
    private boolean noMoreItems;
    /**
     * The page that reloadRelatedItems requests; page 1 makes showRelatedItems clear the adapter
     * before adding rows.
     */
    private int page = 1;
    /**
     * Sent as "limit", so each related-list request asks for at most 30 rows.
     */
    private int pageSize = 30;

    private ImageView backButton, mainImage, menuButton, shopImage;
    private TextView tagText, favoriteCountText,
            shopNameText, evvanexButton;
    private LinearLayout likeItemButton, moveItemButton, relationBar, shopLinkLayout, addLikeLayout, removeLikeLayout, fadeLayout, reportLayout;
    private ImageView likeItemImage;
    /**
     * The item taken from the intent, changed in place by updateItemDetail, the like and unlike
     * paths and openSaveItem, and read back by finishWithResult.
     */
    private ProductInfo itemData;

    /**
     * Preference value for the tour: "" or "F" means not yet shown, and "T" is written after the
     * last tooltip closes.
     */
    private String tutorialState = "";
    private String listType = "";
    /**
     * Parallel arrays: the tooltip at index i anchors to guideViews[i] and shows the string
     * guideTexts[i]. checkTutorial replaces both arrays before the tour starts.
     */
    private View[] guideViews = new View[2];
    private int[] guideTexts = new int[2];
    /**
     * The tooltip now on screen, or null once it has closed.
     */
    private Tooltip.TooltipView tooltipView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.evvanex_list_item_info_list);

        // Screen-view hit is sent before any data is read, so it is sent even if the intent extras
        // are bad.
        tracker.setScreenName("EvvanexListItemInfo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must be stored before initData, which reads its extras.
        launchIntent = getIntent();
        dimenUtil = new ScreenHelper(appContext);

        initData();
        initListView();
    }


    /**
     * initialize data
     */
    private void initData() {

        // Inflated with no parent; initListView attaches it to the grid as a header afterwards.
        headerView = LayoutInflater.from(appContext).inflate(R.layout.evvanex_list_item_info, null);

        // The "itemData" extra must be present, because initViews dereferences it at once.
        itemData = (ProductInfo) launchIntent.getSerializableExtra("itemData");
        // The "type" extra must also be non-null, because initViews calls equals on it. Only "my"
        // changes anything.
        listType = launchIntent.getStringExtra("type");

        // initViews runs first so favoriteCountText exists before the detail response tries to
        // update it.
        initViews();
        loadItemDetail();
    }


    /**
     * cheack tutorial
     */
    private void checkTutorial() {
        tutorialState = prefs.getString("TUTORIAL_EVVANEX_INFO", "");

        // Any other stored value, such as "T", skips the tour.
        if (tutorialState.equals("") || tutorialState.equals("F")) {
            guideViews = new View[] {likeItemButton, evvanexButton};
            guideTexts = new int[] {
                    R.string.evvanex_guide_text_evvanex_info_1,
                    R.string.evvanex_guide_text_evvanex_info_2
            };
            // Starts the chain at the first anchor; each close moves it on by one.
            showTutorial(0);
        }
    }


    /**
     * Recursive tour: with two entries, index 0 anchors to the like button, closing it calls
     * showTutorial(1) for the shop button, and closing that calls showTutorial(2), which takes the
     * else branch. Both tooltips use id 101 and a 7000 value in the close policy.
     */
    private void showTutorial(final int index) {
        if (index < guideViews.length) {

            tooltipView = Tooltip.make(currentActivity,
                    new Tooltip
                            .Builder(101)
                            .anchor(guideViews[index], Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip
                                    .ClosePolicy()
                                    .insidePolicy(true, false)
                                    .outsidePolicy(true, false), 7000)
                            .activateDelay(900)
                            .showDelay(300)
                            .text(currentActivity.getString(guideTexts[index]))
                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                            .withArrow(true)
                            .withOverlay(true)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .withCallback(new Tooltip.Callback() {
                                @Override
                                public void onTooltipShown(Tooltip.TooltipView view) {
                                }

                                @Override
                                public void onTooltipHidden(Tooltip.TooltipView view) {
                                }

                                @Override
                                public void onTooltipClose(Tooltip.TooltipView view, boolean fromUser, boolean containsTouch) {
                                    // Cleared before the next step, so tooltipView only ever
                                    // refers to the tooltip currently being shown.
                                    tooltipView = null;
                                    showTutorial(index + 1);
                                }

                                @Override
                                public void onTooltipFailed(Tooltip.TooltipView view) {
                                }
                            })
                            .build()
            );

            tooltipView.show();
        } else {
            // Written only after the index passes the last anchor, so a tour left unfinished has
            // stored nothing and runs again on the next visit.
            prefs.putString("TUTORIAL_EVVANEX_INFO", "T");
        }
    }


    private void initListView() {
        itemList = (GridViewWithHeaderAndFooter) findViewById(R.id.evvanexInfoList);
        // The header is added before the adapter is set.
        itemList.addHeaderView(headerView);

        adapter = new ItemListAdapter(currentActivity);
        itemList.setAdapter(adapter);
    }

    /**
     * initialize the header views with the item data
     */
    private void initViews() {

        // These three banners are looked up in the activity layout, while the views below come
        // from headerView.
        addLikeLayout = (LinearLayout) findViewById(R.id.addLikeItemLayout);
        removeLikeLayout = (LinearLayout) findViewById(R.id.removeLikeItemLayout);
        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        relationBar = (LinearLayout) headerView.findViewById(R.id.relationItemBar);
        shopLinkLayout = (LinearLayout) headerView.findViewById(R.id.shopLinkLayout);

        mainImage = (ImageView) headerView.findViewById(R.id.itemMainImg);
        menuButton = (ImageView) headerView.findViewById(R.id.itemInfoMenuBtn);

        tagText = (TextView) headerView.findViewById(R.id.itemTag);
        favoriteCountText = (TextView) headerView.findViewById(R.id.itemFavoriteCount);

        shopImage = (ImageView) headerView.findViewById(R.id.itemShopImg);
        shopNameText = (TextView) headerView.findViewById(R.id.itemShopName);

        backButton = (ImageView) headerView.findViewById(R.id.infoBackBtn);
        likeItemButton = (LinearLayout) headerView.findViewById(R.id.evvanexLikeItemBtn);
        moveItemButton = (LinearLayout) headerView.findViewById(R.id.evvanexMoveItemBtn);

        likeItemImage = (ImageView) headerView.findViewById(R.id.evvanexLikeItemBtnImg);
        evvanexButton = (TextView) headerView.findViewById(R.id.evvanexBtn);
        fadeLayout = (LinearLayout) headerView.findViewById(R.id.fadeEvvanexInfoLayout);


        // "T" shows icon_heart_over; any other value, "F" included, shows icon_item_like_over.
        if (itemData.getIsFavorite().equals("T")) {
            likeItemImage.setImageResource(R.drawable.icon_heart_over);
        } else {
            likeItemImage.setImageResource(R.drawable.icon_item_like_over);
        }

        // Only the "my" list type shows the move button.
        if (listType.equals("my")) {
            moveItemButton.setVisibility(View.VISIBLE);
        } else {
            moveItemButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        evvanexButton.setOnClickListener(this);
        likeItemButton.setOnClickListener(this);
        moveItemButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Long press acts as a like tap. For an unliked item it first shows the fade overlay,
        // hides it after 200 ms through handler message 5, and performClick then leads to
        // openSaveItem. For a liked item it only leads to cancelLike.
        mainImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemData.getIsFavorite().equals("F")) {
                    fadeLayout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(5, 200);
                }
                likeItemButton.performClick();

                return false;
            }
        });

        // Palette entry 1 serves as both the placeholder and the error image.
        Drawable placeholderColor = PlaceholderColors.getColor(1);
        Glide.with(appContext)
                .load(itemData.getMainImage())
                .error(placeholderColor)
                .placeholder(placeholderColor)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // Related items are requested only when the item has tags, because those
                        // tags are the list filter; with no tags only the adapter is refreshed.
                        if (itemData.getTags().isEmpty()) {
                            adapter.notifyDataSetChanged();
                        } else {
                            reloadRelatedItems();
                            adapter.notifyDataSetChanged();
                        }

                        // The tour starts here, once the main image has been shown.
                        checkTutorial();


                        // False lets Glide place the loaded drawable into mainImage itself.
                        return false;
                    }
                })
                .into(mainImage);


        // The shop thumbnail is sized to 30dp by 30dp and cropped to a circle.
        Glide.with(appContext)
                .load(itemData.getShopThumbnail())
                .override(dimenUtil.dpToPx(30), dimenUtil.dpToPx(30))
                .bitmapTransform(new CropCircleTransformation(appContext))
                .crossFade()
                .into(shopImage);

        shopNameText.setText(itemData.getShopName());
        tagText.setText(itemData.getItemName());
        // The string concatenation turns the formatter's result into text for setText.
        favoriteCountText.setText("" + CountFormatter.format(itemData.getFavoriteCount()));

    }


    /**
     * detail item data loading
     */
    private void loadItemDetail() {
        RequestParams params = new RequestParams();
        params.put("item_id", itemData.getItemId());

        // Runs at startup and again after each like or unlike, so the counts and the favorite flag
        // follow the server.
        new ItemApi(currentActivity, params, "itemDetail", new ItemApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject result) {

                updateItemDetail(result);
            }
        }).exec();
    }


    /**
     * Handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {

            // Only message 5 (hide the fade overlay) is handled; other codes are ignored.
            switch (m.what) {
                case 5:
                    hideFadeLayout();
                    break;
                default:
                    break;
            }

            return false;
        }
    });


    private void hideFadeLayout() {
        fadeLayout.setVisibility(View.GONE);
    }


    /**
     * relation item list loading
     */
    private void reloadRelatedItems() {
        // Always loads the page held in the field, so with page = 1 it replaces the whole list.
        loadItemList(this.page);
    }


    /**
     * update item information
     *
     * @param item
     */
    private void updateItemDetail(JSONObject item) {

        // The response must hold an "item" object. A missing key throws at that setter: the fields
        // set before it keep their new values, later ones do not change, and the count label is
        // not updated.
        try {
            JSONObject itemDetailJSON = item.getJSONObject("item");

            itemData.setIsFavorite(itemDetailJSON.getString("item_is_favorite"));
            itemData.setEvvanexCount(itemDetailJSON.getInt("item_evvanex_count"));
            itemData.setFavoriteCount(itemDetailJSON.getInt("item_favorite_count"));
            itemData.setCommentCount(itemDetailJSON.getInt("item_comment_count"));
            itemData.setShareCount(itemDetailJSON.getInt("item_share_count"));
            itemData.setShopFavorite(itemDetailJSON.getString("shop_is_favorite"));

            // Only the favorite count is shown in the header; the other counts are stored for the
            // item passed on to other screens.
            favoriteCountText.setText("" + CountFormatter.format(itemData.getFavoriteCount()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * finish with the item position and favorite state as result
     */
    private void finishWithResult() {
        // The caller receives "item_list_position" and "item_favorite" so it can update that row.
        Intent intent = new Intent();
        intent.putExtra("item_list_position", itemData.getClickPosition());
        intent.putExtra("item_favorite", itemData.getIsFavorite());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * request params for the related items list
     *
     * @param page page number
     * @return RequestParams
     */
    private RequestParams buildListParams(int page) {
        // Asks for the most-counted items that carry this item's tags, excluding the item itself.
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", pageSize);
        params.put("sort", "count");
        params.put("filter_tag_id", itemData.getTags());
        params.put("except_item_id", itemData.getItemId());
        return params;
    }

    /**
     * @param page
     */
    public void loadItemList(final int page) {

        // Also stored in the inherited requestParams field before the request is sent.
        this.requestParams = buildListParams(page);

        noMoreItems = true;

        new ItemApi(currentActivity, this.requestParams, "getJoinItemList", new ItemApi.ApiCallback() {
            @Override
            public void serverCallback(JSONArray result) {
                // The final page argument is captured, so the response is handled as the page that
                // was requested.
                showRelatedItems(page, result);
                adapter.notifyDataSetChanged();
            }
        }).exec();
    }

    /**
     * @param page
     * @param result
     */
    private void showRelatedItems(int page, JSONArray result) {

        // Page 1 clears old rows first; later pages append.
        if (page == 1) {
            adapter.clear();
        }


        // An empty page hides the related bar and stops. On page 1 this leaves an empty grid,
        // because the adapter was already cleared.
        if (result.length() > 0) {
            relationBar.setVisibility(View.VISIBLE);
        } else {
            noMoreItems = true;
            relationBar.setVisibility(View.GONE);
            return;
        }

        //showRelated items
        for (int i = 0; i < result.length(); i++) {
            // A malformed entry is skipped with a stack trace; the rest of the page is still
            // added.
            try {
                JSONObject jsonItem = result.getJSONObject(i);
                JSONObject item = jsonItem.getJSONObject("item");
                JSONArray tag = jsonItem.getJSONArray("tag");

                adapter.addItem(item, tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        noMoreItems = false;
    }


    /**
     * result of the save item or shop page
     *
     * @param requestCode 502
     * @param resultCode  RESULT_OK
     * @param data        favorite state and result flag
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 502 is shared by the shop page and the save-item screen, and both are handled the
        // same way.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 502:

                if (resultCode == RESULT_OK) {

                    String itemFavorite = data.getStringExtra("is_favorite");
                    boolean isResult = data.getBooleanExtra("is_result", false);

                    // Both flags are needed: if is_result is false or is_favorite is not "T",
                    // nothing on this screen changes.
                    if (isResult && itemFavorite.equals("T")) {

                        itemData.setIsFavorite("T");
                        likeItemImage.setImageResource(R.drawable.icon_heart_over);
                        addLikeLayout.setVisibility(View.VISIBLE);

                        // Refreshes the counts and the favorite flag from the server after the
                        // save.
                        loadItemDetail();

                        // The "added" banner disappears 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addLikeLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * send evvanex count
     *
     * @param itemId
     */
    private void sendEvvanexCount(int itemId) {
        // Count request whose outcome does not change the screen; a response without "result" only
        // prints a stack trace.
        RequestParams params = new RequestParams();

        params.put("item_id", itemId);

        new ItemApi(currentActivity, params, "evvanexCount", new ItemApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject result) {
                try {
                    result.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).exec();
    }

    /**
     * open the shop page of the item
     */
    private void openShopPage() {
        // The count is sent before the shop page opens and does not wait for the response.
        sendEvvanexCount(itemData.getItemId());

        Intent intent = new Intent(appContext, EvvanexPage.class);

        intent.putExtra("url", itemData.getProductLink());
        intent.putExtra("shopName", itemData.getShopName());
        intent.putExtra("detailLink", "");
        intent.putExtra("favorite", itemData.getShopFavorite());
        intent.putExtra("shopId", itemData.getShopId());

        // Returns under 502, so a save made from the shop page also updates this screen's like
        // state.
        startActivityForResult(intent, 502);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }


    /**
     * remove item like and open save item page
     */
    private void moveItem() {
        // The unlike must succeed before the save screen opens; if "result" is false, nothing
        // visible happens.
        RequestParams rq = new RequestParams();
        rq.put("item_id", itemData.getItemId());
        rq.put("is_favorite", "F");

        new ItemApi(currentActivity, rq, "itemLikeRemove", new ItemApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject result) {
                try {
                    boolean exec = result.getBoolean("result");
                    if (exec) {
                        openSaveItem();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).exec();
    }


    /**
     * open save item page
     */
    private void openSaveItem() {
        // The mode is set on the shared item before it is put into the intent, so it also stays
        // "update" here.
        itemData.setMode("update");

        Intent intent = new Intent(currentActivity, EvvanexSaveItem.class);
        // The item carries mode "update" into the save screen, which reports back through
        // onActivityResult.
        intent.putExtra("saveItem", itemData);

        startActivityForResult(intent, 502);
        currentActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }


    /**
     * cancel item like
     */
    private void cancelLike() {
        // Sends the same unlike request as moveItem, but on success stays on this screen, marks
        // the item "F" and shows the removed banner for 2000 ms.
        RequestParams rq = new RequestParams();
        rq.put("item_id", itemData.getItemId());
        rq.put("is_favorite", "F");

        new ItemApi(currentActivity, rq, "itemLikeRemove", new ItemApi.ApiJSONObjectCallback() {
            @Override
            public void serverCallback(JSONObject result) {
                try {
                    boolean exec = result.getBoolean("result");
                    if (exec) {
                        itemData.setIsFavorite("F");
                        likeItemImage.setImageResource(R.drawable.icon_item_like_over);
                        removeLikeLayout.setVisibility(View.VISIBLE);

                        loadItemDetail();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeLikeLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).exec();
    }


    /**
     * on click button view
     */
    @Override
    public void onClick(View v) {
        // Each header button is dispatched by its view id.
        switch (v.getId()) {
            /////////////////////////// 뒤로가기 버튼 ///////////////////////////////
            case R.id.infoBackBtn:
                finishWithResult();
                break;

            case R.id.itemInfoMenuBtn:

                // A new dialog is built on each tap. Its callback dismisses it whatever isResult
                // is, and it receives reportLayout from the activity layout.
                menuDialog = new ItemMenuDialog(this, itemData.getItemId(), itemData.getShopId(), reportLayout, new ItemMenuDialog.ReportDoneCallback() {
                    @Override
                    public void onDone(boolean isResult) {
                        menuDialog.dismiss();
                    }
                });
                menuDialog.show();

                break;

            case R.id.evvanexLikeItemBtn:

                // "F" opens the save screen to like the item; any other value, "T" included, sends
                // the unlike request.
                if (itemData.getIsFavorite().equals("F")) {
                    openSaveItem();
                } else {
                    cancelLike();
                }

                break;

            case R.id.evvanexMoveItemBtn:

                // The move button is visible only for the "my" list type.
                moveItem();

                break;

            //////////////////서핑보기 버튼/////////////////
            case R.id.evvanexBtn:
                openShopPage();
                break;

            default:
                break;
        }
    }


    /**
     * Replaces the default back handling so that the caller always receives the item's position
     * and favorite flag.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }


}
