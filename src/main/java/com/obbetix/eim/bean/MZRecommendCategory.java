/*
 * One section of a recommendation feed: a title, a more_api string, a show_style string, and its
 * items in data and rooms. getType turns show_style into one of the ITEM_TYPE_ROOM_* view types
 * and caches it in type.
 */
package com.obbetix.eim.bean;

import com.obbetix.mzlibs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MZRecommendCategory extends MZObject {
    public static final int ITEM_NEWS_MOST = 0;
    public static final int ITEM_NEWS_RECENT = 1;
    public static final int ITEM_NEWS_LIST = 2;

    public static final int ITEM_TYPE_ROOM_AUTO_PAGER = 0;
    public static final int ITEM_TYPE_ROOM_GRID_TWO = 1;
    public static final int ITEM_TYPE_ROOM_GRID_THREE = 2;
    public static final int ITEM_TYPE_ROOM_LIST = 3;
    /**
     * getType never derives ITEM_TYPE_ROOM_BOTTOM; type takes that value only through setType.
     */
    public static final int ITEM_TYPE_ROOM_BOTTOM = 4;
    private String title;
    private String more_api;
    private String show_style;
    private List<MZRecommendData> data = new ArrayList<>();
    /**
     * -1 means not yet computed. After the first getType call the value sticks, so later changes
     * to show_style or data do not change it.
     */
    private int type = -1;
    private List<MZRoomInfo> rooms = new ArrayList<>();

    public List<MZRecommendData> getData() {
        return data;
    }

    public void setData(List<MZRecommendData> data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMore_api() {
        return more_api;
    }

    public void setMore_api(String more_api) {
        this.more_api = more_api;
    }

    public String getShow_style() {
        return show_style;
    }

    public void setShow_style(String show_style) {
        this.show_style = show_style;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        if (type != -1) {
            return type;
        }
        if (StringUtil.isEqual(show_style, "mzgg")) {
            type = ITEM_TYPE_ROOM_AUTO_PAGER;
        } else if (StringUtil.isEqual(show_style, "row1_col2")) {
            type = ITEM_TYPE_ROOM_GRID_TWO;
        } else if (StringUtil.isEqual(show_style, "row1_col3") && data != null && data.size() >= 3) {
            type = ITEM_TYPE_ROOM_GRID_THREE;
        } else {
            type = ITEM_TYPE_ROOM_LIST;
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<MZRoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<MZRoomInfo> rooms) {
        this.rooms = rooms;
    }
}
