package com.obbetix.eim.service;

public interface PlaybackControl {
    /**
     * Received events from the player
     */
    interface Listener {
        void onStateChanged(int state);
    }
}
