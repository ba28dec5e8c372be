package com.obbetix.mzlibs.config;

/**
 * Process-wide message read state. The instance itself is posted on EventBus as the "all messages read" signal.
 */
public class MessageReadState {
    private static final MessageReadState instance = new MessageReadState();

    /**
     * Starts true, so nothing counts as unread until someone calls setAllRead(false).
     */
    private boolean allRead = true;

    public static MessageReadState getInstance() {
        return instance;
    }

    public boolean isAllRead() {
        return allRead;
    }

    public void setAllRead(boolean allRead) {
        this.allRead = allRead;
    }
}
