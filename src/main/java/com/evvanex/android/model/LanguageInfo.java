/*
 * A plain pair of a display name and a code.
 */
package com.evvanex.android.model;

/**
 * A language row of the settings list (display name and code).
 */
public class LanguageInfo {

    private String name;
    /**
     * The code MySetting stores under LANGUAGE_CODE when this row is picked.
     */
    private String symbol;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
}
