/*
 * Pairs one MZRedPacketUser under my with the list under all. all has no initializer, so it stays
 * null until set.
 */
package com.obbetix.eim.bean;

import java.util.List;

public class MZRedPacketWrapper {
    private MZRedPacketUser my;
    private List<MZRedPacketUser> all;

    public MZRedPacketUser getMy() {
        return my;
    }

    public void setMy(MZRedPacketUser my) {
        this.my = my;
    }

    public List<MZRedPacketUser> getAll() {
        return all;
    }

    public void setAll(List<MZRedPacketUser> all) {
        this.all = all;
    }
}
