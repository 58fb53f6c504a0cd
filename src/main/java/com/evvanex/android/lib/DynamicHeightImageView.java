/*
 * A plain ImageView subclass with only the constructor used when a layout inflates it; it adds no
 * sizing logic of its own.
 */
package com.evvanex.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Feed image view (evvanex_list_feed_item); the feed sizes it through Glide's override.
 */
public class DynamicHeightImageView extends ImageView {
    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
