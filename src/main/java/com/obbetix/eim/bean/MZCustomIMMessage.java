package com.obbetix.eim.bean;

/**
 * Payload of a custom IM message: the event name (create_topic, send_gift, weixin_msg, ...) and
 * its data as JSON text, parsed by the event.
 */
public class MZCustomIMMessage {
    /**
     * Decides how data is parsed. The same data text means different things per event.
     */
    private String event;
    /**
     * Kept as text; an object sent here arrives as its JSON.
     */
    private String data;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
