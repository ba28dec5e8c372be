/*
 * Holds one conversation-list entry: an instant message plus a title, an int type defaulting to 1
 * and an untyped payload. Its identity is the conversation peer, taken from the message or from a
 * fallback peer. equals() and hashCode() both use the peer, so hash collections keep one entry per
 * peer.
 */
package com.obbetix.eim.im.model;

import android.text.TextUtils;

import com.tencent.TIMMessage;

public class ChatMessage {
    private String title;
    private String defaultPeer;
    private int type = 1;
    private Object data;
    private TIMMessage message;

    public String getPeer() {
        // Falls back to defaultPeer when there is no message, no conversation, or an empty peer.
        return (message == null || message.getConversation() == null || TextUtils.isEmpty(message.getConversation().getPeer())) ? defaultPeer
                : message.getConversation().getPeer();
    }

    public void setDefaultPeer(String defaultPeer) {
        this.defaultPeer = defaultPeer;
    }


    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal when they have the same peer; an entry with no peer equals only
        // itself.
        String peer = this.getPeer();
        return this == o || (o instanceof ChatMessage) && peer != null && (peer.equals(((ChatMessage) o).getPeer()));
    }

    @Override
    public int hashCode() {
        String peer = getPeer();
        // Every entry without a peer hashes to 0.
        return peer == null ? 0 : peer.hashCode();
    }
}
