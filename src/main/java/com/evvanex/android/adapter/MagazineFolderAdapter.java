/*
 * Shows magazine folders as list rows built from JSON objects. addFromJson parses one object into
 * a FolderInfo and appends it, and clear swaps in a new empty list. getView reuses rows through a
 * ViewHolder and shows the two gradient overlays only when the folder has an image. It then loads
 * the image with Glide over a placeholder chosen by position, and prints the item count with a
 * leading plus.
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
import com.evvanex.android.R;
import com.evvanex.android.model.FolderInfo;
import com.evvanex.android.util.PlaceholderColors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineFolderAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<FolderInfo> items = new ArrayList<FolderInfo>();
	private Drawable placeholder;
    
	public MagazineFolderAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the list instead of emptying it and does not redraw, so callers refill the list and
	 * then notify.
	 */
	public void clear(){ items = new ArrayList<FolderInfo>(); }

	/**
	 * Numeric fields arrive as strings and go through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException, which this catch does not handle. After a JSONException the
	 * stack trace is printed and the partly filled item is still appended, keeping only the fields
	 * set before the missing key.
	 */
	public void addFromJson(JSONObject result){
		FolderInfo item = new FolderInfo();

		try{
			item.setMagazineId(Integer.parseInt(result.getString("magazine_id")));
			item.setMainImage(result.getString("item_main_image"));
			item.setMagazineName(result.getString("magazine_name"));
			item.setItemCount(Integer.parseInt(result.getString("magazine_item_count")));
		}catch(JSONException e){
			e.printStackTrace();
		}
		
    	items.add(item);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.my_folder_item, null);
			
			viewHolder.topGradient = (LinearLayout)convertView.findViewById(R.id.topGradient);
			viewHolder.bottomGradient = (LinearLayout)convertView.findViewById(R.id.bottomGradient);
			viewHolder.folderImage = (ImageView)convertView.findViewById(R.id.folderImage);
			viewHolder.folderNameText = (TextView)convertView.findViewById(R.id.folderNameText);
			viewHolder.folderCountText = (TextView)convertView.findViewById(R.id.folderCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		placeholder = PlaceholderColors.getColor(position);

        FolderInfo item = items.get(position);

        // The text "null" is what JSONObject.getString gives for a JSON null. With no picture
        // under them, the gradients are hidden. Both branches set visibility because a recycled
        // row keeps the state of its previous item.
        if("null".equals(item.getMainImage())){
            viewHolder.topGradient.setVisibility(View.GONE);
            viewHolder.bottomGradient.setVisibility(View.GONE);
        } else {
            viewHolder.topGradient.setVisibility(View.VISIBLE);
            viewHolder.bottomGradient.setVisibility(View.VISIBLE);
        }

        // The same drawable is used as placeholder and error image, so a failed load leaves the
        // coloured block in place.
        Glide
            .with(context)
            .load(item.getMainImage())
            .error(placeholder)
            .placeholder(placeholder)
            .crossFade()
            .into(viewHolder.folderImage);

        // String concatenation turns the count into text, for example 12 becomes "+12". Passing
        // the bare int would make setText treat it as a resource id.
        viewHolder.folderCountText.setText("+" + item.getItemCount());
        viewHolder.folderNameText.setText(item.getMagazineName());

		return convertView;
	}

	class ViewHolder {
		public LinearLayout topGradient;
		public LinearLayout bottomGradient;
		public TextView folderNameText;
		public TextView folderCountText;
		public ImageView folderImage;
	}
}
