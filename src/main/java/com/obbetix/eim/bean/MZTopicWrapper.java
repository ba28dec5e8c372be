/*
 * Groups three MZDataWrapper slots, one each for an offline activity event, a vote and a topic.
 * They are public fields that also have getters and setters.
 */
package com.obbetix.eim.bean;

import com.obbetix.eim.apis.MZDataWrapper;

/**
 * mz帖子包装
 */
public class MZTopicWrapper {
    /**
     * Public, so callers can read these directly as well as through the accessors.
     */
    public MZDataWrapper<MZOfflineActivityEvent> activity;
    public MZDataWrapper<MZVote> vote;
    public MZDataWrapper<MZTopic> topic;

    public MZDataWrapper<MZOfflineActivityEvent> getActivity() {
        return activity;
    }

    public void setActivity(MZDataWrapper<MZOfflineActivityEvent> activity) {
        this.activity = activity;
    }

    public MZDataWrapper<MZVote> getVote() {
        return vote;
    }

    public void setVote(MZDataWrapper<MZVote> vote) {
        this.vote = vote;
    }

    public MZDataWrapper<MZTopic> getTopic() {
        return topic;
    }

    public void setTopic(MZDataWrapper<MZTopic> topic) {
        this.topic = topic;
    }
}
