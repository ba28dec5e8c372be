package com.obbetix.eim.bean;

/**
 * A gift that can be sent in a room, with its image and its price in coins.
 */
public class MZGift extends MZObject {
    private String image; // 礼物图片
    /**
     * Kept as text: it is shown as is and turned into a number only to compare with the coins.
     */
    private String price; // 价格(金币)
    /**
     * Selection state of the gift list, set on the client only.
     */
    private boolean uiFlag;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Text, so a caller comparing it with coins must parse it first.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isUiFlag() {
        return uiFlag;
    }

    public void setUiFlag(boolean uiFlag) {
        this.uiFlag = uiFlag;
    }
}
