package com.obbetix.mzlibs.config;

/**
 * Process-wide flags. The instance itself is posted on EventBus as the "all messages read" signal.
 */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    private boolean allRead = true;

    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isAllRead() {
        return allRead;
    }

    public void setAllRead(boolean allRead) {
        this.allRead = allRead;
    }
}
