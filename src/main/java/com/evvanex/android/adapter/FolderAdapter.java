/*
 * Shows folders as rows with a thumbnail and a name. Callers fill it through addFolder, which
 * turns each JSON object into a FolderInfo, and empty it with clear; neither notifies the list, so
 * callers call notifyDataSetChanged afterwards. getView recycles rows through a FolderHolder and
 * loads each thumbnail with Glide at 40dp square, using a per-position drawable from
 * PlaceholderColors while loading and on failure.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvanex.android.R;
import com.evvanex.android.model.FolderInfo;
import com.evvanex.android.util.PlaceholderColors;
import com.evvanex.android.util.ScreenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderAdapter extends BaseAdapter{

    private Context context = null;
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Reassigned on every getView, so it only holds the drawable for the last bound row.
     */
    private Drawable errorDrawable;
    private ScreenHelper displayUtils;

    public FolderAdapter(Context context) {
        this.context = context;
        displayUtils = new ScreenHelper(context);
    }

    public void clear() {
        // Swaps in a new empty list; the view keeps showing the old rows until
        // notifyDataSetChanged.
        this.folders = new ArrayList<FolderInfo>();
    }

    public void addFolder(JSONObject folder) {

        FolderInfo folderItem = new FolderInfo();
        // magazine_id arrives as a string and is parsed to int; a missing key throws
        // JSONException, after which fields already set stay and the remaining ones are left
        // unset.
        try {
            folderItem.setMagazineId(Integer.parseInt(folder.getString("magazine_id")));
            folderItem.setMainImage(folder.getString("item_main_image"));
            folderItem.setMagazineName(folder.getString("magazine_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added even when parsing failed, so a malformed object still produces a row.
        this.folders.add(folderItem);
    }

    @Override
    public int getCount() {
        return this.folders.size();
    }

    @Override
    public Object getItem(int position) {
        return this.folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are added before or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderHolder folderHolder;
        if (convertView == null) {
            folderHolder = new FolderHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.evvanex_page_item_folder, null);
            folderHolder.folderImage = (ImageView) convertView.findViewById(R.id.folderImg);
            folderHolder.folderName = (TextView) convertView.findViewById(R.id.folderName);

            convertView.setTag(folderHolder);
        } else {
            folderHolder = (FolderHolder) convertView.getTag();
        }

        // The same drawable serves as both placeholder and error image in the Glide call below.
        errorDrawable=PlaceholderColors.getColor(position);


        final FolderInfo folder = folders.get(position);
        // Glide.with(context) ties the request to that context's lifecycle, and loading into a
        // recycled ImageView replaces any earlier request for it, so a fast scroll does not leave
        // another folder's image; override sizes the decoded image to 40dp by 40dp.
        Glide.with(context)
                .load(folder.getMainImage())
                .override(displayUtils.dpToPx(40),displayUtils.dpToPx(40))
                .error(errorDrawable)
                .placeholder(errorDrawable)
                .crossFade()
                .into(folderHolder.folderImage);
        folderHolder.folderName.setText(folder.getMagazineName());

        return convertView;
    }

    class FolderHolder {
        public ImageView folderImage;
        public TextView folderName;
    }
}
