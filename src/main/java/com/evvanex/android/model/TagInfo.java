/*
 * Plain mutable holder for one tag's data with no logic: every field starts at its Java default
 * (0, null or false) until a setter fills it, and each getter returns exactly what was last set,
 * with no checks or conversions.
 */
package com.evvanex.android.model;

/**
 * A tag of the category/tag lists, or a tag word picked on a shop page.
 */
public class TagInfo {

    private int tagId;
    private String title;
    private String name;
    private String imageUrl;
    /**
     * Pick state kept only on this object, so it is lost when the instance is replaced by a new
     * one.
     */
    private boolean selected;
    private String tagType;
    private String tag;

    public int getTagId() { return tagId; }
    public void setTagId(int tagId) { this.tagId = tagId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getTagType() { return tagType; }
    public void setTagType(String tagType) { this.tagType = tagType; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
}
