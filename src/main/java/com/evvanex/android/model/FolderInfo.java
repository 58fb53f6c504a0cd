/*
 * A plain holder for one folder row, filled through setters.
 */
package com.evvanex.android.model;

/**
 * A folder (magazine) row of the folder lists.
 */
public class FolderInfo {

    /**
     * The server calls folders magazines; MyItem sends its folder id under magazine_id.
     */
    private int magazineId;
    private String magazineName;
    private String mainImage;
    /**
     * Kept as it was given; nothing here recounts it.
     */
    private int itemCount;

    public int getMagazineId() { return magazineId; }
    public void setMagazineId(int magazineId) { this.magazineId = magazineId; }
    public String getMagazineName() { return magazineName; }
    public void setMagazineName(String magazineName) { this.magazineName = magazineName; }
    public String getMainImage() { return mainImage; }
    public void setMainImage(String mainImage) { this.mainImage = mainImage; }
    public int getItemCount() { return itemCount; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }
}
