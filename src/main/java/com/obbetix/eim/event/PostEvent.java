/*
 * Event object carrying a PostEventType and an untyped payload, both fixed at construction. Since
 * the payload is an Object, a receiver casts it according to the type.
 */
package com.obbetix.eim.event;

public class PostEvent {

    public enum PostEventType {
        BT_POST_PHOTO_START,
        BT_POST_PHOTO_DONE,
        BT_POST_PHOTO_FAIL,
        BT_NETWORK_CHANGED
    }

    private PostEventType type;
    private Object payload;

    public PostEvent(PostEventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public PostEventType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
