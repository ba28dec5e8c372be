/*
 * Bean for a playable resource, filled from and written to JSON by fastjson; it adds playback and
 * file fields to the story fields inherited from MZStoryObject. Every member is a plain field with
 * a getter and setter, so there is no call order or shared state beyond the object itself.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * mz资源
 */
public class MZResource extends MZStoryObject {

    /**
     * The JSON key "room" binds to this field, and the room stays a raw string; nothing here
     * parses it.
     */
    @JSONField(name = "room")
    private String roomRaw; // 房间raw

    /* biz data. */
    private int playTimes;
    private long fileSize; // 大小
    private String url; // 播放链接
    private boolean closeComment; // 是否关闭评论
    private boolean enable;
    private long duration;  // 播放时长
    private String avType; // 文件类型 视频或音频

    /**
     * Starts as an empty list, so getPicUrls returns an empty list rather than null until a setter
     * replaces it; setPicUrls stores the list it is given, null included.
     */
    private List<String> picUrls = new ArrayList<>(); // 多媒体资源

    private boolean alreadyFavorite; // 是否已经收藏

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
