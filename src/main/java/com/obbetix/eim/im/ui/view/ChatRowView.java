/*
 * Abstract chat-list row that shows one TIMMessage inside a RecyclerView. The constructor builds
 * the layout through the subclass's initLayout, looks up the shared views, lets the subclass set
 * up its own views and then wires the click listeners. bind stores the message and its adapter
 * position, fills the day header and sender details, then updates the send-status widgets and the
 * subclass's content. Upload progress callbacks write the percentage text. setIsHost reads the
 * sender attributes parsed during bind, so it gives a meaningful result only after bind.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZMessageAttr;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.util.DateUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUploadProgressListener;

import util.log.Logger;

import java.util.Date;
import java.util.List;

public abstract class ChatRowView extends RelativeLayout implements TIMUploadProgressListener {

    /**
     * Null until setChatRowItemClickListener is called; every handler checks it, so events are
     * silently dropped without a listener.
     */
    private ChatRowItemClickListener clickListener = null;

    protected BaseRecyclerAdapter adapter;

    /**
     * Adapter index of the bound message, used to fetch the previous item when deciding whether to
     * show the day header.
     */
    protected int position;

    protected TIMMessage message;

    protected Context context;

    protected Handler mainHandler = null;

    protected int rowType;

    private TextView timestampView;

    private ImageView avatarView;

    private TextView userNameView;


    private TextView locationView;

    //内容所在根view
    protected View bubbleView;
    protected ProgressBar progressBar;

    protected ImageView sentStatusView;
    protected TextView percentageView;
    private TextView ackView;
    private TextView deliveredView;

    private ImageView vipView;
    /**
     * The order is required: initLayout must create the child views before findViews looks them
     * up, and setClickListeners uses bubbleView and avatarView without null checks, so every
     * subclass layout needs rl_bubble and iv_user_avatar. The adapter is cast to
     * BaseRecyclerAdapter, so any other adapter type throws ClassCastException here.
     */
    public ChatRowView(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.context = context;
        this.rowType = rowType;
        this.adapter = (BaseRecyclerAdapter) adapter;
        this.mainHandler = new Handler(Looper.getMainLooper());
        initLayout();
        findViews();
        setClickListeners();
        this.setFocusable(true);
    }


    private void setClickListeners() {
        bubbleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the subclass's own onContentClick runs whether
                // or not a listener is set.
                if (clickListener != null) clickListener.onBubbleClick(message);
                onContentClick(message);
            }
        });
        bubbleView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null)
                    clickListener.onBubbleLongClick(message);
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still follow it.
                return false;
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onAvatarClick(message);
            }
        });
        // The status icon is optional; layouts without iv_msg_sent_status simply get no retry
        // click.
        if (sentStatusView != null) {
            sentStatusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onStatusClick(message);
                }
            });
        }
    }

    private void findViews() {
        this.timestampView = (TextView) findViewById(R.id.tv_timestamp);

        this.avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        this.locationView = (TextView) findViewById(R.id.tv_location);
        this.userNameView = (TextView) findViewById(R.id.tv_user_name);

        this.bubbleView = findViewById(R.id.rl_bubble);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        this.sentStatusView = (ImageView) findViewById(R.id.iv_msg_sent_status);
        this.percentageView = (TextView) findViewById(R.id.percentage);
        this.ackView = (TextView) findViewById(R.id.tv_ack);
        this.deliveredView = (TextView) findViewById(R.id.tv_delivered);
        this.vipView = (ImageView) findViewById(R.id.iv_vip);
        // Called last, so subclasses can rely on the shared views already being resolved.
        initViews();
    }

    protected abstract void onContentClick(TIMMessage message);



    protected abstract void initViews();

    protected abstract void initLayout();

    /**
     * bindTimeAndSender must run before refresh because it sets messageAttr, and the status and
     * content updates read the newly stored message.
     */
    public void bind(TIMMessage message, int position) {
        this.message = message;
        this.position = position;
        bindTimeAndSender();
        refresh();
    }
    /**
     * Sender attributes from the latest bind; null when parsing failed or bind has not run yet.
     */
    private MZMessageAttr messageAttr;
    /**
     * Shows the VIP badge when the sender's id matches a user in the list. The probe object
     * carries only the id, so matching depends on MZUserBase equality; users must not be null.
     */
    public void setIsHost(List<MZUserBase> users){

        if(messageAttr == null){
            vipView.setVisibility(GONE);
            return;
        }
        MZUserBase base = new MZUserBase.Builder().setUserId(messageAttr.getId()).build();
        if(users.contains(base)){
            vipView.setVisibility(VISIBLE);
        }else{
            vipView.setVisibility(GONE);
        }
    }

    private void onSendingStarted() {

    }


    protected void updateSendStatus() {
        // onSendingStarted is an empty hook, so this check has no effect.
        if (message.status() == TIMMessageStatus.Sending) {
            onSendingStarted();
        }
        // Failed sends show the status icon and hide progress; successful ones hide all three
        // widgets; any other status, such as Sending, shows the progress bar and percentage.
        if (message.status() == TIMMessageStatus.SendFail) {
            Logger.error("setupProgressMessageView# message status==fail ");
            if (sentStatusView != null)
                sentStatusView.setVisibility(View.VISIBLE);
            if (percentageView != null)
                percentageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (message.status() == TIMMessageStatus.SendSucc) {
            if (sentStatusView != null)
                sentStatusView.setVisibility(View.GONE);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (percentageView != null)
                percentageView.setVisibility(View.GONE);
        } else {
            if (sentStatusView != null)
                sentStatusView.setVisibility(View.GONE);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            if (percentageView != null) {
                percentageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refresh() {
        updateSendStatus();
        updateContent();
    }

    private void bindTimeAndSender() {
        // Message timestamps are in seconds and are multiplied by 1000 for formatting, e.g. 60
        // becomes 60000 ms.
        if (timestampView != null) {

            if (position == 0) {
                timestampView.setText(DateUtil.formatTimestamp(message.timestamp() * 1000L));
                timestampView.setVisibility(View.VISIBLE);
            }

            // The previous row decides the header: when it is on the same day the header is
            // hidden, otherwise the formatted time is shown. For row 0 the index passed is -1.
            TIMMessage prevMessage = (TIMMessage) adapter.getItem(position - 1);
            if (prevMessage != null && (DateUtil.isSameDay(message.timestamp(), prevMessage.timestamp()))) {
                timestampView.setVisibility(GONE);
            } else {
                timestampView.setText(DateUtil.formatTimestamp(new Date(message.timestamp() * 1000L)));
                timestampView.setVisibility(View.VISIBLE);
            }
        }


        //设置用户信息
        messageAttr = IMManager.getInstance().parseMessageAttr(message);
        // Without parsed attributes, the avatar, name and gender icon keep whatever an earlier
        // bind left in them.
        if (messageAttr == null) return;

        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(messageAttr.getAvatar()), avatarView);
        userNameView.setText(messageAttr.getNickname());

        // Only a case-insensitive "male" selects the male icon; "MALE" gives male, while null,
        // empty, "m" or any other value gives female.
        int genderIconResId = R.drawable.icon_female;
        String gender = messageAttr.getGender();
        if (!TextUtils.isEmpty(gender)) {
            if (!TextUtils.isEmpty(gender) && gender.equalsIgnoreCase("male")) {
                genderIconResId = R.drawable.icon_male;
            } else {
                genderIconResId = R.drawable.icon_female;
            }
        }
        // Relative drawables put the icon after the name for the user's own messages and before it
        // for others, mirroring in right-to-left layouts.
        if (message.isSelf()) {
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, genderIconResId, 0);
        } else {
            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(genderIconResId, 0, 0, 0);
        }

    }

    protected abstract void updateContent();


    public void setChatRowItemClickListener(ChatRowItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Every callback receives the currently bound message, which is null if the row is clicked
     * before bind.
     */
    public interface ChatRowItemClickListener {
        void onStatusClick(TIMMessage message);

        void onBubbleClick(TIMMessage message);

        void onBubbleLongClick(TIMMessage message);

        void onAvatarClick(TIMMessage message);
    }


    /**
     * Upload progress from the SDK only updates the text, e.g. 42 becomes "42%"; whether it is
     * visible is decided by updateSendStatus.
     */
    @Override
    public void onMessagesUpdate(TIMMessage message, int elemIndex, int taskId, int percent) {
        Logger.debug("onMessagesUpdate# %s %d %d %d", message.toString(), elemIndex, taskId, percent);
        if(percentageView!=null)
        percentageView.setText(percent + "%");
    }
}
