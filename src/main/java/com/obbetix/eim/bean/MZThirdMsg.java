/*
 * Plain holder for a message's id, type, text in Content and Contents, picture and media paths and
 * a src string, with a getter and setter for each and no other logic.
 */
package com.obbetix.eim.bean;

public class MZThirdMsg {
    /**
     * The fields are capitalized but the accessors are not, so JavaBeans property names follow the
     * accessors, for example msgId and picPath rather than MsgId and PicPath.
     */
    private String MsgId;
    private String PicPath;
    private String src;
    private String MsgType;
    private String Content;
    private String Contents;
    private String MediaPath;

    public String getPicPath() {
        return PicPath;
    }

    public void setPicPath(String picPath) {
        PicPath = picPath;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String contents) {
        Contents = contents;
    }

    public String getMediaPath() {
        return MediaPath;
    }

    public void setMediaPath(String mediaPath) {
        MediaPath = mediaPath;
    }
}
