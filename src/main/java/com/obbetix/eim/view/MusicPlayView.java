/*
 * Audio player bar with a play/pause button, a seek bar and elapsed and remaining time labels,
 * driven by the PlaybackService taken from PlaybackManager at construction. While attached, the
 * view is a playback listener, and onStateChanged maps the service's state codes to the button
 * icon and to starting or stopping progress refresh. Refresh runs on PlayHandler: DO_UPDATE reads
 * position and duration, updates the bar and labels, and reposts itself every 500 ms until
 * CANCEL_UPDATE removes the pending one. Dragging the seek bar cancels refresh and seeks the
 * service on release. With no service, the controls have no effect.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.manager.PlaybackManager;
import com.obbetix.eim.service.PlaybackControl;
import com.obbetix.eim.service.PlaybackService;
import util.log.Logger;

import java.lang.ref.WeakReference;

public class MusicPlayView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlaybackControl.Listener {

    private static final String TAG = MusicPlayView.class.getSimpleName();
    private SeekBar seekBar;
    private PlayHandler handler;
    private ImageView playButton;
    private TextView positionText;
    private TextView remainText;
    private PlaybackService playbackService;

    public MusicPlayView(Context context) {
        this(context, null, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_music_play_view, this);
        handler = new PlayHandler(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        playButton.setOnClickListener(this);

        remainText = (TextView) findViewById(R.id.tv_remain);
        positionText = (TextView) findViewById(R.id.tv_current_pos);

        // The service is fetched once; if it is null here, the view stays inert even if a service
        // exists later.
        playbackService = PlaybackManager.getInstance().getService();
        Logger.debug("init# service null: %b", playbackService == null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playbackService != null) {
            playbackService.addListener(this);
            // Pushing the current state at once brings the icon and refresh in line with playback
            // already in progress.
            onStateChanged(playbackService.getState());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (playbackService != null) {
            playbackService.removeListener(this);
        }
        // Stops the 500 ms refresh loop so it does not keep reposting after the view leaves the
        // window.
        handler.sendEmptyMessage(PlayHandler.CANCEL_UPDATE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged#" + progress + "user: " + fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch# " + seekBar.getProgress());
        // Pauses refresh during the drag so position updates do not move the thumb under the
        // finger.
        handler.sendEmptyMessage(PlayHandler.CANCEL_UPDATE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch# " + seekBar.getProgress());
        if (playbackService != null) {
            // Progress maps straight to a seek position, since the bar's max and progress come
            // from getDuration and getCurrentPosition; refresh resumes only when a later state
            // change sends DO_UPDATE.
            playbackService.seekTo(seekBar.getProgress());
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_button) {
            if (playbackService == null) {
                return;
            }
            if (playbackService.isPlaying()) {
                playbackService.pause();
            } else {
                playbackService.startPlayback();
            }
        }
    }


    /**
     * 播放真实路径
     *
     * @param audioUrl 真实音频链接
     */
    public void playUrl(String audioUrl) {
        Logger.debug("playUrl# url:%s", audioUrl);
        if (playbackService != null) {
            Logger.debug("start playUrl# url:%s", audioUrl);
            playbackService.playUrl(audioUrl);
        }
    }

    @Override
    public void onStateChanged(int state) {
        Logger.debug("onPlaybackStatusChanged# %d", state);
        // States 2 and 3 only set the bar's range and show the pause icon, without starting
        // refresh.
        switch (state) {
            case 2:
            case 3:
                seekBar.setMax((int) (playbackService.getDuration()));
                playButton.setImageResource(R.drawable.btn_pause);
                break;

            case 4:
            case 9:
                // State 9 while not playing gets a single refresh of the bar and labels; state 4,
                // or 9 while playing, starts the repeating refresh.
                if (state == 9 && !playbackService.isPlaying()) {
                    handler.sendEmptyMessage(PlayHandler.CANCEL_UPDATE_UNTIL);
                } else {
                    handler.sendEmptyMessage(PlayHandler.DO_UPDATE);
                    seekBar.setMax((int) (playbackService.getDuration()));
                    playButton.setImageResource(R.drawable.btn_pause);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // States 5 to 8 show the play icon and stop refresh; any other code is ignored.
                playButton.setImageResource(R.drawable.btn_play);
                handler.sendEmptyMessage(PlayHandler.CANCEL_UPDATE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides or shows the button, seek bar and both time labels together, while the view itself
     * keeps its own visibility.
     */
    public void setPlayButtonVisibility(int visibility) {
        playButton.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        positionText.setVisibility(visibility);
        remainText.setVisibility(visibility);
    }

    private static class PlayHandler extends Handler {
        public static final int CANCEL_UPDATE = 0x2;
        public static final int DO_UPDATE = 0x1;
        public static final int CANCEL_UPDATE_UNTIL = 0x3;

        /**
         * Held weakly, so queued messages do not keep the view reachable once it is released.
         */
        private final WeakReference<MusicPlayView> viewRef;

        public PlayHandler(MusicPlayView parent) {
            viewRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicPlayView view = viewRef.get();
            switch (msg.what) {
                case DO_UPDATE:
                case CANCEL_UPDATE_UNTIL:
                    if (view.playbackService != null) {
                        int pos = view.playbackService.getCurrentPosition();
                        int duration = ((int) view.playbackService.getDuration());
                        Logger.debug("handleMessage# pos:%d dur:%d", pos, duration);
                        view.seekBar.setProgress(pos);
                        // Dividing by 1000 turns the values into the seconds formatElapsedTime
                        // expects; with pos 65000 and duration 200000, the labels read 01:05 and
                        // 02:15.
                        view.positionText.setText(DateUtils.formatElapsedTime(pos / 1000));
                        view.remainText.setText(DateUtils.formatElapsedTime((duration - pos) / 1000));

                        // only DO_UPDATE keeps refreshing; the other is a single refresh
                        if (msg.what == DO_UPDATE) {
                            view.handler.sendEmptyMessageDelayed(DO_UPDATE, 500);
                        }
                    }
                    break;
                case CANCEL_UPDATE:
                    // Only pending DO_UPDATE messages are removed; a CANCEL_UPDATE_UNTIL refresh
                    // that is already queued still runs.
                    removeMessages(DO_UPDATE);
                    break;
                default:
                    break;
            }


        }
    }
}
