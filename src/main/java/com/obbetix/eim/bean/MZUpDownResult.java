package com.obbetix.eim.bean;

/**
 * Answer to a like, unlike, up or down: the new total.
 */
public class MZUpDownResult {
    /**
     * The total after the action as counted by the server, not a change to add to an old count.
     */
    private int totalCount; // 当前总数

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
