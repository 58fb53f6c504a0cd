/*
 * A plain holder for one shop row, filled through setters. Tags stay as the raw JSONArray, so any
 * code reading them pulls out values itself and has to handle JSONException.
 */
package com.evvanex.android.model;

import org.json.JSONArray;

/**
 * A shop row of the shop lists.
 */
public class ShopInfo {

    /**
     * A list index held apart from shopId; this class does not tie the two together.
     */
    private int index;
    private String thumbnail;
    private int shopId;
    private String shopName;
    private String shopLink;
    private String countryCode;
    private String detailLink;
    private String favorite;
    private JSONArray tags;
    /**
     * Two ranks are stored side by side, and this class does not compare them.
     */
    private int beforeRank;
    private int rank;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public String getShopLink() { return shopLink; }
    public void setShopLink(String shopLink) { this.shopLink = shopLink; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getDetailLink() { return detailLink; }
    public void setDetailLink(String detailLink) { this.detailLink = detailLink; }
    public String getFavorite() { return favorite; }
    public void setFavorite(String favorite) { this.favorite = favorite; }
    public JSONArray getTags() { return tags; }
    public void setTags(JSONArray tags) { this.tags = tags; }
    public int getBeforeRank() { return beforeRank; }
    public void setBeforeRank(int beforeRank) { this.beforeRank = beforeRank; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
}
