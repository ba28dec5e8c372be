/*
 * Header row showing a story's author: avatar, nickname, an anchor tag, the creation time and a
 * follow button. setStory decodes the author from the story's raw owner JSON and keeps it in
 * owner. The follow button's click reads owner to choose between a follow and an unfollow request,
 * then flips the stored flag and the icon when the request succeeds. Until setStory has decoded an
 * author, taps on the follow button do nothing.
 */
package com.obbetix.eim.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZStoryObject;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.ToastUtil;

import java.text.SimpleDateFormat;

public class StoryOwnerView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = StoryOwnerView.class.getSimpleName();

    private TextView nicknameView, timeView, tagView;
    private ImageView avatarView;
    private MZFocusView followView;

    /**
     * Author decoded by the last successful setStory. It holds the followed flag that the click
     * handler reads, and that flag is updated in place after each successful follow or unfollow.
     */
    private MZUserBaseInfo owner;

    public StoryOwnerView(Context context) {
        this(context, null);
    }

    public StoryOwnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryOwnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.story_partial_owner, this);
        setBackgroundColor(getResources().getColor(R.color.white_four));
        tagView = (TextView) findViewById(R.id.tv_tag);
        avatarView = (ImageView) findViewById(R.id.iv_cover);
        nicknameView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_create_time);
        followView = (MZFocusView) findViewById(R.id.story_owner_follow);
    }

    private void initListeners() {
        followView.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    public void setStory(final MZStoryObject story) {
        MZUserBaseInfo author = null;
        // A parse exception is only logged, leaving author null. With a null author nothing below
        // runs, so the view keeps what it showed before and owner still refers to the previous
        // author.
        try {
            author = JSON.parseObject(story.getOwnerRaw(), MZUserBaseInfo.class);
        } catch (final Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        if(author != null){
            owner = author;
            // Shown or hidden for each author, so a reused view matches the current one.
            tagView.setVisibility(owner.getAnchor() ? View.VISIBLE : View.GONE);
            // The stored avatar value is turned into a full URL before the image loader fetches
            // it.
            String logoUrl = OssUploader.getAbsoluteUrl(author.getAvatar());
            ImageLoader.getInstance().displayImage(logoUrl, avatarView);
            nicknameView.setText(author.getNickname());

            // Hides the follow button on the current user's own stories and shows it on others'.
            followView.setVisibility(UserSession.getInstance(getContext()).getUserId().equals(author.getId()) ? GONE : VISIBLE);

            // A followed author gets the disattention image and an unfollowed one gets the
            // attention image; the click handler swaps between the same two images on success.
            int focusImg = author.getAlreadyFollowed() ? R.drawable.icon_w_disattention : R.drawable.icon_w_attention;
            followView.setFocusImage(focusImg);
            // The raw creation time is parsed to a timestamp and shown to the minute in a
            // year-month-day hour:minute pattern.
            long time = DateUtil.parseTime(story.getCreatedAt());
            timeView.setText(DateUtil.formatTime(time, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        }
    }

    @Override
    public void onClick(View v) {
        if(owner != null){
            // Disabled until the request answers, so repeated taps cannot send overlapping follow
            // or unfollow calls; every callback in both branches enables it again.
            followView.setEnabled(false);
            String currentUserId = UserSession.getInstance(getContext()).getUserId();
            // The stored flag, not the icon, decides which request is sent, which is why each
            // success callback updates owner as well as the image.
            if (owner.getAlreadyFollowed()) {
                ApiRequests.unfollowUser(getContext(), currentUserId, owner.getId(),
                        new MyCallback<MZUserBaseInfo>() {
                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                // Failure toasts show only the numeric error code, not the
                                // server's message, and leave the flag and the icon unchanged.
                                ToastUtil.show(getContext(), "取消关注失败:" + errCode);
                                followView.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(MZUserBaseInfo response) {
                                ToastUtil.show(getContext(), "取消关注成功");
                                followView.setFocusImage(R.drawable.icon_w_attention);
                                owner.setAlreadyFollowed(false);
                                followView.setEnabled(true);
                            }
                        });
            } else {
                ApiRequests.followUser(getContext(), currentUserId, owner.getId(),
                        new MyCallback<MZUserBaseInfo>() {
                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                ToastUtil.show(getContext(), "添加关注失败:" + errCode);
                                followView.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(MZUserBaseInfo response) {
                                ToastUtil.show(getContext(), "添加关注成功");
                                followView.setFocusImage(R.drawable.icon_w_disattention);
                                owner.setAlreadyFollowed(true);
                                followView.setEnabled(true);
                            }
                        });
            }
        }

    }
}
