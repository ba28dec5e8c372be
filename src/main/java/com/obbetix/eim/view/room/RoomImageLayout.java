/*
 * Shows one image and a caption for a story object. The caption is always the object's name, and
 * the picture is chosen by the object's type and, for programs and resources, by whether the av
 * type is pic. Each chosen path goes through OssUploader.getAbsoluteUrl before ImageLoader puts it
 * in contentImage.
 */
package com.obbetix.eim.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.log.Logger;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZOfflineActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;

public class RoomImageLayout extends RelativeLayout {

    private ImageView contentImage;
    private TextView descView;

    public RoomImageLayout(Context context) {
        this(context, null);
    }

    public RoomImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_image, this);
        contentImage = (ImageView) findViewById(R.id.iv_content);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    public void setData(MZObject object) {
        Logger.debug("setData# %s", object);
        // Any other MZObject type only updates the caption; the image view keeps whatever it last
        // displayed.
        descView.setText(object.getName());
        if (object instanceof MZOfflineActivityEvent) {
            Logger.debug("setData# offline activity");
            MZOfflineActivityEvent event = (MZOfflineActivityEvent) object;
            ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(event.getImage()), contentImage);
        } else if (object instanceof MZProgram) {
            Logger.debug("setData# program");
            MZProgram program = (MZProgram) object;
            // A pic program shows its url itself; any other av type shows its image field instead.
            if (program.getAvType().equals("pic")) {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(program.getUrl()), contentImage);
            } else {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(program.getImage()), contentImage);
            }
        } else if (object instanceof MZResource) {
            Logger.debug("setData# resource");
            MZResource resource = (MZResource) object;
            // A resource uses the first entry of picUrls when its av type is pic and the list is
            // non-empty. A pic resource with a null or empty list falls back to getImage, as any
            // other av type does.
            if (resource.getAvType().equals("pic") && resource.getPicUrls()!=null && resource.getPicUrls().size()>0) {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(resource.getPicUrls().get(0)), contentImage);
            } else {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(resource.getImage()), contentImage);
            }
        }
    }
}
