/*
 * Backs a RecyclerView of tags and swaps it with an empty view whenever the list becomes empty or
 * non-empty. addTag appends a TagInfo and updates that visibility but does not notify the adapter,
 * so the caller must trigger a refresh to show the new row. Tapping a row's text removes its tag,
 * updates visibility and rebinds the whole list. The owner passes in the RecyclerView and empty
 * view this adapter toggles, and reads the current tags through getTags.
 */
package com.evvanex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanex.android.R;
import com.evvanex.android.model.TagInfo;

import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive as RecyclerView.ViewHolder and are cast
 * to TagHolder.
 */
public class TagAdapter extends RecyclerView.Adapter {

    private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
    private RecyclerView recyclerView;
    private Context context;
    private LinearLayout emptyView;

    public TagAdapter(
            Context context,
            LinearLayout emptyView,
            RecyclerView recyclerView
    ) {
        this.context = context;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    public ArrayList<TagInfo> getTags() {
        // Returns the live list, not a copy, so changes made through it skip the visibility
        // update.
        return this.tags;
    }

    /**
     * Takes the count as a parameter; zero or a negative count shows the empty view and hides the
     * list.
     */
    public void updateEmptyState(int tagCount) {
        if (tagCount > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void addTag(String name) {
        TagInfo tag = new TagInfo();
        tag.setTag(name);
        tags.add(tag);
        this.updateEmptyState(tags.size());
    }

    public void clear() {
        // Swaps in a new list without changing visibility or notifying, and a list obtained
        // earlier from getTags still refers to the old one.
        this.tags = new ArrayList<TagInfo>();
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TagHolder tagHolder = (TagHolder) holder;
        final TagInfo tag = this.tags.get(position);
        // Tapping the text layout removes this row's tag, found by identity rather than by the
        // bound position, which is stale until the next layout pass.
        tagHolder.tagTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tags.remove(tag);
                // Visibility is updated before the rebind, so removing the last tag shows the
                // empty view.
                updateEmptyState(tags.size());
                notifyDataSetChanged();
            }
        });
        tagHolder.tagText.setText(tag.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false applies the layout's params while
        // leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.evvanex_page_tag_item, parent, false);
        TagHolder tagHolder = new TagHolder(itemView);

        return tagHolder;
    }

    class TagHolder extends RecyclerView.ViewHolder {

        public RelativeLayout tagTextLayout;
        public TextView tagText;
        public ImageButton deleteButton;

        public TagHolder(View itemView) {
            super(itemView);

            tagTextLayout = (RelativeLayout) itemView.findViewById(R.id.tagTextLayout);
            tagText = (TextView) itemView.findViewById(R.id.tagText);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delBtn);
            // Stores the holder on the item view as well, alongside RecyclerView's own link to it.
            itemView.setTag(this);
        }

    }

}
