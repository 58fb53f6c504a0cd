/*
 * A plain holder for one feed card together with the shop behind it, filled field by field through
 * setters. Feed and shop fields sit side by side, so one object carries everything a card shows.
 * Dates are kept as received text and are not parsed here.
 */
package com.evvanex.android.model;

/**
 * A feed card of the feed list with its shop.
 */
public class FeedInfo {

    private int feedId;
    private String feedTitle;
    private String feedContent;
    private String feedImage;
    /**
     * The image's width and height as given with the feed, kept so the image view can be sized
     * before the image loads.
     */
    private int imageWidth;
    private int imageHeight;
    private String feedLink;
    private String feedLanguage;
    private int favoriteCount;
    private String startAt;
    private String endAt;
    private String createdAt;
    /**
     * The shop's fields are flattened into the card instead of being held as a ShopInfo.
     */
    private int shopId;
    private String shopThumbnail;
    private String shopName;
    private String shopLink;
    private String shopCountryCode;
    /**
     * Favourite states are kept as text flags, not as booleans.
     */
    private String feedFavorite;
    private String shopFavorite;

    public int getFeedId() { return feedId; }
    public void setFeedId(int feedId) { this.feedId = feedId; }
    public String getFeedTitle() { return feedTitle; }
    public void setFeedTitle(String feedTitle) { this.feedTitle = feedTitle; }
    public String getFeedContent() { return feedContent; }
    public void setFeedContent(String feedContent) { this.feedContent = feedContent; }
    public String getFeedImage() { return feedImage; }
    public void setFeedImage(String feedImage) { this.feedImage = feedImage; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public String getFeedLink() { return feedLink; }
    public void setFeedLink(String feedLink) { this.feedLink = feedLink; }
    public void setFeedLanguage(String feedLanguage) { this.feedLanguage = feedLanguage; }
    public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
    public void setStartAt(String startAt) { this.startAt = startAt; }
    public String getEndAt() { return endAt; }
    public void setEndAt(String endAt) { this.endAt = endAt; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public String getShopThumbnail() { return shopThumbnail; }
    public void setShopThumbnail(String shopThumbnail) { this.shopThumbnail = shopThumbnail; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public String getShopLink() { return shopLink; }
    public void setShopLink(String shopLink) { this.shopLink = shopLink; }
    public String getShopCountryCode() { return shopCountryCode; }
    public void setShopCountryCode(String shopCountryCode) { this.shopCountryCode = shopCountryCode; }
    public String getFeedFavorite() { return feedFavorite; }
    public void setFeedFavorite(String feedFavorite) { this.feedFavorite = feedFavorite; }
    public String getShopFavorite() { return shopFavorite; }
    public void setShopFavorite(String shopFavorite) { this.shopFavorite = shopFavorite; }
}
