/*
 * Shows one user row with avatar, nickname, VIP and growth-level badges, account id and a follow
 * button, and lets that button follow or unfollow the user. setUserInfo fills every part of the
 * row from the given user, picking badge images from icon arrays loaded once at construction. A
 * follow tap disables the button and sends a request; on success it updates the user's flag,
 * redraws the button and, when a position was set, posts an EventBus event with that position and
 * the new state. Any other tap on the row goes to the caller's ItemClickListener.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.event.PostEventHolder;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.MZFocusView;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;

import de.greenrobot.event.EventBus;

/**
 * 用户行的可重用控件
 */

public class UserItemView extends RelativeLayout implements View.OnClickListener {

    private MZUserBaseInfo userInfo;

    private CircleImageView avatarView;
    private TextView nicknameView;
    private ImageView levelView;
    private ImageView vipView;
    private MZFocusView focusView;
    private TextView accountIdView;

    /**
     * Drawable ids read from the LvIconIds and VipIconIds arrays; an entry with no resource is
     * stored as -1.
     */
    private int[] growthLvIcons;
    private int[] vipIcons;

    /**
     * -1 means no list position was given, and then no follow event is posted.
     */
    private int position = -1;

    public UserItemView(Context context) {
        this(context, null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are found before bindListeners, which needs focusView.
        initViews(context);
        loadIconIds();
        bindListeners();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_user, this, true);
        avatarView = (CircleImageView) findViewById(R.id.item_user_avatar);
        nicknameView = (TextView) findViewById(R.id.item_user_nickname);
        levelView = (ImageView) findViewById(R.id.item_user_lv);
        vipView = (ImageView) findViewById(R.id.item_user_vip);
        focusView = (MZFocusView) findViewById(R.id.item_user_focus_tv);
        accountIdView = (TextView) findViewById(R.id.item_user_account_id);
    }

    /**
     * Copies the ids into plain arrays so they stay usable after the TypedArrays are recycled
     * below, as TypedArray requires once reading is done.
     */
    private void loadIconIds() {
        Resources resources = getResources();
        TypedArray lvIconIds = resources.obtainTypedArray(R.array.LvIconIds);
        TypedArray vipIconIds = resources.obtainTypedArray(R.array.VipIconIds);
        growthLvIcons = new int[lvIconIds.length()];
        vipIcons = new int[vipIconIds.length()];
        for (int i = 0; i < growthLvIcons.length; i++) {
            growthLvIcons[i] = lvIconIds.getResourceId(i, -1);
        }
        for (int i = 0; i < vipIcons.length; i++) {
            vipIcons[i] = vipIconIds.getResourceId(i, -1);
        }
        lvIconIds.recycle();
        vipIconIds.recycle();
    }

    private void bindListeners() {
        this.setOnClickListener(this);
        focusView.setOnClickListener(this);
    }

    public void setUserInfo(MZUserBaseInfo userInfo) {
        this.userInfo = userInfo;

        // Set first so the follow button matches the new user before the rest of the row is
        // filled.
        updateFollowState();

        // Without an avatar the view is cleared, so a reused row shows no earlier user's.
        String avatar = OssUploader.getAbsoluteUrl(this.userInfo.getAvatar());
        if (!StringUtil.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, avatarView);
        } else {
            Glide.clear(avatarView);
        }

        nicknameView.setText(this.userInfo.getNickname());

        // A VIP of 0 or below hides the badge. Higher levels index the icons from 1, clamped to
        // the last: with 5 icons, VIP 2 shows index 1 and VIP 7 shows index 4.
        if (this.userInfo.getVip() <= 0) {
            vipView.setVisibility(GONE);
        } else {
            vipView.setVisibility(VISIBLE);
            int vip = this.userInfo.getVip() >= vipIcons.length ? vipIcons.length : this.userInfo.getVip();
            vipView.setImageResource(vipIcons[vip - 1]);
        }

        // Growth level indexes from 0, clamped to the last icon: with 10 icons, level 3 shows
        // index 3 and level 12 shows index 9.
        int level = this.userInfo.getGrowthLv() >= growthLvIcons.length ? growthLvIcons.length - 1 : this.userInfo.getGrowthLv();
        levelView.setImageResource(growthLvIcons[level]);
        // For example, account id 123 is shown as "ID:  123".
        accountIdView.setText(String.format("ID:  %s", this.userInfo.getAccountid()));
    }

    /**
     * Hides the button when the row shows the signed-in user; otherwise it shows the unfollow icon
     * for an already followed user and the follow icon for others.
     */
    private void updateFollowState() {
        // 不能关注自己
        if (UserSession.getInstance(getContext()).getUserId().equals(userInfo.getId())) {
            focusView.setVisibility(GONE);
        } else {
            focusView.setVisibility(VISIBLE);
            int imageResource = userInfo.getAlreadyFollowed() ? R.drawable.icon_disattention : R.drawable.icon_attention;
            focusView.setFocusImage(imageResource);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_user_focus_tv:
                // The button stays disabled until the request answers, so repeated taps cannot
                // send overlapping requests; both callbacks enable it again.
                focusView.setEnabled(false);
                if (userInfo.getAlreadyFollowed()) {
                    unfollow();
                } else {
                    follow();
                }
                break;
            default:
                // 点击事件交给外层调用者处理
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
                break;
        }
    }

    private void unfollow() {
        // The user and position tapped, kept for the answer in case the row is bound again before
        // it comes.
        final MZUserBaseInfo user = userInfo;
        final int userPosition = position;
        ApiRequests.unfollowUser(this, UserSession.getInstance(getContext()).getUserId(),
                userInfo.getId(), new MyCallback<MZUserBaseInfo>() {
                    @Override
                    public void onSuccess(MZUserBaseInfo object) {
                        // Updates the flag on the user captured at tap time, then redraws the
                        // button.
                        user.setAlreadyFollowed(false);
                        updateFollowState();
                        // Posted only when the row was given a position, so listeners can update
                        // the item at that index.
                        if (userPosition != -1) {
                            postFollowEvent(userPosition, false);
                        }
                        ToastUtil.show(getContext(), "移除关注成功");
                        focusView.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtil.show(getContext(), "移除关注失败");
                        focusView.setEnabled(true);
                    }
                });
    }

    /**
     * Works like unfollow, but on success sets the captured user's flag to followed.
     */
    private void follow() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        final MZUserBaseInfo user = userInfo;
        final int userPosition = position;
        ApiRequests.followUser(getContext(), userId,
                userInfo.getId(), new MyCallback<MZUserBaseInfo>() {
                    @Override
                    public void onSuccess(MZUserBaseInfo object) {
                        user.setAlreadyFollowed(true);
                        updateFollowState();
                        if (userPosition != -1) {
                            postFollowEvent(userPosition, true);
                        }
                        ToastUtil.show(getContext(), "添加关注成功");
                        focusView.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtil.show(getContext(), "添加关注失败");
                        focusView.setEnabled(true);
                    }
                });
    }

    /**
     * Subscribers on the default EventBus receive the row position and whether the user is now
     * followed.
     */
    private void postFollowEvent(int position, boolean followed) {
        EventBus.getDefault().post(new PostEventHolder.PostResult(position, followed));
    }

    public int getPosition() {
        return position;
    }

    /**
     * Callers set this to the row's index in their list so that follow events carry that index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives taps on the row itself; the follow button is handled inside this view.
     */
    public interface ItemClickListener {
        void onClick(View view);
    }
}
