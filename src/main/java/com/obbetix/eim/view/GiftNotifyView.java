/*
 * Displays one gift notification row: the sender's avatar and name, the gift's name and cover, and
 * a count label. The row starts INVISIBLE. bindGift fills it, and playShowAnimation makes it
 * visible, slides it in from the left and grows the count, then hides it again and calls the
 * listener. The parent layout reads the visibility as the slot's busy or idle state, so the row
 * stays VISIBLE for the whole animation.
 */
package com.obbetix.eim.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.log.Logger;
import com.obbetix.eim.R;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.view.CircleImageView;

public class GiftNotifyView extends LinearLayout {
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView giftNameView;
    private ImageView giftCoverView;
    private TextView giftCountView;
    private OnAnimDoneListener animDoneListener;
    /**
     * Read once at construction. The slide starts this far to the left of the row's resting place,
     * so a row no wider than the screen begins out of sight.
     */
    private int screenWidth;

    public GiftNotifyView(Context context) {
        this(context, null);
    }

    public GiftNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        screenWidth = DensityUtil.getScreenWidth(getContext());
        setVisibility(INVISIBLE);// 默认是隐藏的
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_gift_notify_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        avatarView = (CircleImageView) findViewById(R.id.civ_user_avatar);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        giftNameView = (TextView) findViewById(R.id.tv_gift_name);
        giftCoverView = (ImageView) findViewById(R.id.iv_gift_cover);
        giftCountView = (TextView) findViewById(R.id.tv_gift_cnt);
    }

    public void bindGift(String avatar, String user, String giftCover, String gift) {
        userNameView.setText(user);
        giftNameView.setText(gift);
        // The avatar and cover are passed through OssUploader.getAbsoluteUrl before loading.
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(avatar), avatarView);
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(giftCover), giftCoverView);
        // The count label is always X1, because one row shows one gift.
        giftCountView.setText("X1");
    }

    /**
     * Must be set before any animation ends, since onAnimationEnd calls the listener without a
     * null check.
     */
    public void setOnAnimDone(OnAnimDoneListener animDone) {
        this.animDoneListener = animDone;
    }

    /**
     * 播放展示动画，展示结束后由父控件处理队列
     */
    public void playShowAnimation() {
        Logger.debug("animateShow");
        setVisibility(VISIBLE);
        // 进入动画：父容器从左侧滑入，之后礼物数量变大
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(giftCountView, "scaleX", 0, 3);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(giftCountView, "scaleY", 0, 3);
        final ObjectAnimator translationX = ObjectAnimator.ofFloat(this, "translationX", -screenWidth, 0);
        animatorSet.play(scaleX).with(scaleY).after(translationX);
        // setDuration on the set applies to each child animation. The slide takes 2000 ms, then
        // the count scales from 0 to 3 over another 2000 ms, about 4 s in all.
        animatorSet.setDuration(2000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaches this listener from the set before the row is reset.
                animatorSet.removeAllListeners();
                translationX.setDuration(0);
                // Running the slide backward with zero duration moves the row back off-screen to
                // -screenWidth.
                translationX.reverse();
                // Hiding the row marks the slot idle before the listener runs, so the parent can
                // reuse it at once.
                setVisibility(INVISIBLE);
                animDoneListener.onAnimationDone();
            }
        });
        animatorSet.start();
    }

    public interface OnAnimDoneListener {
        void onAnimationDone();
    }
}
