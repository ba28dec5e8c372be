/*
 * Bean for a post, extending MZStoryObject with up, down and favorite counts and the current
 * user's up, down and favorite flags; the room arrives as a raw string. All members are plain
 * fields with getters and setters.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * mz帖子（主题，问答等统称帖子）
 */
public class MZTopic extends MZStoryObject {

    /**
     * The JSON key "room" binds to roomRaw, kept as an unparsed string.
     */
    @JSONField(name = "room")
    private String roomRaw; // 房间raw

    /* biz data. */
    private int upUsersCount; // 点赞人数
    private int downUsersCount; // 反对人数
    /**
     * Shadows the inherited field of the same name; the overriding accessors below read and write
     * only this one, so the parent's copy is never touched through a topic.
     */
    private int favoriteUsersCount; // 收藏列表中人数

    private boolean alreadyUp;
    private boolean alreadyDown;
    private boolean alreadyFavorite;

    public int getUpUsersCount() {
        return upUsersCount;
    }

    public void setUpUsersCount(int upUsersCount) {
        this.upUsersCount = upUsersCount;
    }

    public int getDownUsersCount() {
        return downUsersCount;
    }

    public void setDownUsersCount(int downUsersCount) {
        this.downUsersCount = downUsersCount;
    }

    @Override
    public int getFavoriteUsersCount() {
        return favoriteUsersCount;
    }

    @Override
    public void setFavoriteUsersCount(int favoriteUsersCount) {
        this.favoriteUsersCount = favoriteUsersCount;
    }

    public boolean isAlreadyUp() {
        return alreadyUp;
    }

    public void setAlreadyUp(boolean alreadyUp) {
        this.alreadyUp = alreadyUp;
    }

    public boolean isAlreadyDown() {
        return alreadyDown;
    }

    public void setAlreadyDown(boolean alreadyDown) {
        this.alreadyDown = alreadyDown;
    }

    public boolean isAlreadyFavorite() {
        return alreadyFavorite;
    }

    public void setAlreadyFavorite(boolean alreadyFavorite) {
        this.alreadyFavorite = alreadyFavorite;
    }

    public String getRoomRaw() {
        return roomRaw;
    }

    public void setRoomRaw(String roomRaw) {
        this.roomRaw = roomRaw;
    }
}
