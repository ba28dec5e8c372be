/*
 * One page of a paged list response: the items on this page and the total number of items across
 * all pages.
 */
package com.obbetix.eim.apis;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>MZDataWrapper</code> 分页列表返回: 当前页数据和总条数
 */
public class MZDataWrapper<T> {
    /**
     * Starts as an empty list, so a response without data reads as an empty page unless setData
     * replaces it with null.
     */
    private List<T> data = new ArrayList<>();
    private int totalCount; // 总条数

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
