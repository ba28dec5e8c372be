package com.obbetix.eim.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a news feed: a posted resource, program, activity or red packet, with its owner and
 * the room it came from.
 */
public class MZNews extends MZObject {
    private String type; // resource, program, activity, redpacket, res
    private String urlType; // video, audio, sound, pic
    /**
     * Starts as an empty list, so pictures can be added to a freshly built entry.
     */
    private List<String> picUrls = new ArrayList<>(); // 图片
    private String url; // 播放链接
    private String image; // 封面图片
    private String address; // 发布地点
    private String owner; // 发布者id
    /**
     * Owner avatar and nickname are copies carried with the entry, while owner holds only the id.
     */
    private String ownerAvatar;
    private String ownerNickname;
    private String publishedAt; // 发布时间
    private String room; // 房间id
    private String roomName;
    /**
     * The room's IM group, a separate id from room; one cannot stand in for the other.
     */
    private String imGroupId; // 房间群ID

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this entry.
     */
    public List<String> getPicUrls() {
        return picUrls;
    }

    /**
     * Replaces the starting empty list; passing null brings back the null case the initializer
     * avoids.
     */
    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }
}
