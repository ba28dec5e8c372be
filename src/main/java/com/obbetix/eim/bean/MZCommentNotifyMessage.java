package com.obbetix.eim.bean;

/**
 * Notice of a reply to a comment: the reply text, the comment, and the story (type, id, name and
 * room) it belongs to.
 */
public class MZCommentNotifyMessage extends MZObject {
    private String reply; // 回复内容
    /**
     * Together with targetId this names the story. commentId names the comment that was replied
     * to.
     */
    private String type; // topic, activity, vote, program
    private String targetId; // story id
    private String commentId;
    /**
     * The room of the story, so it can be opened in the right room.
     */
    private String room; // 房间id

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
