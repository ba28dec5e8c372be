/*
 * Builds the chat room header: a top bar with back and more buttons and the room name, a line
 * channel strip, and four content sections, of which setData shows at most one for the current
 * story object. A tap on the header itself shows or hides the top bar and channel strip together,
 * and LayoutHandler's delayed messages hide a shown bar again after five seconds. The room info
 * and the object and story type stored by setData are read later by the more button to open
 * StoryActivity.
 */
package com.obbetix.eim.view.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.log.Logger;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.bean.MZLineInfo;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZOfflineActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.view.LineChannelLayout;
import com.obbetix.eim.view.VersusView;
import com.obbetix.mzlibs.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoomHeaderLayout extends RelativeLayout implements View.OnClickListener {
    private LayoutHandler handler;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView roomName;
    private RelativeLayout topLayout;
    private LineChannelLayout channelLayout;
    private RoomTopicLayout topicLayout;
    private RoomVoteLayout voteLayout;
    private VersusView versusView;
    private RoomImageLayout imageLayout;
    private MZRoomInfo roomInfo;
    /**
     * Last non-null object passed to setData. A null call hides the sections but leaves this field
     * and storyType as they were, so the more button still opens the earlier story.
     */
    private MZObject currentObject;
    /**
     * Set to topic, program, resource, vote or activity in the same branch that picks the visible
     * section. It stays null until setData matches one of those types.
     */
    private String storyType;

    public RoomHeaderLayout(Context context) {
        this(context, null);
    }

    public RoomHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_chat_room_header, this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        roomName = (TextView) findViewById(R.id.tv_room_name);
        channelLayout = (LineChannelLayout) findViewById(R.id.livechannellayout);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        topicLayout = (RoomTopicLayout) findViewById(R.id.room_topic);
        voteLayout = (RoomVoteLayout) findViewById(R.id.room_vote);
        versusView = (VersusView) findViewById(R.id.room_versus);
        imageLayout = (RoomImageLayout) findViewById(R.id.room_image);
        // All four content sections start hidden until setData picks one.
        setSectionVisibility(GONE, GONE, GONE, GONE);
        handler = new LayoutHandler(this);
        setListeners();
        // hide the header automatically after a delay
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Registering the header itself lets a tap on any area without its own click handler reach
        // the default branch of onClick.
        setOnClickListener(this);
    }

    public void setRoomInfo(MZRoomInfo info) {
        this.roomInfo = info;
        roomName.setText(this.roomInfo.getName());
    }
    /**
     * The selected line index is passed on to the channel layout unchanged.
     */
    public void setLineInfo(List<MZLineInfo> list,int lineIndex){
        channelLayout.setData(list,lineIndex);
    }
    public void setLineChangedListener(LineChannelLayout.OnLineClickListener listener) {
        channelLayout.setOnItemClicked(listener);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // getContext is cast to Activity; if the header sits in some other Context, the
                // cast fails, the exception is printed and nothing closes.
                try {
                    ((Activity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_more:
                Logger.debug("enter room profile main topic type: %s", roomInfo.getMainTopicType());
                // StoryActivity opens only when the room has a non-empty main topic type and
                // setData has stored an object; otherwise the tap does nothing beyond the log
                // line.
                if (!StringUtil.isEmpty(roomInfo.getMainTopicType()) && currentObject != null) {
                    Intent intent = new Intent(getContext(), StoryActivity.class);
                    intent.putExtra("extra_room_id", roomInfo.getId());
                    intent.putExtra("extra_story_id", currentObject.getId());
                    intent.putExtra("extra_story_name", currentObject.getName());
                    intent.putExtra("extra_story_type", storyType);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.tv_content:
                toggleHeader();
                break;
            default:
                if (v.equals(this)) {
                    toggleHeader();
                }
                break;
        }
    }


    /**
     * Judges by the top bar alone and flips it and the channel strip together. Hiding sends
     * message 1, which removes any pending message 0, so a scheduled auto-hide cannot reopen the
     * bar. Showing schedules message 0 for 5000 ms later, which calls this method again and hides
     * the bar. Example: a tap at 0 s shows the bar and it hides at 5 s, unless a tap at 2 s hid it
     * first and cancelled the timer.
     */
    private void toggleHeader() {
        if (topLayout.getVisibility() == VISIBLE) {
            topLayout.setVisibility(GONE);
            channelLayout.setVisibility(GONE);
            handler.sendEmptyMessage(1);
        } else {
            topLayout.setVisibility(VISIBLE);
            channelLayout.setVisibility(VISIBLE);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void setData(MZObject object) {
        Logger.debug("setData# %s", object);
        if (object == null) {
            setSectionVisibility(GONE, GONE, GONE, GONE);
            return;
        }
        currentObject = object;
        // The instanceof tests run in order, so an object matching several of these types takes
        // the first branch. An object matching none is still stored in currentObject but changes
        // neither the visible section nor storyType.
        if (object instanceof MZTopic) {
            Logger.debug("setData# topic");
            setSectionVisibility(VISIBLE, GONE, GONE, GONE);
            topicLayout.setData(object);
            storyType = "topic";
        } else if (object instanceof MZProgram) {
            Logger.debug("setData# resource");
            setSectionVisibility(GONE, VISIBLE, GONE, GONE);
            imageLayout.setData(object);
            storyType = "program";
        } else if (object instanceof MZResource) {
            Logger.debug("setData# resource");
            setSectionVisibility(GONE, VISIBLE, GONE, GONE);
            imageLayout.setData(object);
            storyType = "resource";
        } else if (object instanceof MZVote) {
            Logger.debug("setData# vote");
            // Exactly two options go to the versus view and any other count goes to the vote list,
            // which also receives the room id for submitting votes. For example, 2 options show
            // versusView and 3 show voteLayout.
            if(((MZVote)object).getOptions().size()==2) {
                setSectionVisibility(GONE, GONE, VISIBLE, GONE);
                versusView.setData((MZVote) object);
            }else {
                setSectionVisibility(GONE, GONE, GONE, VISIBLE);
                voteLayout.setVoteData(roomInfo.getId(),object);
            }

            storyType = "vote";
        } else if (object instanceof MZOfflineActivityEvent) {
            Logger.debug("setData# offlineEvent");
            setSectionVisibility(GONE, VISIBLE, GONE, GONE);
            imageLayout.setData(object);
            storyType = "activity";
        }
    }

    /**
     * Arguments are visibility constants in the order topic, image, versus, vote.
     */
    private void setSectionVisibility(int topic, int image, int versusVisibility, int vote) {
        topicLayout.setVisibility(topic);
        imageLayout.setVisibility(image);
        versusView.setVisibility(versusVisibility);
        voteLayout.setVisibility(vote);
    }

    // message 0 toggles the header, message 1 cancels a pending toggle
    private static class LayoutHandler extends Handler {
        /**
         * Held weakly so that a delayed message waiting in the queue does not keep the layout
         * alive; if the layout has been collected, message 0 does nothing.
         */
        private final WeakReference<RoomHeaderLayout> layoutRef;

        /**
         * The no-argument Handler constructor binds to the creating thread's Looper, so
         * toggleHeader runs on the thread that built the view.
         */
        LayoutHandler(RoomHeaderLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    RoomHeaderLayout layout = layoutRef.get();
                    if (layout != null) {
                        layout.toggleHeader();
                    }
                    break;
                }
                case 1:
                    this.removeMessages(0);
                    break;
            }
        }
    }
}
