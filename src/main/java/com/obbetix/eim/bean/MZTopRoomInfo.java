/*
 * Pairs an image with a room object and an enable flag, each exposed through a getter and setter.
 */
package com.obbetix.eim.bean;

public class MZTopRoomInfo {

    String image;
    MZRoomInfo room;    // 房间内容
    /**
     * Boxed, so null marks a value never set, distinct from false.
     */
    Boolean enable;     // 是否生效

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public MZRoomInfo getRoom() {
        return room;
    }

    public void setRoom(MZRoomInfo room) {
        this.room = room;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
