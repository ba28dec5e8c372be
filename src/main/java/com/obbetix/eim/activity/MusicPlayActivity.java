/*
 * Audio playback screen. It shows the title and cover from the intent extras at once, but creates
 * the player view only after PlaybackActivity reports the playback service as connected. The cover
 * and audio paths from the extras are turned into absolute URLs with OssUploader.getAbsoluteUrl
 * before use.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbetix.eim.R;
import com.obbetix.eim.common.PlaybackActivity;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.eim.view.MusicPlayView;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * 音频播放页: 封面和播放控制, 声音由 PlaybackService 播放
 */
public class MusicPlayActivity extends PlaybackActivity {

    /**
     * roomId 和 id 用不到, 只按封面、名字和地址播放
     */
    public static void start(Context context, String roomId, String id, String image, String name, String url) {
        // Only the image, name and url extras are read later, by onCreate and onConnected.
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.putExtra("extra_image", image);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    /**
     * Null until the service first connects; onConnected uses this null check to decide whether to
     * build the player.
     */
    private MusicPlayView musicPlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);

        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.music_play_header);
        header.setTitle(getIntent().getStringExtra("extra_name"));
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cover loads independently of the service, so it can appear before playback starts.
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(getIntent().getStringExtra("extra_image")),
                (ImageView) findViewById(R.id.music_play_iv_cover));
    }

    /**
     * MusicPlayView 创建时就取 PlaybackManager 里的 service, 所以连上 service 后才创建它并开始播放, 只播一次
     */
    @Override
    public void onConnected(PlaybackService service) {
        // The base class handles the connection first, before the player view is built.
        super.onConnected(service);
        if (musicPlayView == null) {
            musicPlayView = new MusicPlayView(this);
            ((FrameLayout) findViewById(R.id.music_play_container)).addView(musicPlayView);
            // The view is added to the container before playUrl, so it is already in the layout
            // when playback begins.
            musicPlayView.playUrl(OssUploader.getAbsoluteUrl(getIntent().getStringExtra("extra_url")));
        }
    }
}
