package com.obbetix.eim.manager;

import com.obbetix.eim.service.PlaybackService;
import com.obbetix.video.BaseVideoView;

/**
 * Process-wide holder of the bound audio PlaybackService and of the video player playing now, so
 * a screen can release that player before it opens another one.
 */
public class PlaybackManager {

    /**
     * Created once when the class loads, so getInstance never returns null.
     */
    private static final PlaybackManager instance = new PlaybackManager();

    /**
     * Null until setPlaybackService is called; getService returns whatever was set last.
     */
    private PlaybackService service;
    private BaseVideoView currentPlayer;

    public static PlaybackManager getInstance() {
        return instance;
    }

    public PlaybackService getService() {
        return service;
    }

    public void setPlaybackService(PlaybackService service) {
        this.service = service;
    }

    /**
     * Set by BaseVideoView when it opens a video, cleared when that player is released.
     */
    public void setCurrentPlayer(BaseVideoView player) {
        this.currentPlayer = player;
    }

    public BaseVideoView getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * getPlayer and getCurrent return the same field as getCurrentPlayer.
     */
    public BaseVideoView getPlayer() {
        return currentPlayer;
    }

    public BaseVideoView getCurrent() {
        return currentPlayer;
    }
}
