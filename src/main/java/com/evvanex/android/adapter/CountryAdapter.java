/*
 * Feeds a list view with country rows built from CountryInfo records kept in an in-memory list.
 * Callers fill the list with addItem in the order the rows should appear, and setChecked changes
 * one record's selection and asks the list to redraw. getView reuses recycled row views through a
 * ViewHolder stored in each view's tag. It loads the row image with Glide over a placeholder
 * chosen by position, and shows the fade overlay only for selected records.
 */
package com.evvanex.android.adapter;

import android.content.Context;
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
import com.evvanex.android.R;
import com.evvanex.android.model.CountryInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;

/**
 * Backs a list of CountryInfo rows; each row shows an image, a name and a continent, plus a fade
 * overlay that is visible only while the item is selected.
 */
public class CountryAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Rows appear in insertion order, and getItem, setChecked and getView index straight into this
	 * list by position.
	 */
	private ArrayList<CountryInfo> items = new ArrayList<CountryInfo>();
	/**
	 * Overwritten on each getView call with the drawable for the row being bound, so it carries
	 * nothing from one row to the next.
	 */
	private Drawable placeholder;

	public CountryAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Returns the field itself, so changes made through it alter the adapter's rows but are not
	 * drawn until notifyDataSetChanged runs.
	 */
	public ArrayList<CountryInfo> getItems(){
		return items;
	}
	
	/**
	 * pos is stored only as the record's index; the record is appended at the end, so pos does not
	 * set its place in the list. Name and continent are string resource ids, later passed to
	 * TextView.setText(int).
	 */
	public void addItem(int pos, String url, int nameResId, int continentResId, boolean selected){
		CountryInfo item = new CountryInfo();
		item.setIndex(pos);
		item.setContinent(continentResId);
		item.setImage(url);
    	item.setName(nameResId);
    	item.setSelected(selected);
    	items.add(item);
	}

	/**
	 * A position outside 0..getCount()-1 throws IndexOutOfBoundsException. The redraw makes the
	 * overlay change show at once instead of on the next scroll.
	 */
	public void setChecked(int position, boolean selected){
		items.get(position).setSelected(selected);

		CountryAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added before an existing one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A null convertView means there is no recycled row. The layout is inflated and its child
		// views are cached in a ViewHolder in the tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_world_country, null);
			
			viewHolder.fadeLayout = (LinearLayout)convertView.findViewById(R.id.fadeLayout);
			viewHolder.buttonLayout = (LinearLayout)convertView.findViewById(R.id.countryBtn);
			viewHolder.countryImage = (ImageView)convertView.findViewById(R.id.countryImage);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.countryNameText);
			viewHolder.continentText = (TextView)convertView.findViewById(R.id.countryContinentText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// PlaceholderColors picks the drawable from the position alone, so a given position gets
		// the same placeholder each time it is bound.
		placeholder = PlaceholderColors.getColor(position);

        CountryInfo item = items.get(position);

        // The placeholder also serves as the error image, so a failed load leaves the coloured
        // block. DiskCacheStrategy.SOURCE caches the downloaded source rather than resized copies.
        // Loading into a recycled ImageView replaces whatever request that view still held for its
        // previous row.
        Glide
                .with(context)
                .load(item.getImage())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(placeholder)
                .placeholder(placeholder)
                .crossFade()
                .into(viewHolder.countryImage);

        viewHolder.nameText.setText(item.getName());
        viewHolder.continentText.setText(item.getContinent());
        
        // Both branches are needed because recycled rows keep their last visibility.
        if(item.isSelected()){
            viewHolder.fadeLayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.fadeLayout.setVisibility(View.GONE);
        }

		return convertView;
	}

	class ViewHolder {
		public LinearLayout fadeLayout;
		public LinearLayout buttonLayout;
		public TextView nameText;
		public TextView continentText;
		public ImageView countryImage;
	}
}
