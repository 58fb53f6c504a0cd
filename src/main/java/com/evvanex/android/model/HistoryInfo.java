/*
 * A plain pair of a keyword and its time text.
 */
package com.evvanex.android.model;

/**
 * A stored search keyword with its date, used while the history is rewritten.
 */
public class HistoryInfo {

    private String value;
    /**
     * Time held as text and not parsed here.
     */
    private String time;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
