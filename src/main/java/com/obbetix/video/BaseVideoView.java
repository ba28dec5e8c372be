/*
 * Wraps one IjkMediaPlayer at a time behind a VideoView-like API. setVideoPath releases any
 * earlier player, creates a new one with the stored prepared and completion listeners, registers
 * this view with PlaybackManager and begins asynchronous preparation. start, pause and the getters
 * then act on that player, doing nothing or returning 0 when there is none. Releasing drops the
 * player, and it clears PlaybackManager's current player only when that is this view.
 */
package com.obbetix.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obbetix.eim.manager.PlaybackManager;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view around an ijk player: setVideoPath opens the source in a new player, which starts once
 * it is prepared. Each listener setter keeps one listener; a source that cannot be opened is
 * reported to the error listener. The view playing is PlaybackManager's current player until it
 * is released.
 */
public class BaseVideoView extends FrameLayout {
    /**
     * Null before the first setVideoPath and after any release; every method checks for that.
     */
    private IMediaPlayer player;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stored for players created later, and applied at once to the current player if there is one.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
        if (player != null) {
            player.setOnPreparedListener(listener);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        // Frees any previous player first, so each view holds at most one player.
        release(false);
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(onPreparedListener);
        player.setOnCompletionListener(onCompletionListener);
        // Registered before the data source is set, so even a source that fails to open leaves
        // this view as current until it is released.
        PlaybackManager.getInstance().setCurrentPlayer(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            if (onErrorListener != null) {
                onErrorListener.onError(player, 1, 0);
            }
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
        // Stops the player first, then frees both the player and the PlaybackManager slot.
        release(true);
    }

    public void release() {
        release(true);
    }

    /**
     * Releases the player; a new setVideoPath opens another one.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        // Clears the slot only if this view holds it, so releasing an old view leaves another
        // view's registration alone.
        if (PlaybackManager.getInstance().getCurrentPlayer() == this) {
            PlaybackManager.getInstance().setCurrentPlayer(null);
        }
    }

    /**
     * Pauses or resumes the playback.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            pause();
        } else {
            start();
        }
    }

    public boolean isPlaying() {
        // False when there is no player, for instance after a release.
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        // The player's position in milliseconds, narrowed to int; 0 when there is no player.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }
}
