/*
 * Shows an image message as a sized thumbnail and opens the full image when tapped. bind picks the
 * first Thumb entry from the element's image list, loads it from a cache file named by its uuid,
 * or fetches the bytes through the SDK, writes them and loads them only if the row still shows the
 * same message. onContentClick does the same for the first Original entry and starts
 * PhotoViewActivity with the file URL and the thumbnail's screen bounds. The display size comes
 * from the static imageWidth and imageHeight.
 */
package com.obbetix.eim.im.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.photopicker.PhotoViewActivity;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.util.ArrayList;

import util.log.Logger;

@SuppressLint("ViewConstructor")
public class ImageMessageBubble extends ChatRowView {
    /**
     * Static and so shared by every instance; each constructor call overwrites the 240 by 320
     * defaults with 120 by 160 dp converted to pixels.
     */
    public static int imageWidth = 240;
    public static int imageHeight = 320;
    private static String TAG = ImageMessageBubble.class.getSimpleName();
    private ImageView imageView;

    public ImageMessageBubble(Activity context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
        imageWidth = DensityUtil.dip2px(getContext(), 120);
        imageHeight = DensityUtil.dip2px(getContext(), 160);
    }


    @Override
    protected void initViews() {
        imageView = findViewById(R.id.iv_content);
    }

    @Override
    protected void updateContent() {
    }

    @Override
    protected void onContentClick(TIMMessage item) {
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        final ArrayList<String> urls = new ArrayList<>();

        for (TIMImage timImage : elem.getImageList()) {
            Log.d(TAG, "image type: " + timImage.getType() + " image size " + timImage.getSize() + " image height " + timImage.getHeight() + " image width " + timImage.getWidth());
            if (timImage.getType() == TIMImageType.Original) {             // 下载原图
                // The cache file is keyed by the image uuid in the photo cache folder, the same
                // naming scheme bind uses for thumbnails.
                String cachePath = CacheDirUtils.getCacheSubDir(getContext(), "photo").getAbsolutePath() + timImage.getUuid() + ".jpg";
                final File file = new File(cachePath);
                final String path = cachePath;
                // The length check treats a partial or different file as missing and fetches it
                // again.
                if (file.exists() && file.length() == timImage.getSize()) {
                    urls.add("file://" + file.getAbsolutePath());
                    final ArrayList<Rect> startBounds = new ArrayList<>();
                    Rect rect = new Rect();
                    imageView.getGlobalVisibleRect(rect);
                    startBounds.add(rect);
                    PhotoViewActivity.start(getContext(), startBounds, urls, 0);
                } else {
                    Logger.info("onContentBubbleClicked# begin to download image");
                    // On error only a log line is written and no viewer opens; on success the
                    // bytes are saved first so the next tap uses the cache.
                    timImage.getImage(new TIMValueCallBack<byte[]>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "getOriginPic failed. code: " + code + " error Message: " + desc);
                        }

                        @Override
                        public void onSuccess(byte[] imgData) {
                            Log.d(TAG, "getOriginPic success. data size: " + imgData.length);
                            FileUtils.writeBytes(path, imgData);
                            urls.add("file://" + file.getAbsolutePath());
                            final ArrayList<Rect> startBounds = new ArrayList<>();
                            Rect rect = new Rect();
                            imageView.getGlobalVisibleRect(rect);
                            startBounds.add(rect);
                            PhotoViewActivity.start(getContext(), startBounds, urls, 0);
                        }
                    });
                }
                // Stops after the first Original entry.
                break;
            }
        }
    }

    @Override
    public void bind(final TIMMessage msg, int position) {
        super.bind(msg, position);
        TIMImageElem timImageElem = (TIMImageElem) msg.getElement(0);

        // With no image list on the element, its local path is shown instead.
        if (timImageElem.getImageList().size() == 0) {
            Glide.with(getContext()).load(timImageElem.getPath()).placeholder(R.drawable.ic_launcher).override(imageWidth, imageHeight).into(imageView);
        }

        for (TIMImage timImage : timImageElem.getImageList()) {
            Log.d(TAG, "image type: " + timImage.getType() + " image size: " + timImage.getSize() + " image height: " + timImage.getHeight() + " image width: " + timImage.getWidth());
            if (timImage.getType() == TIMImageType.Thumb) {
                // A thumbnail found on disk loads from the file; otherwise its bytes are fetched
                // and written to this path.
                String path = CacheDirUtils.getCacheSubDir(getContext(), "photo").getAbsolutePath() + timImage.getUuid() + ".jpg";
                File file = new File(path);
                if (file.exists()) {
                    Glide.with(getContext()).load(path).override(imageWidth, imageHeight).placeholder(R.drawable.ic_launcher).into(imageView);
                } else {
                    final String thumbPath = path;
                    timImage.getImage(new TIMValueCallBack<byte[]>() {

                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "getThumbPic failed. code: " + code + " error Message: " + desc);
                            // A row recycled meanwhile for another message keeps its image.
                            if (message == msg) {
                                imageView.setImageResource(R.drawable.ic_launcher);
                            }
                        }

                        @Override
                        public void onSuccess(byte[] imgData) {
                            // The file is written even when the row has moved on, so the next bind
                            // of this message finds it cached.
                            FileUtils.writeBytes(thumbPath, imgData);
                            if (message == msg) {
                                Glide.with(getContext()).load(thumbPath).override(imageWidth, imageHeight).placeholder(R.drawable.ic_launcher).into(imageView);
                            }
                        }
                    });
                }
                // Only the first Thumb entry is used.
                break;
            }
        }
    }

    @Override
    protected void initLayout() {
        // rowType 9 inflates the received layout and 2 the sent one; any other value inflates
        // nothing.
        if (rowType == 9) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_image_received, this);
        } else if (rowType == 2) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_image_send, this);
        }
    }
}
