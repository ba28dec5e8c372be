/*
 * Plain holder of int coin figures: an amount, an old and a current value for the user, the same
 * pair for a receiver, and a user number. It has only getters and setters and derives nothing.
 */
package com.obbetix.eim.bean;

public class MZCoin {
    private int coin;
    private int curCoin;
    private int oldCoin;
    private int user;
    /**
     * The receiver pair is set on its own, and nothing here checks it against coin or against the
     * user pair.
     */
    private int curReceiverCoin;
    private int oldReceiverCoin;

    public int getOldReceiverCoin() {
        return oldReceiverCoin;
    }
    public void setOldReceiverCoin(int oldReceiverCoin) {
        this.oldReceiverCoin = oldReceiverCoin;
    }
    public int getCurReceiverCoin() {
        return curReceiverCoin;
    }
    public void setCurReceiverCoin(int curReceiverCoin) {
        this.curReceiverCoin = curReceiverCoin;
    }
    public int getCoin() {
        return coin;
    }
    public void setCoin(int coin) {
        this.coin = coin;
    }
    public int getCurCoin() {
        return curCoin;
    }
    public void setCurCoin(int curCoin) {
        this.curCoin = curCoin;
    }
    public int getOldCoin() {
        return oldCoin;
    }
    public void setOldCoin(int oldCoin) {
        this.oldCoin = oldCoin;
    }
    public int getUser() {
        return user;
    }
    public void setUser(int user) {
        this.user = user;
    }
}
