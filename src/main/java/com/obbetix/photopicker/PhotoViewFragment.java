/*
 * Shows one image in a zoomable view and hands taps and the enlarge or shrink animations to the
 * hosting screen. onCreate reads the image address and the starting rectangle from the arguments,
 * and onCreateView depends on them when it inflates the view, starts the Glide load and installs
 * the tap listener. A tap is forwarded by casting the host to PhotoViewActivity, so the fragment
 * assumes that host. transformIn and transformOut both use the same starting rectangle and need
 * the view, so they must come after onCreateView.
 */
package com.obbetix.photopicker;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.example.mzninegridview.widget.SmoothPhotoView;
import com.obbetix.photopicker.util.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @description 显示单张图片的fragment
 */

public class PhotoViewFragment extends Fragment {

    // 显示图片的PhotoView
    private SmoothPhotoView photoView;
    // 图片的Url
    private String photoUrl;
    // 放大启动图片时用，起始大小与位置
    private Rect startBounds;
    // fragment所依附的activity
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the tap listener can reach the host later without asking the fragment again.
        activity = getActivity();

        photoView = (SmoothPhotoView) inflater.inflate(R.layout.fragment_photo_view, container, false);
        // Must follow the inflate, because loadPhoto's custom target draws into photoView.
        loadPhoto();

        // 最小放大倍数
        photoView.setMinimumScale(0.5f);
        // 设置点击监听
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {

                ((PhotoViewActivity) activity).onPhotoTap();
            }
        });

        return photoView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The arguments must hold the image address under "extra_photo_url". A missing start
        // rectangle leaves startBounds null, and that null is passed to both transform calls.
        Bundle arg = getArguments();
        photoUrl = arg.getString("extra_photo_url");
        startBounds = arg.getParcelable("extra_photo_start_Bounds");
    }

    private void loadPhoto() {

        // 在图片地址前加上file://
        String loadUrl = photoUrl;
        if (!photoUrl.startsWith("file") && !photoUrl.startsWith("drawable")
                && !photoUrl.startsWith("http")) {
            loadUrl = "file://" + photoUrl;
        }

        // Glide.with(this) ties the request to this fragment's lifecycle. dontAnimate lets
        // setResource put the final drawable straight into the zoomable view.
        Glide.with(this)
                .load(loadUrl)
                .dontAnimate()
                .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(photoView) {

                    @Override
                    // 加载成功，显示图片
                    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {

                        photoView.setImageDrawable(resource);
                    }

                    @Override
                    // 加载失败，显示提示信息
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        super.onLoadFailed(e, errorDrawable);
                        // Uses getActivity() and getString at failure time, rather than the field
                        // stored in onCreateView.
                        ToastUtils.showToast(getActivity(), getString(R.string.load_error));
                    }
                });
    }

    /**
     * 调用{@linkplain SmoothPhotoView#transformIn}
     *
     * @param listener 回调接口
     */
    public void transformIn(SmoothPhotoView.onTransformListener listener) {

        // The same startBounds drives both directions, so shrinking ends at the rectangle where
        // enlarging began.
        photoView.transformIn(startBounds, listener);
    }

    /**
     * 调用{@linkplain SmoothPhotoView#transformOut}
     *
     * @param listener 回调接口
     */
    public void transformOut(SmoothPhotoView.onTransformListener listener) {

        photoView.transformOut(startBounds, listener);
    }
}
