/*
 * Story item for a piece of media, bound by fastjson. It holds a duration, a media type string, a
 * file URL and size, picture URLs, a play count, enable and comment-closed flags, a favorite flag,
 * and the room it belongs to as a String under the JSON key room.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class MZProgram extends MZStoryObject {
    private long duration;
    private String avType;
    /**
     * Starts empty, so getPicUrls returns a list unless setPicUrls(null) is called.
     */
    private List<String> picUrls = new ArrayList<>();

    public MZProgram() {
    }

    /**
     * Sets only the inherited id and leaves every other field at its default.
     */
    public MZProgram(String id) {
        this.id = id;
    }

    private boolean alreadyFavorite;
    /**
     * The room is kept as a plain String and not turned into a room object here.
     */
    @JSONField(name = "room")
    private String roomRaw;

    private int playTimes;
    private String url;
    private long fileSize;
    /**
     * enable and closeComment default to false when the JSON lacks them.
     */
    private boolean enable;
    private boolean closeComment;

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

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isCloseComment() {
        return closeComment;
    }

    public void setCloseComment(boolean closeComment) {
        this.closeComment = closeComment;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAvType() {
        return avType;
    }

    public void setAvType(String avType) {
        this.avType = avType;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }
}
