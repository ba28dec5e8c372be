/*
 * Notification record holding a data string, a watch_id, a category, a name and an attached
 * MZObject. Two records count as equal when their watch_id values match.
 */
package com.obbetix.eim.bean;

public class MZNotify {
    private String data;
    private String watch_id;
    private String category;
    private String name;
    private MZObject obj;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWatch_id() {
        return watch_id;
    }

    public void setWatch_id(String watch_id) {
        this.watch_id = watch_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MZObject getObj() {
        return obj;
    }

    public void setObj(MZObject obj) {
        this.obj = obj;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof MZNotify) {
            return watch_id.equals(((MZNotify)o).getWatch_id());
        } else
            return false;
    }

    @Override
    public String toString() {
        return "MZNotify{" +
                "data='" + data + '\'' +
                ", watch_id='" + watch_id + '\'' +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", obj=" + obj +
                '}';
    }
}
