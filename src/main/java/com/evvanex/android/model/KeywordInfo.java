/*
 * A plain pair of a keyword and its date text.
 */
package com.evvanex.android.model;

/**
 * A search history row (keyword and its "MM.dd" date).
 */
public class KeywordInfo {

    private String keyword;
    private String time;

    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
