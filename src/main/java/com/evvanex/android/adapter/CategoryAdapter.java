/*
 * Feeds a list with one row per category, each row showing a background drawable and a localized
 * category label. The constructor builds a table from fixed English category names to localized
 * strings, and getView looks up each TagInfo's name in it. The background is a drawable picked by
 * name from the row position: rows 0 to 13 get their own index and later rows a random one. Rows
 * are recycled through a CategoryHolder kept in the view's tag.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.model.TagInfo;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<TagInfo> categories = new ArrayList<TagInfo>();
    /**
     * Shared across getView calls and overwritten on every bind, so it only holds the last bound
     * row's drawable index.
     */
    private int borderIndex = 0;
    private Drawable colorDrawable;
    private ScreenHelper displayUtils;
    /**
     * Keys must match TagInfo.getName() exactly, including case and punctuation such as "Etc." and
     * "Fitness/Yoga"; a name not in the table looks up null.
     */
    private HashMap<String, String> categoryLabels;

    public CategoryAdapter(Context context) {
        this.context = context;
        displayUtils = new ScreenHelper(context);
        // Anonymous HashMap subclass filled in an instance initializer; all fifteen labels are
        // resolved once here, so they reflect the locale at construction time.
        categoryLabels = new HashMap<String, String>() {
            {
                put("All",context.getString(R.string.evvanex_category_0));
                put("Top",context.getString(R.string.evvanex_category_1));
                put("Outer",context.getString(R.string.evvanex_category_2));
                put("Pants",context.getString(R.string.evvanex_category_3));
                put("Skirt",context.getString(R.string.evvanex_category_4));
                put("Dress",context.getString(R.string.evvanex_category_5));
                put("Underwear",context.getString(R.string.evvanex_category_6));
                put("Swim",context.getString(R.string.evvanex_category_7));
                put("Fitness/Yoga",context.getString(R.string.evvanex_category_8));
                put("Shoes",context.getString(R.string.evvanex_category_9));
                put("Bag",context.getString(R.string.evvanex_category_10));
                put("Accessory",context.getString(R.string.evvanex_category_11));
                put("Jewel",context.getString(R.string.evvanex_category_12));
                put("Beauty",context.getString(R.string.evvanex_category_13));
                put("Etc.",context.getString(R.string.evvanex_category_14));

            }
        };
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder categoryHolder;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder stored in its tag, which avoids findViewById on every scroll.
        if (convertView == null) {
            categoryHolder = new CategoryHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.evvanex_page_item_save_category, null);
            categoryHolder.colorBox = (LinearLayout) convertView.findViewById(R.id.colorBox);
            categoryHolder.categoryLabel = (TextView) convertView.findViewById(R.id.tagCategory);
            convertView.setTag(categoryHolder);
        } else {
            categoryHolder = (CategoryHolder) convertView.getTag();
        }

        final TagInfo category = this.categories.get(position);
        colorDrawable=PlaceholderColors.getColor(position);
        String key;

        // Positions past the last border drawable get a random one
        if(position > 13){
            // Math.random() is in [0,1), so this yields 1 to 13, e.g. 0.5 gives (int)7.5 = 7;
            // index 0 is never chosen, and the pick changes each time the row is rebound.
            this.borderIndex = (int)(Math.random() * 13 + 1);
        } else {
            this.borderIndex = position;
        }

        key = "border_category_radius_" + this.borderIndex;
        // Resolves the drawable by name at runtime, e.g. row 3 gives border_category_radius_3;
        // getIdentifier returns 0 when no drawable has that name.
        int identifier = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        categoryHolder.colorBox.setBackgroundResource(identifier);
        // Shows the localized label from the table rather than the raw category name.
        categoryHolder.categoryLabel.setText(categoryLabels.get(category.getName()));

        return convertView;
    }

    class CategoryHolder {
        public LinearLayout colorBox;
        public TextView categoryLabel;
    }
}
