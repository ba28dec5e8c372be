package com.obbetix.eim.bean;

/**
 * A daily live time span of a room: start and end times.
 */
public class MZPlayDate {
    /**
     * Both times stay strings as sent; nothing here checks that start comes before end.
     */
    private String start; // 开始时间
    private String end; // 结束时间

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
