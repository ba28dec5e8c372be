/*
 * Holder of three ints for one red packet entry: order, isunpack and user. isunpack is an int, not
 * a boolean, so it can hold values other than 0 and 1.
 */
package com.obbetix.eim.bean;

public class MZRedPacketInfo {
    private int order;
    private int isunpack;
    private int user;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsunpack() {
        return isunpack;
    }

    public void setIsunpack(int isunpack) {
        this.isunpack = isunpack;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
