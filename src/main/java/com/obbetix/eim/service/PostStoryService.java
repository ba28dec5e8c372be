/*
 * Publishes a story, either a picture set or a video, in the background. ACTION_POST_NEW_STORY is
 * handled on the IntentService worker thread: it fetches upload credentials, uploads any local
 * files through OssUploader, replaces their paths with the returned URLs, then sends the resource
 * with ApiRequests.uploadResource. Progress and outcome go out as PostEvent start, done or fail
 * events on the default EventBus. A cancel intent is caught in onStart before it is queued and
 * records the story's tag, the MD5 of its JSON. doPostStory checks that tag between steps and
 * stops silently when it finds it.
 */
package com.obbetix.eim.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.bean.MZBaseRes;
import com.obbetix.eim.bean.MZOssSts;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.ImageUtils;
import com.obbetix.mzlibs.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

public class PostStoryService extends IntentService {
    /**
     * Tags of stories cancelled before or during posting. Each entry is consumed by the next
     * removePending check that matches it, so one cancel stops one post.
     */
    private List<String> cancelledTags = new ArrayList<String>();

    public PostStoryService() {
        super("PostStoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null){
            return ;
        }
        // ACTION_CANCEL_POST_STORY never reaches this point, because onStart intercepts it.
        if ("ACTION_POST_NEW_STORY".equals(intent.getAction())) {
            Timber.d("onHandleIntent# new story");
            MZBaseRes res = intent.getParcelableExtra("EXTRA_STORY_OBJ");
            if(res != null){
                doPostStory(res);
            }
        } else if ("ACTION_RESUME_POST_STORY".equals(intent.getAction())) {
            Timber.d("onHandleIntent# resume story");
            resumePost();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Overriding onStart lets a cancel take effect at once instead of waiting in the queue
        // behind the post it targets. Other intents go to super, which queues them for
        // onHandleIntent.
        if (intent != null && intent.getAction().equals("ACTION_CANCEL_POST_STORY")) {
            MZBaseRes res = intent.getParcelableExtra("EXTRA_STORY_OBJ");
            // The tag must be built exactly as in doPostStory, so it only matches when the cancel
            // carries a resource that serializes to the same JSON.
            String tag = Md5Utils.md5(JSON.toJSONString(res));
            cancelledTags.add(tag);
            onPendingCancelled(tag);
        } else {
            super.onStart(intent, startId);
        }
    }

    /**
     * Returns true once per recorded cancel and consumes it; a tag recorded twice needs two checks
     * to clear.
     */
    private boolean removePending(String tag) {
        boolean canceled = false;
        if (cancelledTags.contains(tag)) {
            cancelledTags.remove(tag);
            canceled = true;
        }
        return canceled;
    }

    private void onPendingCancelled(String tag) {
    }

    /**
     * 发朋友圈
     */
    private void doPostStory(MZBaseRes res) {
        Timber.d("doPostStory");
        String tag = Md5Utils.md5(JSON.toJSONString(res));
        if (removePending(tag)) {
            return;
        }
        //获取oss一次性上传秘钥
        String config = ApiRequests.getConfig();
        // With no upload config the post fails.
        if(TextUtils.isEmpty(config)){
            notifyPostFail(tag, res);
            return ;
        }
        // The config JSON is parsed into MZOssSts and given to the shared OssUploader before any
        // upload starts.
        MZOssSts sts = JSON.parseObject(config,MZOssSts.class);
        OssUploader.getInstance().updateCredentials(sts);
        if (removePending(tag)) {
            return;
        }
        // types other than pic and video count as failed
        boolean isUploadDone = false;
        if(res.getAvType().equals("pic")){
            isUploadDone = setupPhotoResource(res);
        }else if(res.getAvType().equals("video")){
            isUploadDone = setupVideoResource(res);
        }
        if(!isUploadDone){
            //分享失败
            notifyPostFail(tag, res);
            return ;
        }
        if (removePending(tag)) {
            return;
        }
        // By now the setup methods have replaced the resource's local paths with remote URLs.
        String resp = ApiRequests.uploadResource(
                getApplication(),
                UserSession.getInstance(getApplicationContext()).getUserId(), res);
        Timber.d("doPostStory# resp:%s", resp);
        //检查服务器返回状态, 发送通知
        try {
            // A response that parses to null, or throws while parsing, counts as a failure. The
            // success event is posted only if no cancel arrived during the server call.
            MZBaseRes pubRes = JSON.parseObject(resp,MZBaseRes.class);
            if(pubRes != null) {
                if(!removePending(tag)){
                    EventBus.getDefault().post(new PostEvent(PostEvent.PostEventType.BT_POST_PHOTO_DONE,pubRes));
                    onPendingCancelled(tag);
                }
            } else {
                notifyPostFail(tag,res);
            }
        } catch (Exception e) {
            Timber.d("doPostStory# resp:%s", resp);
            notifyPostFail(tag,res);
        }
    }

    /**
     * 上传视频
     */
    private boolean setupVideoResource(MZBaseRes res) {
        // Uploads the cover image, after compressing it into the photo cache, and then the video,
        // each only when its path is local. Each upload gets at most two tries, and a failure of
        // either returns false. Remote paths are left as they are and count as success, and the
        // start event is posted only when the cover is local.
        boolean uploadSuccess = true;
        if (isLocalPath(res.getImage())) {
            String imageFileName = FileUtils.getFileName(res.getImage());
            File cacheDir = CacheDirUtils.getCacheDir(getApplicationContext(), "photo");
            File cacheFile = new File(cacheDir, imageFileName);
            String cachePath = cacheFile.getAbsolutePath();
            Timber.d("setupVideoResource# cache file: %s", cachePath);

            ImageUtils.compressImage(res.getImage(), cachePath, 70);
            // The image path is switched to the compressed copy before the start event, so
            // listeners see the cached file.
            res.setImage(cachePath);
            //通知开始上传图片
            EventBus.getDefault().post(new PostEvent(PostEvent.PostEventType.BT_POST_PHOTO_START,res));
            //上传图片
            String url = OssUploader.getInstance().upload(OssUploader.UploadType.USER_PIC, cachePath);
            if (url == null) {
                //重试
                Timber.d("setupVideoResource# pic retry");
                url = OssUploader.getInstance().upload(OssUploader.UploadType.USER_PIC, cachePath);
            }
            if (url == null) {
                //上传失败
                Timber.d("setupVideoResource# fail");
                return false;
            }
            res.setImage(url);
        }
        //上传视频
        if(isLocalPath(res.getUrl())){
            String url = OssUploader.getInstance().upload(OssUploader.UploadType.USER_VIDEO, res.getUrl());
            if (url == null) {
                Timber.d("setupVideoResource# video retry");
                url = OssUploader.getInstance().upload(OssUploader.UploadType.USER_VIDEO, res.getUrl());
            }
            if (url == null) {
                //上传失败
                Timber.d("setupVideoResource# video fail");
                return false;
            }
            res.setUrl(url);
        }
        return uploadSuccess;
    }

    /**
     * 上传图片
     */
    private boolean setupPhotoResource(MZBaseRes res) {
        boolean uploadSuccess = true;
        List<String> picUrls = new ArrayList<>();
        File cacheDir =  CacheDirUtils.getCacheDir(getApplicationContext(), "photo");
        for(String url : res.getPicUrls()){
            String imageFileName = FileUtils.getFileName(url);
            File cacheFile = new File(cacheDir, imageFileName);
            String cachePath = cacheFile.getAbsolutePath();
            Timber.d("setupPhotoResource# cache file: %s", cachePath);

            if(url.startsWith("file://")){
                cachePath = url.replace("file://","");

            }else {
                ImageUtils.compressImage(url, cachePath, 70);
            }
            picUrls.add(cachePath);
        }
        // The list is refilled in place rather than replaced, so the resource keeps the same list
        // object.
        res.getPicUrls().clear();
        res.getPicUrls().addAll(picUrls);

        //通知开始上传图片
        EventBus.getDefault().post(new PostEvent(PostEvent.PostEventType.BT_POST_PHOTO_START,res));

        // Entries that are not local paths after the first pass are kept unchanged.
        for (int i = 0; i < res.getPicUrls().size(); i++) {
            String url = res.getPicUrls().get(i);
            //如果有本地url则上传
            if (isLocalPath(url)) {
                String uploadedUrl = OssUploader.getInstance().upload(OssUploader.UploadType.USER_PIC, url);
                if (uploadedUrl == null) {
                    //重试
                    Timber.d("upload retry");
                    uploadedUrl = OssUploader.getInstance().upload(OssUploader.UploadType.USER_PIC, url);
                }
                if (uploadedUrl == null) {
                    //失败
                    Timber.d("upload fail break");
                    uploadSuccess = false;
                    break;
                }
                //replace new url
                res.getPicUrls().set(i, uploadedUrl);
            }
        }
        return uploadSuccess;
    }

    private boolean isLocalPath(String url) {
        Timber.d("isLocalPath# path: %s", url);
        if (!TextUtils.isEmpty(url) && (url.startsWith("file://") || url.startsWith("/"))) {
            return true;
        }
        return false;
    }

    private void notifyPostFail(String tag, MZBaseRes res) {
        // The failure event carries the resource, which may already hold some uploaded URLs in
        // place of local paths.
        EventBus.getDefault().post(new PostEvent(PostEvent.PostEventType.BT_POST_PHOTO_FAIL,res));
    }

    private void resumePost() {
        Timber.d("resumePostTask# ");
    }

}
