package com.obbetix.eim.bean;

/**
 * One user's share of a red packet.
 */
public class MZRedPacketUser extends MZUserBase {
    /**
     * Zero both before it is set and for an empty share; the two read the same.
     */
    private int coin; // 抢到的金币

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
