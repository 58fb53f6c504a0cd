/*
 * Supplies the rows of a side drawer menu from a fixed list of six string resource ids, built once
 * in the constructor. getView inflates a row layout only when no recycled view is passed in, and
 * caches the row's child views in a MenuViewHolder stored as the view's tag so later calls reuse
 * them. Each bind sets the label and a text color by position. Rows 1 and 2 also show a count read
 * through GlobalApplication from the PreferenceStore created at construction, and every other row
 * hides the count.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.lib.PreferenceStore;
import com.evvanex.android.util.CountFormatter;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {
	protected PreferenceStore userData;
	private Context context = null;
	/**
	 * Holds string resource ids, not text; getView resolves each one through the context when it
	 * binds a row.
	 */
	private ArrayList<Integer> menuItems = new ArrayList<Integer>();
	
    // Constructor
	public DrawerMenuAdapter(Context context) {
		this.context = context;
		this.userData = new PreferenceStore(context);
        menuItems.add(R.string.drawer_menu_1);
        menuItems.add(R.string.drawer_menu_2);
        menuItems.add(R.string.drawer_menu_3);
        menuItems.add(R.string.drawer_menu_4);
        menuItems.add(R.string.drawer_menu_5);
        // Six entries in this order, and getView's position checks for the count rows (1 and 2)
        // depend on it, so inserting or reordering items changes which labels show counts.
        menuItems.add(R.string.drawer_menu_7);
	}
	
    @Override
    public int getCount() {
        return menuItems.size();
    }
 
    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since menuItems is only filled in the constructor and
        // never changes afterwards.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MenuViewHolder holder;
    	// A null convertView means there is no recycled row, so the layout is inflated and its
    	// views are looked up once; otherwise the holder saved in the tag is reused.
    	if (convertView == null) {
    		holder = new MenuViewHolder();
    		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.side_bar_menu, null);
    		
    		holder.nameView = (TextView) convertView.findViewById(R.id.sideMenuName);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.sideMenuLayout);

    		holder.countView = (TextView) convertView.findViewById(R.id.sideCount);
    		
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
    	
    	int strPos = menuItems.get(position);
    	// Row 0 gets one text color and all later rows another; both branches set it, so a
    	// recycled row never keeps the wrong color.
    	if(position > 0)
            holder.nameView.setTextColor(Color.parseColor("#202020"));
        else
            holder.nameView.setTextColor(Color.parseColor("#fd6281"));
    	holder.nameView.setText(context.getString(strPos));

        if(position == 1) {
            // The stored count is a string parsed to a long before formatting, so a value that is
            // not a decimal number makes Long.parseLong throw NumberFormatException.
            holder.countView.setText(CountFormatter.format(Long.parseLong(GlobalApplication.getUserProfileShopCount(userData))));
            holder.countView.setVisibility(View.VISIBLE);
        }
        else if(position == 2) {
            holder.countView.setText(CountFormatter.format(Long.parseLong(GlobalApplication.getUserProfileItemCount(userData))));
            holder.countView.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding the count here matters because a recycled row may still show the count it had
            // as row 1 or 2.
            holder.countView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    static class MenuViewHolder {
        public TextView nameView;
        public LinearLayout layout;
        public TextView countView;
    }
}
