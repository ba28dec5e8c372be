package com.obbetix.eim.bean;

/**
 * A gift sent in a room, pushed over MQTT: who sent it and which gift.
 */
public class MZGiftNotify extends MZObject {
    private String senderAvatar;
    private String senderNickname;
    /**
     * The whole gift, so the notice carries its image and price without another lookup.
     */
    private MZGift gift;

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public MZGift getGift() {
        return gift;
    }

    public void setGift(MZGift gift) {
        this.gift = gift;
    }
}
