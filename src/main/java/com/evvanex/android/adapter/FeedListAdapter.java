/*
 * Turns feed records from server JSON into list rows. addFeed parses each JSON object into a
 * FeedInfo and appends it to the feeds list, and getView binds one record to a recycled row
 * through a FeedViewHolder kept as the row's tag. Binding loads the shop thumbnail and feed image
 * with Glide and shows a country flag, a creation date and an end date. The end date decides
 * whether tapping the image opens the detail page through the host fragment. The like button sends
 * a favorite toggle through FeedApi; when the server reports success, the flag on that record
 * flips and the list is redrawn. clear and addFeed do not refresh the widget themselves, while
 * setFavoriteAt and a successful toggle do.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.activity.evvanex.FeedListFragment;
import com.evvanex.android.activity.evvanex.EvvanexPage;
import com.evvanex.android.api.FeedApi;
import com.evvanex.android.lib.DynamicHeightImageView;
import com.evvanex.android.model.FeedInfo;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListAdapter extends BaseAdapter {

    /**
     * Serves row inflation, flag drawable lookup, Glide requests and Intent creation.
     */
    private Context context = null;
    /**
     * Converts the 40 dp shop thumbnail size into pixels for Glide's override.
     */
    private ScreenHelper displayUtil;
    /**
     * Backing list indexed by list position; clear swaps in a new list rather than emptying this
     * one.
     */
    private ArrayList<FeedInfo> feeds = new ArrayList<>();
    /**
     * Rewritten on every getView from the position, so it only holds the color of the row bound
     * last.
     */
    private Drawable placeholder;
    /**
     * Detail pages are started through this fragment so it can receive their result.
     */
    private FeedListFragment host;

    /**
     *
     * @param context current activity context
     */
    public FeedListAdapter(Context context, FeedListFragment host) {
        this.context = context;
        this.displayUtil = new ScreenHelper(context);
        this.host = host;
    }

    /**
     * Open feed detail page on click
     *
     * @param v image view to bind
     * @param feed feed data
     */
    private void openDetailOnClick (ImageView v, final FeedInfo feed) {
        // The listener closes over feed, so every rebind of a recycled row installs a new listener
        // for the row's current record.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EvvanexPage.class);
                // Both url and detailLink carry the feed link, alongside the shop's name, favorite
                // flag and id.
                intent.putExtra("url", feed.getFeedLink());
                intent.putExtra("shopName", feed.getShopName());
                intent.putExtra("detailLink", feed.getFeedLink());
                intent.putExtra("favorite", feed.getShopFavorite());
                intent.putExtra("shopId", feed.getShopId());
                // Going through the host instead of context.startActivity lets the fragment handle
                // the page's result.
                host.startResultActivity(intent);
            }
        });
    }

    /**
     * Flags are the strings "T" and "F": a current "T" sends "F", and any other value sends "T".
     * For a feed id of 42 the request key is upsert[42][is_favorite]. The local record only
     * changes after the server answers with result true.
     */
    private void toggleFavorite (final FeedInfo feed, final int position) {
        RequestParams param = new RequestParams();
        String favoriteKey = "upsert["+ feed.getFeedId()+"][is_favorite]";
        final String favoriteFlag = (feed.getFeedFavorite().equals("T")) ? "F" : "T";
        param.put(favoriteKey, favoriteFlag);
        FeedApi feedApi = new FeedApi(context, param, "setFeedFavorite",
                new FeedApi.ApiJSONObjectCallback() {
                    @Override
                    public void serverCallback(JSONObject jsonObject) {
                        try {
                            // getBoolean throws when result is missing or not a boolean; the
                            // exception is caught below and the record keeps its old flag.
                            Boolean ret = jsonObject.getBoolean("result");
                            if (ret == true) {
                                // The record is mutated in place, so the new flag reaches
                                // whichever row still shows it even when the position check below
                                // fails.
                                feed.setFeedFavorite(favoriteFlag);
                                // position is captured at bind time; the list may have been
                                // cleared or reloaded before the response arrives.
                                if (position < feeds.size() && feeds.get(position) == feed) {
                                    feeds.set(position, feed);
                                }
                                // Redraws all rows so the heart icon picks up the new flag.
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        feedApi.exec();
    }

    /**
     * clear feed item arrays by creating new
     */
    public void clear() {
        // No notifyDataSetChanged here, so the widget keeps showing the old rows until something
        // else refreshes it.
        feeds = new ArrayList<>();
    }

    /**
     * set favorite
     *
     * @param position item position
     * @param favorite flag
     */
    public void setFavoriteAt(int position, String favorite) {
        // Removing and re-adding the same record at the same index leaves order and size
        // unchanged. A position outside the list throws IndexOutOfBoundsException before anything
        // changes.
        FeedInfo feed = feeds.get(position);
        feed.setFeedFavorite(favorite);
        feeds.remove(position);
        feeds.add(position, feed);
        notifyDataSetChanged();
    }

    /**
     * add feed item to feeds array
     *
     * @param feedItem feedItem Json
     * @param shopItem shopItem Json
     */
    public void addFeed(JSONObject feedItem, JSONArray shopItem) {
        // Every key is read straight from feedItem; the shop and favorite fields come from that
        // same object, not from shopItem.
        FeedInfo feed = new FeedInfo();

        // A missing or mistyped key aborts the remaining reads, but the record is still appended
        // below, with the fields set so far and defaults for the rest.
        try {
            /*
            feed item
             */
            feed.setFeedId(feedItem.getInt("feed_id"));
            feed.setFeedTitle(feedItem.getString("feed_title"));
            feed.setFeedContent(feedItem.getString("feed_content"));
            feed.setFeedImage(feedItem.getString("feed_image"));
            feed.setImageWidth(feedItem.getInt("feed_image_width"));
            feed.setImageHeight(feedItem.getInt("feed_image_height"));
            feed.setFeedLink(feedItem.getString("feed_link"));
            feed.setFeedLanguage(feedItem.getString("feed_language"));
            feed.setFavoriteCount(feedItem.getInt("feed_favorite_count"));
            feed.setStartAt(feedItem.getString("feed_start_at"));
            feed.setEndAt(feedItem.getString("feed_end_at"));
            feed.setCreatedAt(feedItem.getString("feed_created_at"));

            /*
            shop item
            */
            feed.setShopId(feedItem.getInt("shop_id"));
            feed.setShopThumbnail(feedItem.getString("shop_thumbnail"));
            feed.setShopName(feedItem.getString("shop_name"));
            feed.setShopLink(feedItem.getString("shop_link"));
            // Lowercased because getView uses it as a drawable resource name for the flag.
            feed.setShopCountryCode(feedItem.getString("shop_country_code").toLowerCase());

            /*
            follow item
             */
            feed.setFeedFavorite(feedItem.getString("feed_is_favorite"));
            feed.setShopFavorite(feedItem.getString("shop_is_favorite"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        feeds.add(feed);
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay the same across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        FeedViewHolder holder;
        // The placeholder color is chosen from the row position.
        placeholder = PlaceholderColors.getColor(position);

        // A null view means there is no row to recycle, so one is inflated and its child views are
        // cached in a holder so later binds skip findViewById.
        if(view == null) {
            holder = new FeedViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout attributes are not resolved
            // against the list.
            view = vi.inflate(R.layout.evvanex_list_feed_item, null);

            holder.feedFadeLayout = (LinearLayout) view.findViewById(R.id.feedFadeLayout);

            holder.likeButton = (ImageView) view.findViewById(R.id.feedLikeBtn);
            holder.shopImage = (ImageView) view.findViewById(R.id.shopImg);
            holder.countryImage = (ImageView) view.findViewById(R.id.countryImg);
            holder.feedImage = (DynamicHeightImageView) view.findViewById(R.id.feedImage);

            holder.shopName = (TextView) view.findViewById(R.id.shopName);
            holder.shopNameContent = (TextView) view.findViewById(R.id.shopNameContent);
            holder.shopUrl = (TextView) view.findViewById(R.id.shopUrl);
            holder.feedTitle = (TextView) view.findViewById(R.id.feedTitleText);
            holder.feedContent = (TextView) view.findViewById(R.id.feedContentText);
            holder.endAtText = (TextView) view.findViewById(R.id.endAtText);
            holder.createdAtText = (TextView) view.findViewById(R.id.createdAtText);

            view.setTag(holder);
        } else {
            holder = (FeedViewHolder) view.getTag();
        }

        // Final so the click listeners below capture this row's record.
        final FeedInfo feed = feeds.get(position);

        String countryFlag = feed.getShopCountryCode();
        // The lowercased country code names the drawable, e.g. "jp" looks up R.drawable.jp;
        // getIdentifier returns 0 when no such drawable exists.
        int flagResource = context.getResources().getIdentifier(countryFlag, "drawable", context.getPackageName());
        holder.countryImage.setImageResource(flagResource);

        // The thumbnail is cropped to a circle and decoded at a 40 dp square, converted to pixels.
        Glide.with(context)
                .load(feed.getShopThumbnail())
                .bitmapTransform(new CropCircleTransformation(context))
                .override(displayUtil.dpToPx(40), displayUtil.dpToPx(40))
                .crossFade()
                .into(holder.shopImage);

        holder.shopName.setText(feed.getShopName());
        holder.shopNameContent.setText(feed.getShopName());

        // Only the exact string "T" shows the filled heart; any other value shows the empty one.
        if(feed.getFeedFavorite().equals("T")) {
            holder.likeButton.setImageResource(R.drawable.icon_heart_over);
        } else {
            holder.likeButton.setImageResource(R.drawable.icon_item_like_none);
        }
        holder.shopUrl.setText(feed.getShopLink());

        placeholder = PlaceholderColors.getColor(position);
        String img = feed.getFeedImage();
        // Any URL containing "gif" anywhere, not only as an extension, loads as an animated GIF.
        // Both branches cache the source data on disk, decode at the server-reported width and
        // height, and show the position's color while loading and on error.
        if(img.contains("gif")) {
            Glide.with(context)
                    .load(img)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(feed.getImageWidth(), feed.getImageHeight())
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(holder.feedImage);
        } else {
            Glide.with(context)
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(feed.getImageWidth(), feed.getImageHeight())
                    .error(placeholder)
                    .placeholder(placeholder)
                    .crossFade()
                    .into(holder.feedImage);
        }
        holder.feedTitle.setText(feed.getFeedTitle());
        holder.feedContent.setText(feed.getFeedContent());
        // created at
        String[] createdAt = feed.getCreatedAt().replace("-", "/").split(" ");
        holder.createdAtText.setText(createdAt[0]);

        // The all-zero timestamp marks a feed without an end date, which takes the else branch and
        // stays open.
        if (!feed.getEndAt().equals("0000-00-00 00:00:00")) {
            long now = System.currentTimeMillis();
            Date current = new Date(now);

            // Parsed in the device's default time zone and compared with the current time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date endAt = null;

            try {
                endAt = dateFormat.parse(feed.getEndAt());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both branches set visibility and the click listener because a recycled row may still
            // carry the state of its previous record. An ended feed gets the fade overlay and a
            // null listener.
            if (endAt.after(current)) {
                holder.feedFadeLayout.setVisibility(View.GONE);
                openDetailOnClick(holder.feedImage, feed);
            } else {
                holder.feedFadeLayout.setVisibility(View.VISIBLE);
                holder.feedImage.setOnClickListener(null);
            }
            // Splitting "yyyy-MM-dd HH:mm:ss" on "-" gives year, month and "dd HH:mm:ss".
            // Splitting the last part on a space isolates the day, so the label reads "~MM/dd".
            String[] endAtSplit = feed.getEndAt().split("-");
            String[] tempEndAtSplit = endAtSplit[2].split(" ");
            holder.endAtText.setText("~"+endAtSplit[1]+"/"+tempEndAtSplit[0]);
        } else {
            // end at
            holder.endAtText.setText("-");
            // No end date means no overlay, and the image opens the detail page.
            holder.feedFadeLayout.setVisibility(View.GONE);
            openDetailOnClick(holder.feedImage, feed);
        }

        // position is captured at bind time and passed along so the response handler can check it
        // against the current list.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(feed, position);
            }
        });

        return view;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    class FeedViewHolder {
        public LinearLayout feedFadeLayout;

        public ImageView likeButton;
        public ImageView shopImage;
        public ImageView countryImage;
        public DynamicHeightImageView feedImage;

        public TextView shopName;
        public TextView shopNameContent;
        public TextView shopUrl;
        public TextView feedTitle;
        public TextView feedContent;
        public TextView endAtText;
        public TextView createdAtText;
    }
}
