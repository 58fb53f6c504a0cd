/*
 * Holds one item as shown in the grids and passed between screens. It is Serializable so a whole
 * object can travel in an Intent extra, as MyItem does with itemData, which is why every field is
 * a primitive or a String. Besides the item and shop data it carries screen state: clickPosition
 * for finding the row again, and tag and mode for the save flow.
 */
package com.evvanex.android.model;

import java.io.Serializable;

/**
 * An item of the item grids; also carried to the detail and save screens.
 */
public class ProductInfo implements Serializable {

    private int itemId;
    private String mainImage;
    private String productLink;
    private String itemName;        // "#title #tag ..." text, shown as the item's tags
    private int evvanexCount;
    private int favoriteCount;
    private int commentCount;
    private int shareCount;
    private String isFavorite;
    private int imageWidth;
    private int imageHeight;
    private String shopName;
    private String shopCountryCode;
    private String shopThumbnail;
    /**
     * The shop's fields are flattened into the item, as in FeedInfo.
     */
    private int shopId;
    private String shopFavorite;
    private float ratio;
    private String tags;            // "join" tag ids joined by "|", the related-item filter
    /**
     * The adapter position at the moment of the tap; it only points at the right row while the
     * list that set it is unchanged.
     */
    private int clickPosition;
    private String tag;             // tag text picked on the shop page, edited before saving
    private String mode;            // save mode: "insert" or "update"

    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public String getMainImage() { return mainImage; }
    public void setMainImage(String mainImage) { this.mainImage = mainImage; }
    public String getProductLink() { return productLink; }
    public void setProductLink(String productLink) { this.productLink = productLink; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public void setEvvanexCount(int evvanexCount) { this.evvanexCount = evvanexCount; }
    public int getFavoriteCount() { return favoriteCount; }
    public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
    public void setShareCount(int shareCount) { this.shareCount = shareCount; }
    public String getIsFavorite() { return isFavorite; }
    public void setIsFavorite(String isFavorite) { this.isFavorite = isFavorite; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public void setShopCountryCode(String shopCountryCode) { this.shopCountryCode = shopCountryCode; }
    public String getShopThumbnail() { return shopThumbnail; }
    public void setShopThumbnail(String shopThumbnail) { this.shopThumbnail = shopThumbnail; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public String getShopFavorite() { return shopFavorite; }
    public void setShopFavorite(String shopFavorite) { this.shopFavorite = shopFavorite; }
    public void setRatio(float ratio) { this.ratio = ratio; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public int getClickPosition() { return clickPosition; }
    public void setClickPosition(int clickPosition) { this.clickPosition = clickPosition; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
}
