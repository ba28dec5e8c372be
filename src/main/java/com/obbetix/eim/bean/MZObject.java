package com.obbetix.eim.bean;

/**
 * Root of the server objects: id, name, description and creation time. Subclasses read and write
 * id and name directly.
 */
public class MZObject {
    protected String id;
    protected String name;
    private String desc;
    /**
     * Kept as the server's string; nothing here parses it.
     */
    private String createdAt; // 创建时间

    /**
     * MZUserBase equality and hash code both go through this getter.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
