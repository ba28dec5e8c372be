/*
 * Shared base for story-like beans such as MZResource and MZTopic, extending MZObject with detail
 * text, an image, the owner, counters, a type, a visit count and a webview string. Each field has
 * a plain getter and setter, and subclasses and fastjson reach the values only through these
 * accessors.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MZStoryObject extends MZObject {

    private String detail; // 详情
    private String image; // 描述图片
    /**
     * The JSON key "owner" binds to ownerRaw, which keeps the owner as an unparsed string.
     */
    @JSONField(name = "owner")
    private String ownerRaw; // owner raw
    private int commentsCount; // 评论条数
    /**
     * MZTopic declares its own favoriteUsersCount and overrides both accessors, so this field is
     * never used for a topic.
     */
    private int favoriteUsersCount; // 收藏列表中人数
    private String type;
    private int visitTimes;

    private String webview;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOwnerRaw() {
        return ownerRaw;
    }

    public void setOwnerRaw(String ownerRaw) {
        this.ownerRaw = ownerRaw;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getFavoriteUsersCount() {
        return favoriteUsersCount;
    }

    public void setFavoriteUsersCount(int favoriteUsersCount) {
        this.favoriteUsersCount = favoriteUsersCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVisitTimes() {
        return visitTimes;
    }

    public void setVisitTimes(int visitTimes) {
        this.visitTimes = visitTimes;
    }

    public String getWebview() {
        return webview;
    }

    public void setWebview(String webview) {
        this.webview = webview;
    }
}
