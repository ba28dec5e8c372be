/*
 * Comment data bound by fastjson: the comment text, like state, the owner, the replies and the id
 * of the item the comment belongs to. That id arrives under one of the JSON keys topic, activity,
 * vote or program, and getStoryId folds the four into one value.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class MZComment extends MZObject {
    private String comment;
    private int likedUsersCount;
    /**
     * The JSON key topic is read into topicId, and the next three annotated fields follow the same
     * pattern for activity, vote and program.
     */
    @JSONField(name = "topic")
    private String topicId;
    @JSONField(name = "activity")
    private String activityId;
    @JSONField(name = "vote")
    private String voteId;
    @JSONField(name = "program")
    private String programId;
    @JSONField(name = "owner")
    private MZUserBaseInfo owner;
    private boolean alreadyLiked;
    /**
     * Starts empty, so getReplies returns a list unless setReplies is given null. repliesCount is
     * stored separately, and nothing here keeps it equal to replies.size().
     */
    private List<MZCommentReply> replies = new ArrayList<>();
    private int repliesCount;

    public List<MZCommentReply> getReplies() {
        return replies;
    }

    public void setReplies(List<MZCommentReply> replies) {
        this.replies = replies;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public boolean isAlreadyLiked() {
        return alreadyLiked;
    }

    public void setAlreadyLiked(boolean alreadyLiked) {
        this.alreadyLiked = alreadyLiked;
    }

    public MZUserBaseInfo getOwner() {
        return owner;
    }

    public void setOwner(MZUserBaseInfo owner) {
        this.owner = owner;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getLikedUsersCount() {
        return likedUsersCount;
    }

    public void setLikedUsersCount(int likedUsersCount) {
        this.likedUsersCount = likedUsersCount;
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

    public String getStoryId() {
        // Returns the first non-null of topicId, voteId, activityId and programId, in that order,
        // or null if all are null. For example, a null topicId and a voteId of "v1" give "v1" even
        // when activityId is also set.
        return topicId != null ? topicId : voteId != null ? voteId : activityId != null ? activityId : programId != null ? programId : null;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }
}
