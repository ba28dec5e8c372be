/*
 * Holds the profile of a message's sender: id, nickname, avatar, growth level, gender, tags and
 * source. The empty constructor leaves every field unset. The six-argument constructor fills all
 * fields except source, which therefore stays 0.
 */
package com.obbetix.eim.bean;

import java.util.List;

/**
 * The sender's profile carried as JSON in an extra text element of each IM message.
 */
public class MZMessageAttr {
    private String id;
    private String nickname;
    private String avatar;
    private int growthLv; // 成长等级
    private String gender;
    /**
     * Stored as given; it is null when never set.
     */
    private List<String> tags;
    /**
     * 0 for an app user; any other value marks a message relayed from a third-party account.
     */
    private int source;

    /**
     * Lets a JSON library create the object and fill it through the setters.
     */
    public MZMessageAttr() {
    }

    /**
     * source is not a parameter, so an attribute built here keeps 0, the value for an app user.
     */
    public MZMessageAttr(String id, String nickname, String avatar, int growthLv, String gender, List<String> tags) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.growthLv = growthLv;
        this.gender = gender;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGrowthLv() {
        return growthLv;
    }

    public void setGrowthLv(int growthLv) {
        this.growthLv = growthLv;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
