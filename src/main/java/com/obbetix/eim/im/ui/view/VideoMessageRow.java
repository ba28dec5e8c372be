/*
 * Chat row for video messages; both bind and onContentClick treat element 0 of the message as a
 * TIMVideoElem. bind shows the snapshot thumbnail, reusing a cached file whose length matches the
 * reported size and otherwise downloading it. A tap maps the video type to a file extension and
 * builds a cache path from the video's uuid. If a file of the matching size is already there, the
 * tap opens VideoPlayerActivity right away; otherwise it downloads the video first and opens the
 * player only on success. A LoadingDialog covers the wait and is dismissed on either outcome.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.im.ui.VideoPlayerActivity;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.view.LoadingDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMMessage;
import com.tencent.TIMSnapshot;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;

import java.io.File;

import timber.log.Timber;

public class VideoMessageRow extends ChatRowView {
    private ImageView contentImage;

    public VideoMessageRow(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
    }

    @Override
    protected void updateContent() {

    }

    @Override
    protected void onContentClick(TIMMessage message) {

        // Reads the row's message field and not the parameter; the cast requires element 0 to be a
        // video element.
        TIMVideoElem videoElem = (TIMVideoElem) this.message.getElement(0);
        final LoadingDialog dialog = new LoadingDialog(getContext(), null);
        dialog.setMessage("加载中，请稍后...").show();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can be closed with Back but not by touching outside it.
        dialog.setCancelable(true);

        final TIMVideo video = videoElem.getVideoInfo();
        String suffix = null;
        // Maps the reported video type to a file extension; a type not listed here is logged and
        // the tap goes no further.
        if (video.getType().equals("THREE_GPP")) {
            suffix = ".3gp";
        } else if (video.getType().equals("MOV")) {
            suffix = ".mov";
        } else if (video.getType().equals("mp4")) {
            suffix = ".mp4";
        } else {
            Timber.e("error format:%s", video.getType());
            return;
        }

        // The path depends only on the uuid and the extension, so the same video maps to the same
        // file on the next tap and can be found in the cache.
        final String path = CacheDirUtils.getCacheSubDir(getContext(), "video")
                + video.getUuid() + suffix;
        File file = new File(path);

        // The size check treats a partial or stale file as missing, so it is downloaded again.
        if (file.exists() && file.length() == video.getSize()) {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            intent.putExtra("extra_local_video_path", path);
            getContext().startActivity(intent);
            dialog.dismiss();

        } else {
            Timber.d("onContentBubbleClicked# begin to download video");
            // The download writes to path. onSuccess opens the player with that path, while
            // onError only closes the dialog, so nothing plays.
            video.getVideo(path, new TIMCallBack() {
                @Override
                public void onError(final int code, final String desc) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess() {
                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                    intent.putExtra("extra_local_video_path", path);
                    getContext().startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void bind(TIMMessage message, int position) {
        super.bind(message, position);
        final TIMVideoElem videoElem = (TIMVideoElem) this.message.getElement(0);
        // With no element, no thumbnail is loaded and contentImage keeps its previous image.
        if (videoElem == null) {
            return;
        }
        final TIMSnapshot thumb = videoElem.getSnapshotInfo();
        // Thumbnails are cached under the photo subdirectory as uuid.jpg.
        final File thumbFile = new File(CacheDirUtils.getCacheSubDir(getContext(), "photo"), thumb.getUuid() + ".jpg");

        if (thumbFile.exists() && thumbFile.length() == thumb.getSize()) {
            Glide.with(getContext()).load(thumbFile.getAbsolutePath()).into(contentImage);
        } else {
            Timber.d("setMessage# begin to download thumbFile");
            thumb.getImage(thumbFile.getAbsolutePath(), new TIMCallBack() {
                @Override
                public void onError(final int code, final String desc) {
                    Timber.e("getThumbPic failed. code: %d, desc:%s", code, desc);
                    // Shows a generic video icon when the thumbnail cannot be downloaded.
                    contentImage.setImageResource(R.drawable.ic_videocam);
                }

                @Override
                public void onSuccess() {
                    // The application context ties this Glide request to the application's
                    // lifecycle rather than to the row's context.
                    Glide.with(getContext().getApplicationContext())
                            .load(thumbFile.getAbsolutePath())
                            .into(contentImage);
                }
            });
        }
    }

    @Override
    protected void initLayout() {
        // rowType 10 inflates the received layout and rowType 3 the sent layout; other values
        // inflate nothing.
        if (rowType == 10) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_row_video_received, this);

        } else if (rowType == 3) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_row_video_send, this);
        }
    }

    @Override
    protected void initViews() {
        this.contentImage = (ImageView) findViewById(R.id.iv_content);
    }
}
