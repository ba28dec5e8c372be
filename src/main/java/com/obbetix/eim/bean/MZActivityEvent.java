package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Activity story: an end time, the members who joined and the member threshold. Parent of votes and
 * offline activities.
 */
public class MZActivityEvent extends MZStoryObject {

    /**
     * Same "room" key as in MZTopic: the room may come as an object or a bare id and is kept as
     * its raw string.
     */
    @JSONField(name = "room")
    private String roomRaw; // 房间raw
    /**
     * Kept as text. isPassed arrives as its own field and is never derived from end here.
     */
    private String end; // 截止时间
    private boolean isPassed; // 是否已过期
    private boolean alreadyFavorite; // 是否已经收藏
    private String address; // 地点
    /**
     * Read together with membersThreshold. For example, 12 joined out of a limit of 20.
     */
    private int memberCount; // 报名人数
    private int membersThreshold; // 人数限额

    public String getRoomRaw() {
        return roomRaw;
    }

    public void setRoomRaw(String roomRaw) {
        this.roomRaw = roomRaw;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isPassed() {
        return isPassed;
    }

    public void setIsPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }

    public boolean isAlreadyFavorite() {
        return alreadyFavorite;
    }

    public void setAlreadyFavorite(boolean alreadyFavorite) {
        this.alreadyFavorite = alreadyFavorite;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMembersThreshold() {
        return membersThreshold;
    }

    public void setMembersThreshold(int membersThreshold) {
        this.membersThreshold = membersThreshold;
    }
}
