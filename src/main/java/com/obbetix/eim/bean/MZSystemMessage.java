package com.obbetix.eim.bean;

/**
 * A system notice for the user, such as a reply to a comment. content is JSON text; obj holds what
 * the client parsed from it.
 */
public class MZSystemMessage extends MZObject {
    private MZUserBase sender; // 发送者
    private String sendTime; // 发送时间
    /**
     * setRead changes only this object; telling the server is a separate step.
     */
    private boolean read; // 是否已读
    private String content; // 消息内容(JSON)
    /**
     * Set on the client from content, not by the server.
     */
    private Object obj;

    public MZUserBase getSender() {
        return sender;
    }

    public void setSender(MZUserBase sender) {
        this.sender = sender;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null until the client fills it; its type depends on what content held, so callers cast after
     * checking it.
     */
    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
