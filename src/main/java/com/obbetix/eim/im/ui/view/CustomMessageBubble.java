/*
 * Shows a chat row whose first element is a custom element holding JSON with an event name and a
 * data payload, and acts when the bubble is tapped. bind parses that JSON and, by event, fills the
 * text, a picture, a video or voice icon, a red-packet bubble or a gift line, and stores imageUrl,
 * videoPath and voicePath in fields. onContentClick parses the same element again and uses those
 * stored fields to open the photo viewer, download and play video or voice, launch a story screen,
 * or grab a red packet through ApiRequests. A tap therefore depends on bind having run for the
 * same message first. Parse and data errors are caught and logged rather than thrown.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.activity.UnpackActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZCustomIMMessage;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRedPacketInfo;
import com.obbetix.eim.bean.MZThirdMsg;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.bean.MZWeboCommentMsg;
import com.obbetix.eim.bean.MZWeiboMsg;
import com.obbetix.eim.im.media.AudioPlayer;
import com.obbetix.eim.im.ui.VideoPlayerActivity;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.dialog.RedPacketDialog;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.DownloadManager;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.LoadingDialog;
import com.obbetix.photopicker.PhotoViewActivity;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import java.io.File;
import java.util.ArrayList;

import util.log.Logger;

public class CustomMessageBubble extends ChatRowView {
    private TextView contentText;
    private ImageView contentImage;
    private ImageView videoPlayImage;
    private ImageView voiceImage;
    private ImageView giftImage;
    private View bubbleContent;
    /**
     * Set each time startVoiceAnimation runs so stopVoiceAnimation can stop the same drawable
     * later; null until the first start.
     */
    private AnimationDrawable animation;
    private View redPacketBubble;
    /**
     * These three media fields are written only by setImageUrl, setVideoPath and setVoicePath,
     * which bind calls just for the events that carry such media; the tap handlers read them.
     */
    private String imageUrl;
    private String videoPath;
    private String voicePath;


    public CustomMessageBubble(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
    }


    @Override
    protected void initViews() {
        // bubbleContent and redPacketBubble are looked up inside bubbleView rather than the row
        // itself, and bind null-checks them before resetting their visibility.
        contentText = findViewById(R.id.tv_content);
        contentImage = findViewById(R.id.iv_content);
        voiceImage = findViewById(R.id.iv_voice);
        videoPlayImage = findViewById(R.id.iv_video_play);
        bubbleContent = bubbleView.findViewById(R.id.rl_bubble_content);
        redPacketBubble = bubbleView.findViewById(R.id.rl_bubble_red_packet);
        giftImage = findViewById(R.id.iv_gift);
    }

    @Override
    protected void updateContent() {

    }

    /**
     * Only a message whose first element is Custom reacts; the payload is decoded with the
     * platform default charset and parsed to get the event. Any exception from parsing, casting or
     * a missing field is caught at the end and logged, so a bad payload makes the tap do nothing.
     */
    @Override
    protected void onContentClick(TIMMessage item) {
        TIMElem e = item.getElement(0);
        if (e != null && e.getType().equals(TIMElemType.Custom)) {
            TIMCustomElem customElem = (TIMCustomElem) item.getElement(0);
            String jsonStr = new String(customElem.getData());

            Logger.info("onChatBubbleClick# data:%s", jsonStr);
            try {
                MZCustomIMMessage customIMMessage = JSON.parseObject(jsonStr, MZCustomIMMessage.class);
                String event = customIMMessage.getEvent();

                // A null event makes this String switch throw NullPointerException, which the
                // catch below logs.
                switch (event) {
                    // The four create_ events each parse their own bean from data and open
                    // StoryActivity with a fixed kind string plus the item's name, raw room value
                    // and id.
                    case "create_topic":
                        MZTopic topic = JSON.parseObject(customIMMessage.getData(), MZTopic.class);
                        StoryActivity.launch(getContext(), "topic", topic.getName(), topic.getRoomRaw(), topic.getId());
                        break;
                    case "create_activity":
                        MZActivityEvent activity = JSON.parseObject(customIMMessage.getData(), MZActivityEvent.class);
                        StoryActivity.launch(getContext(), "activity", activity.getName(), activity.getRoomRaw(), activity.getId());
                        break;
                    case "create_vote":
                        MZVote vote = JSON.parseObject(customIMMessage.getData(), MZVote.class);
                        StoryActivity.launch(getContext(), "vote", vote.getName(), vote.getRoomRaw(), vote.getId());
                        break;
                    case "create_program":
                        MZProgram program = JSON.parseObject(customIMMessage.getData(), MZProgram.class);
                        StoryActivity.launch(getContext(), "program", program.getName(), program.getRoomRaw(), program.getId());
                        break;
                    // Red packets parse the data and hand off to openRedPacket, which asks the
                    // server before showing anything.
                    case "create_redpacket":
                        MZRedPacket redPacket = JSON.parseObject(customIMMessage.getData(), MZRedPacket.class);
                        openRedPacket(redPacket);
                        break;
                    // Uses the imageUrl that bind stored from the data string for this event.
                    case "wechat_img":
                        openImage();
                        break;
                    case "weixin_msg":
                        MZThirdMsg msg = JSON.parseObject(customIMMessage.getData(), MZThirdMsg.class);
                        // Only the image, video and voice types act; text and any other type leave
                        // the tap without effect.
                        switch (msg.getMsgType()) {
                            case "text":
                                break;
                            case "image":
                                openImage();
                                break;
                            // Relies on videoPath stored by bind; the helper downloads the video
                            // if needed and then plays it.
                            case "video":
                                playVideo();
                                break;
                            case "voice":
                                playVoice();
                                break;
                        }
                        break;
                    default:
                        Logger.error("onChatBubbleClick# unknown:%s data:%s", customIMMessage.getEvent(), customIMMessage.getData());
                        break;
                }
            } catch (Exception e1) {
                Logger.error("onChatBubbleClick# " + e1);
            }
        }
    }

    /**
     * Opens the viewer on a one-item list at index 0, passing the on-screen rectangle of
     * contentImage as its start bounds.
     */
    private void openImage() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(imageUrl);
        ArrayList<Rect> startBounds = new ArrayList<>();
        Rect rect = new Rect();
        contentImage.getGlobalVisibleRect(rect);
        startBounds.add(rect);
        PhotoViewActivity.start(getContext(), startBounds, urls, 0);
    }

    private void playVoice() {
        // The cached copy is named by the file name taken from voicePath, inside the audio cache
        // subfolder, so a second tap on the same voice plays from disk without downloading.
        File voiceFolder = CacheDirUtils.getCacheSubDir(getContext(), "audio");
        final File audioFile = new File(voiceFolder, FileUtils.getFileName(voicePath));
        if (audioFile.exists()) {
            playAudio(audioFile.getAbsolutePath());
        } else {
            DownloadManager downloadManager = DownloadManager.getInstance(getContext());
            // The listener can be called during the download; only the call with done set starts
            // playback.
            downloadManager.download(voicePath, audioFile, new DownloadManager.ProgressListener() {
                @Override
                public void onProgress(long current, long total, boolean done) {
                    if (done) {
                        playAudio(audioFile.getAbsolutePath());
                    }
                }
            });
        }
    }

    /**
     * Opens the video: it plays the cached copy directly, or shows a loading dialog, downloads
     * into the video cache and then starts the player.
     */
    private void playVideo() {
        // The dialog is built up front but shown only on the download path and dismissed when the
        // listener reports done; back can cancel it, touching outside cannot.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.setMessage("加载中，请稍后...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        File video = CacheDirUtils.getCacheSubDir(getContext(), "video");
        final File videoFile = new File(video, FileUtils.getFileName(videoPath));
        // A cached file with the same name skips the download and goes straight to
        // VideoPlayerActivity with the local path extra.
        if (videoFile.exists()) {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            intent.putExtra("extra_local_video_path", videoFile.getAbsolutePath());
            getContext().startActivity(intent);
        } else {
            loadingDialog.show();
            DownloadManager downloadManager = DownloadManager.getInstance(getContext());
            downloadManager.download(videoPath, videoFile, new DownloadManager.ProgressListener() {
                @Override
                public void onProgress(long current, long total, boolean done) {
                    if (done) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                        intent.putExtra("extra_local_video_path", videoFile.getAbsolutePath());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Stops the shared player before starting, so a clip already playing is halted first; the
     * message id is passed along with the path.
     */
    private void playAudio(String path) {
        AudioPlayer.getInstance(getContext()).stop();
        AudioPlayer.getInstance(getContext()).play(path,
                message.getMsgId(), new AudioPlayer.PlayStateListener() {
                    @Override
                    public void onPlayStateChanged(MediaPlayer player, int playState) {
                        // State 1 starts the icon animation and state 2 stops it; other state
                        // values are ignored.
                        if (playState == 1) {
                            startVoiceAnimation();
                        } else if (playState == 2) {
                            stopVoiceAnimation();
                        }
                    }
                });
    }

    /**
     * Rows are reused, so every optional view is reset first: the text bubble shown, the
     * red-packet bubble hidden, the image, play, voice and gift icons gone and the normal
     * background restored. A payload that is null, fails to parse or has no event returns after
     * this reset and leaves contentText as it was.
     */
    @Override
    public void bind(final TIMMessage msg, int position) {
        super.bind(msg, position);

        if (bubbleContent != null) {
            bubbleContent.setVisibility(View.VISIBLE);
        }
        if (redPacketBubble != null) {
            redPacketBubble.setVisibility(View.GONE);
        }

        contentImage.setVisibility(View.GONE);
        videoPlayImage.setVisibility(View.GONE);
        voiceImage.setVisibility(View.GONE);
        giftImage.setVisibility(View.GONE);
        setBubbleBackground(false);

        TIMCustomElem customElem = (TIMCustomElem) msg.getElement(0);
        if (customElem.getData() != null) {
            String jsonStr = new String(customElem.getData());

            MZCustomIMMessage customMessage;
            try {
                customMessage = JSON.parseObject(jsonStr, MZCustomIMMessage.class);
            } catch (Exception e) {
                Logger.error("setCustomContent# parse fail: %s", e);
                Logger.error("setCustomContent# raw %s", jsonStr);
                return;
            }

            if (customMessage == null || customMessage.getEvent() == null) {
                return;
            }

            // Any exception inside a branch, such as a null field, falls back to showing the raw
            // event name with the underlined styling.
            try {
                // The create_ events pass false to setContentText and so get the underlined
                // styling; the third-party, Weibo and WeChat events pass true and are shown plain
                // black.
                switch (customMessage.getEvent()) {
                    case "create_topic":
                        MZTopic topic = JSON.parseObject(customMessage.getData(), MZTopic.class);
                        setContentText(false, "【话题】" + topic.getName());
                        break;
                    case "create_activity":
                        MZActivityEvent activity = JSON.parseObject(customMessage.getData(), MZActivityEvent.class);
                        setContentText(false, "【活动】" + activity.getName());
                        break;
                    case "create_vote":
                        MZVote vote = JSON.parseObject(customMessage.getData(), MZVote.class);
                        setContentText(false, "【投票】" + vote.getName());
                        break;
                    case "create_program":
                        MZProgram program = JSON.parseObject(customMessage.getData(), MZProgram.class);
                        // Only an avType of pic also shows a picture, resolved to a full URL by
                        // OssUploader; other types show the same text alone.
                        if (program.getAvType().equals("pic")) {
                            setContentText(false, "【主播po】" + program.getName());
                            setImageUrl(OssUploader.getAbsoluteUrl(program.getUrl()));
                        } else {
                            setContentText(false, "【主播po】" + program.getName());
                        }
                        break;
                    case "third_msg":
                        MZThirdMsg thirdMsg = JSON.parseObject(customMessage.getData(), MZThirdMsg.class);
                        // Chooses the prefix by whether getContents is empty, but shows getContent
                        // in both cases.
                        if (TextUtils.isEmpty(thirdMsg.getContents())) {
                            setContentText(true, "【来自微信】" + thirdMsg.getContent());
                        } else {
                            setContentText(true, "【来自微博】" + thirdMsg.getContent());
                        }

                        break;
                    case "weibocomment_msg":
                        MZWeboCommentMsg weboCommentMsg = JSON.parseObject(customMessage.getData(), MZWeboCommentMsg.class);
                        setContentText(true, "【来自微博】" + weboCommentMsg.getContents());
                        break;
                    case "weibo_msg":
                        MZWeiboMsg weiboMsg = JSON.parseObject(customMessage.getData(), MZWeiboMsg.class);
                        // Categories 1, 3 and 4 show text only and 2 adds the first affix path as
                        // a picture; any other category leaves the text untouched.
                        if (weiboMsg.getCategory().equals("1"))
                        {
                            setContentText(true, "【来自微博】" + weiboMsg.getContents());
                        } else if (weiboMsg.getCategory().equals("2")) //图片
                        {
                            // With no affix paths mediaUrl stays null and setImageUrl hides the
                            // image view.
                            String mediaUrl = null;
                            if (weiboMsg.getAffixPaths() != null && weiboMsg.getAffixPaths().size() > 0) {
                                mediaUrl = weiboMsg.getAffixPaths().get(0);
                            }

                            setContentText(true, "【来自微博】" + weiboMsg.getContents());
                            setImageUrl(mediaUrl);
                        } else if (weiboMsg.getCategory().equals("3"))
                        {
                            setContentText(true, "【来自微博】" + weiboMsg.getContents());
                        } else if (weiboMsg.getCategory().equals("4"))
                        {
                            setContentText(true, "【来自微博】" + weiboMsg.getContents());
                        }
                        break;
                    case "wechat_img":
                        setContentText(true, "【来自微信】");
                        // For this event the data string is itself the image URL, not JSON.
                        setImageUrl(customMessage.getData());
                        break;
                    case "weixin_msg":
                        MZThirdMsg weixinMsg = JSON.parseObject(customMessage.getData(), MZThirdMsg.class);
                        switch (weixinMsg.getMsgType()) {
                            case "text":
                                setContentText(true, "【来自微信】 " + weixinMsg.getContent());
                                break;
                            case "image":
                                setContentText(true, "【来自微信】");
                                // An image message prefers mediaPath and falls back to picPath
                                // when that is empty.
                                String mediaPath = weixinMsg.getMediaPath();
                                if (TextUtils.isEmpty(mediaPath)) {
                                    mediaPath = weixinMsg.getPicPath();
                                }
                                setImageUrl(mediaPath);
                                break;
                            case "video":
                                setContentText(true, "【来自微信】");
                                // Video and voice only store the path and show the play or voice
                                // icon; the download happens on tap.
                                setVideoPath(weixinMsg.getMediaPath());
                                break;
                            case "voice":
                                setContentText(true, "【来自微信】");
                                setVoicePath(weixinMsg.getMediaPath());
                                break;

                        }
                        break;
                    case "create_redpacket":
                        // Red packets replace the whole text bubble with the red-packet bubble and
                        // clear bubbleView's background; only the packet name is filled in.
                        bubbleContent.setVisibility(View.GONE);
                        redPacketBubble.setVisibility(View.VISIBLE);
                        TextView textView = redPacketBubble.findViewById(R.id.tv_red_packet_name);
                        MZRedPacket redPacket = JSON.parseObject(customMessage.getData(), MZRedPacket.class);
                        textView.setText(redPacket.getRedpacket().getName());
                        bubbleView.setBackgroundResource(0);
                        break;
                    case "send_gift":
                        // Gift rows show a fixed prefix then the gift name, with the name colored
                        // red, the gift picture beside it and the pink bubble background.
                        MZGift gift = JSON.parseObject(customMessage.getData(), MZGift.class);
                        contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_four));
                        String format = "送出 %s";
                        String title = String.format(format, gift.getName());
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
                        ForegroundColorSpan titleColor = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red));
                        // The span starts after the three-character prefix, so for a gift named
                        // Rose the title has length 7 and characters 3 to 7 turn red;
                        // EXCLUSIVE_INCLUSIVE also extends the color to text later appended at the
                        // end.
                        spannableStringBuilder.setSpan(titleColor, 3, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentText.setText(spannableStringBuilder);
                        setGiftImage(gift.getImage());
                        setBubbleBackground(true);
                        break;
                    default:
                        Logger.error("setCustomContent# unknown:%s data:%s", customMessage.getEvent(), customMessage.getData());
                        // Unknown events show their raw event name so the row displays something
                        // instead of keeping earlier text.
                        setContentText(false, customMessage.getEvent());
                        break;
                }
            } catch (Exception e) {
                setContentText(false, customMessage.getEvent());
                Logger.info("setCustomContent# %s", e);
                Logger.error("setCustomContent# raw %s: %s", customMessage.getEvent(), customMessage.getData());
            }
        }
    }

    /**
     * The gift image is a relative path that OssUploader turns into a full URL before ImageLoader
     * shows it.
     */
    private void setGiftImage(String image) {
        giftImage.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(image), giftImage);
    }

    /**
     * The flag goes straight to setMessageTextColor, where false turns underlining on and true
     * turns it off.
     */
    public void setContentText(boolean showUnderline, String text) {
        setMessageTextColor(showUnderline);
        contentText.setText(text);
    }

    /**
     * An empty or null path hides the play icon, so the icon shows only when a tap has a path to
     * download.
     */
    private void setVideoPath(String path) {
        videoPath = path;
        if (TextUtils.isEmpty(videoPath)) {
            videoPlayImage.setVisibility(GONE);
        } else {
            videoPlayImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Same rule as setVideoPath, applied to the voice icon.
     */
    private void setVoicePath(String path) {
        this.voicePath = path;
        if (TextUtils.isEmpty(voicePath)) {
            voiceImage.setVisibility(GONE);
        } else {
            voiceImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the sent or received drawable by message.isSelf, then swaps in the pink variant of the
     * same side for gifts; it is applied to bubbleContent, not bubbleView.
     */
    private void setBubbleBackground(boolean isGift) {
        int bubbleBackground;
        if (message.isSelf()) {
            bubbleBackground = R.drawable.bg_bubble_me;
        } else {
            bubbleBackground = R.drawable.bg_bubble_ta;
        }

        if (isGift) {
            if (message.isSelf()) {
                bubbleBackground = R.drawable.bg_bubble_pink_me;
            } else {
                bubbleBackground = R.drawable.bg_bubble_pink_ta;
            }
        }
        bubbleContent.setBackgroundResource(bubbleBackground);
    }

    /**
     * Stores the URL even when empty so openImage reads the same value; a non-empty URL is loaded
     * by Glide at a fixed 240 by 320 pixels, unlike the density-scaled size ImageMessageBubble
     * uses.
     */
    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        if (TextUtils.isEmpty(this.imageUrl)) {
            contentImage.setVisibility(GONE);
        } else {
            contentImage.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(imageUrl)
                    .override(240, 320)
                    .into(contentImage);
        }
    }

    @Override
    protected void initLayout() {
        // rowType 14 inflates the received layout and 7 the sent layout; any other value inflates
        // nothing.
        if (rowType == 14) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_custom_received, this);
        } else if (rowType == 7) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_custom_send, this);
        }
    }

    /**
     * false sets the underline bit with OR and uses one fixed color for text and links; true
     * clears only that bit with AND NOT and uses black, leaving the other paint flags intact
     * either way.
     */
    private void setMessageTextColor(Boolean setUnderLine) {
        if (!setUnderLine) {
            contentText.setPaintFlags(contentText.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            contentText.setTextColor(Color.parseColor("#ff0099cc"));
            contentText.setLinkTextColor(Color.parseColor("#ff0099cc"));

        } else {
            contentText.setPaintFlags(contentText.getPaintFlags()
                    & (~Paint.UNDERLINE_TEXT_FLAG));
            contentText.setTextColor(Color.parseColor("#000000"));
            contentText.setLinkTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Starts the voice playing animation.
     */
    private void startVoiceAnimation() {
        if (!message.isSelf()) {
            voiceImage.setImageResource(R.drawable.chat_voice_from_icon);
        } else {
            voiceImage.setImageResource(R.drawable.chat_voice_to_icon);
        }

        // The cast relies on the icon just set being an AnimationDrawable; keeping it lets
        // stopVoiceAnimation stop it later.
        animation = (AnimationDrawable) voiceImage.getDrawable();
        animation.start();
    }

    /**
     * Stops the voice animation and restores the idle voice icon.
     */
    private void stopVoiceAnimation() {
        // The stop state can arrive without a prior start, so the null check avoids calling stop
        // on nothing.
        if (animation != null) {
            animation.stop();
        }

        if (message.isSelf()) {
            voiceImage.setImageResource(R.drawable.btn_chat_voice);
        } else {
            voiceImage.setImageResource(R.drawable.btn_chat_voice);
        }
    }


    /**
     * Shows a loading dialog while ApiRequests.grabRedPacket runs for the packet's room and id;
     * both callbacks dismiss it. The RedPacketDialog is built up front and shown only for the
     * outcomes below.
     */
    private void openRedPacket(final MZRedPacket redPacket) {
        final RedPacketDialog redPacketDialog = new RedPacketDialog(getContext(), redPacket);
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.show();
        MZRedPacket.RedPacket redpacket = redPacket.getRedpacket();
        ApiRequests.grabRedPacket(getContext(), redpacket.getRoom(), redpacket.getId(), new MyCallback<MZRedPacketInfo>() {
            @Override
            public void onSuccess(MZRedPacketInfo redPacketInfo) {
                handleRedPacketInfo(redPacketInfo);
            }

            // A helper on the anonymous callback, not an override: isunpack 0 shows the dialog in
            // unpack mode unless it is already open, 1 opens UnpackActivity with the packet, and
            // any other value just closes the loading dialog.
            public void handleRedPacketInfo(MZRedPacketInfo redPacketInfo) {
                loadingDialog.dismiss();
                if (redPacketInfo.getIsunpack() == 0) {
                    if (!redPacketDialog.isShowing()) {
                        redPacketDialog.showUnpack(true);
                        redPacketDialog.show();
                    }
                } else if (redPacketInfo.getIsunpack() == 1) {
                    UnpackActivity.start(getContext(), redPacket);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // The error string Error.RedPacket.NoPacket opens the dialog with
                // showUnpack(false) unless it is already shown; every other error is shown as a
                // toast, and all errors are logged.
                if (errorMsg.equals("Error.RedPacket.NoPacket") && !redPacketDialog.isShowing()) {
                    redPacketDialog.showUnpack(false);
                    redPacketDialog.show();
                } else {
                    ToastUtil.show(getContext(), errorMsg);
                }
                Logger.error(errorMsg);
            }
        });
    }
}
