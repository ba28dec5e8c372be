/*
 * Post screen for new content. The static starters put text plus either photo paths or a video
 * path, duration and thumbnail into the intent. onCreate copies these into one MZBaseRes and shows
 * either a photo grid or a video cover. publish stores the typed text on that object and hands it
 * to PostStoryService. Any av type other than "pic" is treated as video. The activity finishes
 * right after starting the service, so the upload result is never seen on this screen.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZBaseRes;
import com.obbetix.eim.im.ui.VideoPlayerActivity;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.service.PostStoryService;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;

import util.log.Logger;

/**
 * 发布动态: 输入文字, 预览图片或视频, 发布后交给 PostStoryService 在后台上传,
 * 进度通过 PostEvent 通知动态列表.
 */
public class PostPhotoActivity extends BaseActivity {

    /**发布图片*/
    public static void startPhotoPost(Context context, String text, ArrayList<String> photoPaths) {
        Intent intent = new Intent(context, PostPhotoActivity.class);
        intent.putExtra("extra_text", text);
        // The av type string picks the branch in onCreate; "pic" selects the photo grid.
        intent.putExtra("extra_av_type", "pic");
        intent.putStringArrayListExtra("extra_photo_paths", photoPaths);
        context.startActivity(intent);
    }

    /**发布视频*/
    public static void startVideoPost(Context context, String text, String videoPath, long durationMs, String thumbPath) {
        Intent intent = new Intent(context, PostPhotoActivity.class);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_av_type", "video");
        intent.putExtra("extra_video_path", videoPath);
        // Stored as a long and read back with getLongExtra, which gives 0 when the extra is
        // absent.
        intent.putExtra("extra_video_dur", durationMs);
        intent.putExtra("extra_thumb_path", thumbPath);
        context.startActivity(intent);
    }

    /**文字*/
    private EditText contentInput;

    /**图片或视频*/
    private MZBaseRes res = new MZBaseRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_photo);

        Intent intent = getIntent();
        res.setAvType(intent.getStringExtra("extra_av_type"));
        // Only "pic" reads photo paths. Any other value, including a missing type, which is null
        // here, reads the video extras instead.
        if ("pic".equals(res.getAvType())) {
            ArrayList<String> photoPaths = intent.getStringArrayListExtra("extra_photo_paths");
            // A null list adds nothing, so the grid shows no photos.
            if (photoPaths != null) {
                res.getPicUrls().addAll(photoPaths);
            }
        } else {
            res.setUrl(intent.getStringExtra("extra_video_path"));
            res.setDuration(intent.getLongExtra("extra_video_dur", 0));
            res.setImage(intent.getStringExtra("extra_thumb_path"));
        }
        Logger.debug("onCreate# type:%s photos:%d video:%s", res.getAvType(), res.getPicUrls().size(), res.getUrl());

        initHeader();
        contentInput = (EditText) findViewById(R.id.et_post_content);
        contentInput.setText(intent.getStringExtra("extra_text"));
        // Uses the same type test as above, so the preview shown matches the data that was filled
        // in.
        if ("pic".equals(res.getAvType())) {
            showPhotos();
        } else {
            showVideo();
        }
    }

    private void initHeader() {
        HeaderLayoutNew headerLayout = (HeaderLayoutNew) findViewById(R.id.post_photo_header);
        headerLayout.setTitle("发布动态");
        headerLayout.setRightText("发布");
        headerLayout.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerLayout.setOnRightTextClickListener(new HeaderLayoutNew.OnRightTextClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void showPhotos() {
        RecyclerView photoList = (RecyclerView) findViewById(R.id.rv_post_photos);
        photoList.setVisibility(View.VISIBLE);
        // Three photos per row; each cell loads its local path through ImageLoader.
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        photoList.setAdapter(new BaseRecyclerAdapter<String>(getContext(), res.getPicUrls(), R.layout.item_photo_post) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, String path, int position) {
                ImageLoader.getInstance().displayImage(path, (ImageView) holder.findView(R.id.iv_photo));
            }
        });
    }

    private void showVideo() {
        findViewById(R.id.fl_post_video).setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(res.getImage(), (ImageView) findViewById(R.id.iv_post_video_cover));
        // Tapping the cover plays the local file in VideoPlayerActivity before anything is posted.
        findViewById(R.id.fl_post_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("extra_local_video_path", res.getUrl());
                startActivity(intent);
            }
        });
    }

    /**发布: 后台上传, 结果由 PostEvent 通知*/
    private void publish() {
        // The text is read only when publishing and is stored as the resource name, so edits made
        // up to the tap are included.
        res.setName(contentInput.getText().toString());
        Intent intent = new Intent(getContext(), PostStoryService.class);
        intent.setAction("ACTION_POST_NEW_STORY");
        // The whole MZBaseRes goes as a single extra; putExtra with an object needs it to be
        // Serializable or Parcelable.
        intent.putExtra("EXTRA_STORY_OBJ", res);
        startService(intent);
        // The keyboard is dismissed and the screen closed without waiting for the upload.
        hideKeyboard();
        finish();
    }
}
