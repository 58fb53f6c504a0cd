/*
 * A plain holder for one tag search result; tagId and tagName are the same pair
 * MySearchTagItemList reads from its extras.
 */
package com.evvanex.android.model;

/**
 * A tag row of the tag search results.
 */
public class SearchTagInfo {

    private int tagId;
    private String tagName;
    /**
     * Kept as received; nothing here recomputes it.
     */
    private int connectionCount;

    public int getTagId() { return tagId; }
    public void setTagId(int tagId) { this.tagId = tagId; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
    public int getConnectionCount() { return connectionCount; }
    public void setConnectionCount(int connectionCount) { this.connectionCount = connectionCount; }
}
