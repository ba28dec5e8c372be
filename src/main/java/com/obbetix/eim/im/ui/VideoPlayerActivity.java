/*
 * Plays a local video file, whose path arrives in the intent, in a VideoView, and closes when the
 * clip ends or fails. onResume() loads and starts the file and seeks back to the position saved by
 * onPause(), so playback carries on after the activity is paused and resumed.
 */
package com.obbetix.eim.im.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.ToastUtil;

import java.io.File;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoView;
    private int savedPosition;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Nothing plays if this extra is absent or FileUtils does not find the file.
        videoPath = getIntent().getStringExtra("extra_local_video_path");
        videoView = (VideoView) this.findViewById(R.id.video_player);
        setupListeners();
    }

    private void setupListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ToastUtil.show(getApplicationContext(), "播放视频失败");
                finish();
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (FileUtils.fileExists(videoPath)) {
            videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
            videoView.start();
            // The video is reloaded on every resume, so a saved position of 0 means playing from
            // the start.
            if (savedPosition != 0) {
                videoView.seekTo(savedPosition);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        } else {
            // A clip that was not playing when the activity paused starts again from 0 on the next
            // resume.
            savedPosition = 0;
            videoView.stopPlayback();
        }
    }
}
