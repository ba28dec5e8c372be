package com.obbetix.eim.bean;

/**
 * A red packet sent in a room: the packet itself and the user who sent it.
 */
public class MZRedPacket extends MZObject {
    /**
     * RedPacket is an inner, non-static class, so creating one needs an MZRedPacket instance, as
     * in outer.new RedPacket().
     */
    private RedPacket redpacket;
    private MZUserBase user; // 发红包的人

    public RedPacket getRedpacket() {
        return redpacket;
    }

    public void setRedpacket(RedPacket redpacket) {
        this.redpacket = redpacket;
    }

    public MZUserBase getUser() {
        return user;
    }

    public void setUser(MZUserBase user) {
        this.user = user;
    }

    /**
     * The packet: its id, its name (the greeting) and the room it was sent in.
     */
    public class RedPacket extends MZObject {
        private String room; // 房间id

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }
    }
}
