/*
 * Carries a weibo post message as strings: sender, time, category, post id, text, avatar path,
 * attachment count and paths, and the poster's sex and location. The accessors only store and
 * return values.
 */
package com.obbetix.eim.bean;

import java.util.List;

/**
 * Class MZWeiboMsg
 * Weibo message body
 */
public class MZWeiboMsg extends MZThirdMsg
{
    /**
     * Capitalized field names are reached through camel-case accessors such as getSenderId.
     */
    private String SenderId;
    private String SendTime;
    private String Category;
    private String Mid;
    private String Nick;
    private String HeaderPath;
    /**
     * The count is stored as text and set apart from AffixPaths; nothing here keeps it equal to
     * the list size.
     */
    private String AffixCount;
    /**
     * Holds bare path strings rather than Affix entries.
     */
    private List<String> AffixPaths;
    private String Sex;
    private String Location;

    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getMid() {
        return Mid;
    }

    public void setMid(String mid) {
        Mid = mid;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getHeaderPath() {
        return HeaderPath;
    }

    public void setHeaderPath(String headerPath) {
        HeaderPath = headerPath;
    }

    public String getAffixCount() {
        return AffixCount;
    }

    public void setAffixCount(String affixCount) {
        AffixCount = affixCount;
    }

    public List<String> getAffixPaths() {
        return AffixPaths;
    }

    public void setAffixPaths(List<String> affixPaths) {
        AffixPaths = affixPaths;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Pairs one attachment path with a SortNum string; the outer class stores paths only, without
     * these pairs.
     */
    public static class Affix {
        private String SortNum;
        private String AffixPath;

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String sortNum) {
            SortNum = sortNum;
        }

        public String getAffixPath() {
            return AffixPath;
        }

        public void setAffixPath(String affixPath) {
            AffixPath = affixPath;
        }
    }
}
