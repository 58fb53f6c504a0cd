/*
 * A plain holder with a getter and setter for each field and no logic.
 */
package com.evvanex.android.model;

/**
 * A country cell of the country filter; name and continent are string resource ids.
 */
public class CountryInfo {

    private int index;
    private String image;
    /**
     * Holds a string resource id rather than text, so the name is resolved in whatever language
     * the app uses at that moment.
     */
    private int name;
    private int continent;
    /**
     * The cell's on or off state in the filter; no method here changes it except the setter.
     */
    private boolean selected;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public int getName() { return name; }
    public void setName(int name) { this.name = name; }
    public int getContinent() { return continent; }
    public void setContinent(int continent) { this.continent = continent; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
