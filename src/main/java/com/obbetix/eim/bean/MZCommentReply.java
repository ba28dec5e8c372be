/*
 * Reply to a comment, bound by fastjson. It holds the reply text, the parent comment's id under
 * the JSON key comment, brief info on the author and on the replied-to user, like state, and the
 * id of the story it sits under. getStoryId picks that id from the topic, vote and activity
 * fields.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MZCommentReply extends MZObject {
    /**
     * The JSON key comment holds the parent comment's id, not its text; the text of this reply is
     * in the reply field.
     */
    @JSONField(name = "comment")
    private String commentId;
    private String reply;
    @JSONField(name = "activity")
    private String activityId;
    @JSONField(name = "topic")
    private String topicId;
    @JSONField(name = "vote")
    private String voteId;
    private MZUserBaseInfo ownerBrief;
    private int likedUsersCount;
    private boolean alreadyLiked;
    /**
     * replyUserBrief and replyUserId (JSON key replyUser) are separate fields, and nothing here
     * fills one from the other.
     */
    private MZUserBaseInfo replyUserBrief;
    @JSONField(name = "replyUser")
    private String replyUserId;

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public MZUserBaseInfo getOwnerBrief() {
        return ownerBrief;
    }

    public void setOwnerBrief(MZUserBaseInfo ownerBrief) {
        this.ownerBrief = ownerBrief;
    }

    public MZUserBaseInfo getReplyUserBrief() {
        return replyUserBrief;
    }

    public void setReplyUserBrief(MZUserBaseInfo replyUserBrief) {
        this.replyUserBrief = replyUserBrief;
    }

    public String getStoryId() {
        // Returns the first non-null of topicId, voteId and activityId, or null. This class has no
        // program id field, so the chain stops at activityId.
        return topicId != null ? topicId : voteId != null ? voteId : activityId != null ? activityId : null;
    }

    public int getLikedUsersCount() {
        return likedUsersCount;
    }

    public void setLikedUsersCount(int likedUsersCount) {
        this.likedUsersCount = likedUsersCount;
    }

    public boolean isAlreadyLiked() {
        return alreadyLiked;
    }

    public void setAlreadyLiked(boolean alreadyLiked) {
        this.alreadyLiked = alreadyLiked;
    }
}
