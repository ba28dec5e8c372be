/*
 * Carries a comment on a weibo post as plain strings. It holds the sender, time and category of
 * the comment, its own post id, text and image paths, and the To fields describing the original
 * post and its author. Every member is a simple getter or setter with no parsing or checks.
 */
package com.obbetix.eim.bean;

/**
 * Class MZWeboCommentMsg
 * Weibo comment message body
 */
public class MZWeboCommentMsg extends MZThirdMsg
{
    /**
     * Field names start with a capital letter while the accessors use the usual camel case; for
     * example, setSenderId writes SenderId.
     */
    private String SenderId;
    /**
     * The time is kept as text; nothing here parses or validates it.
     */
    private String SendTime;
    private String Category;
    private String Mid;//微博ID
    private String Nick;//微博文字
    private String HeaderPath;//头像路径
    private String AffixPath;//附图路径
    /**
     * The fields from here through ToLocation describe the original post being commented on, not
     * the comment itself.
     */
    private String ToMId;//访问原微博id
    private String ToNick;//原微博文字
    private String ToContents;//原微博内容
    private String ToSex;//原微博发表者性别
    private String ToLocation;//原微博发表者地址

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

    public String getToMId() {
        return ToMId;
    }

    public void setToMId(String toMId) {
        ToMId = toMId;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getToNick() {
        return ToNick;
    }

    public void setToNick(String toNick) {
        ToNick = toNick;
    }

    public String getHeaderPath() {
        return HeaderPath;
    }

    public void setHeaderPath(String headerPath) {
        HeaderPath = headerPath;
    }

    public String getAffixPath() {
        return AffixPath;
    }

    public void setAffixPath(String affixPath) {
        AffixPath = affixPath;
    }

    public String getToContents() {
        return ToContents;
    }

    public void setToContents(String toContents) {
        ToContents = toContents;
    }

    public String getToSex() {
        return ToSex;
    }

    public void setToSex(String toSex) {
        ToSex = toSex;
    }

    public String getToLocation() {
        return ToLocation;
    }

    public void setToLocation(String toLocation) {
        ToLocation = toLocation;
    }
}
