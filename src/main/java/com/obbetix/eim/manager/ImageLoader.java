/*
 * Keeps one shared loader that shows a remote image in an ImageView through Glide. It uses the
 * context given to setContext, or the application context when none has been set.
 */
package com.obbetix.eim.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.common.MuzhiApplication;

import util.log.Logger;

public class ImageLoader {

    private static ImageLoader instance;
    private Context context;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * An empty url or a null view is ignored without logging; animation is turned off so the image
     * appears directly.
     */
    public void displayImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            if (context == null) {
                Logger.error("displayImage# context is null");
                // The fallback is stored, so later calls reuse the application context until
                // setContext replaces it.
                context = MuzhiApplication.getInstance().getApplicationContext();
            }
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .into(imageView);
        }
    }
}
