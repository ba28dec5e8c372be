/*
 * Plays one video whose path arrives in the start intent and shows the time remaining, with
 * play/pause, fullscreen and back buttons. onResume sets the path and starts playback each time
 * the activity resumes. Once the player is prepared, a handler message starts a loop that
 * refreshes the remaining-time label every 500 ms. onPause pauses a playing video or releases the
 * player, completion finishes the activity, and onDestroy sends the message that stops the refresh
 * loop.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.view.player.InfoPlayerView;
import com.obbetix.photopicker.util.ClickUtils;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放页
 */
public class InfoPlayerActivity extends BaseActivity {

    /**专门处理Handler发送消息*/
    private static class PlayerHandler extends Handler {

        /**弱引用*/
        private final WeakReference<InfoPlayerActivity> activityRef;

        /**
         * The handler is a static nested class that holds the activity only weakly, so delayed
         * messages waiting in the queue don't keep a destroyed activity in memory.
         */
        public PlayerHandler(InfoPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Message 0x01 reschedules itself every 500 ms and shows the remaining time in whole
         * seconds. For example, with a total of 90000 ms and a position of 30500 ms, the label
         * shows 59 seconds as "00:59". Once the activity or its player view is gone, it is not
         * rescheduled, so the loop stops. Message 0x02 drops any pending 0x01.
         */
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InfoPlayerActivity activity = activityRef.get();
            switch (msg.what) {
                case 0x01:
                    if (null != activity && null != activity.playerView) {
                        int current = activity.playerView.getCurrentPosition();
                        int total = activity.playerView.getDuration();
                        activity.playerHandler.sendEmptyMessageDelayed(0x01, 500);
                        activity.durationText.setText(DateUtils.formatElapsedTime((total - current) / 1000));
                    }
                    break;
                case 0x02:
                    removeMessages(0x01);
                    break;
            }
        }
    }

    /**开始播放*/
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, InfoPlayerActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    /**视频路径*/
    private String videoPath;

    /**播放器UI*/
    private InfoPlayerView playerView;

    private PlayerHandler playerHandler;

    /**时长*/
    private TextView durationText;

    /**播放按钮*/
    private ImageView playButton;

    /**全屏按钮*/
    private ImageView fullscreenButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infoplayer);
        videoPath = getIntent().getStringExtra("extra_video_path");

        //initViews
        playerView = (InfoPlayerView) findViewById(R.id.infoplayerview);
        durationText = (TextView) findViewById(R.id.tv_dur);
        playButton = (ImageView) findViewById(R.id.iv_play);
        fullscreenButton = (ImageView) findViewById(R.id.iv_fullscreen);
        bindListeners();
        // The prepared listener reads playerHandler only when playback is prepared, which comes
        // after onResume, so creating the handler after bindListeners is still in time.
        playerHandler = new PlayerHandler(this);
    }

    /**给组件绑定事件*/
    private void bindListeners() {
        playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(IMediaPlayer mp) {
                finish();
            }
        });
        playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(IMediaPlayer mp) {
                //开始滚动刷新时间
                playerHandler.sendEmptyMessage(0x01);
                playButton.setImageResource(R.drawable.btn_r_pause);
                playerView.hideHud();

            }
        });
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        assert findViewById(R.id.iv_back) != null;
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        playerView.setVideoPathAndPlay(videoPath);
        playerView.setAspectRatio(0.0f);
    }

    /**
     * A video that is playing is only paused; if it is not playing, the player is released.
     * onResume sets the path and plays again either way.
     */
    @Override protected void onPause() {
        super.onPause();
        if (playerView.isPlaying()) {
            playerView.pause();
        } else {
            playerView.release();
        }
    }

    @Override public void onClick(View v) {
        // Clicks that follow too quickly after the previous one are ignored.
        if (ClickUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_play:
                if (playerView.isPlaying()) {
                    playerView.pause();
                    playButton.setImageResource(R.drawable.btn_r_play);
                } else {
                    playerView.start();
                    playButton.setImageResource(R.drawable.btn_r_pause);
                }
                break;
            case R.id.iv_fullscreen:
                // Switches only between the two fixed orientations and swaps the window flags to
                // match: landscape hides the status bar, and portrait forces it to show.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    fullscreenButton.setImageResource(R.drawable.btn_r_half);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    fullscreenButton.setImageResource(R.drawable.btn_r_full);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop so no 0x01 message stays queued after the activity is destroyed.
        playerHandler.sendEmptyMessage(0x02);
    }
}
