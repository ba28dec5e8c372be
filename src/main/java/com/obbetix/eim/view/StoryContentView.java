/*
 * Shows the body of one story item as a vertical LinearLayout whose children come from an inflated
 * layout. The constructors inflate the layout, look up the child views, and attach the click and
 * web-load listeners. setStory then reveals and fills the views that suit the story's runtime
 * type, and loads a web page when the story has detail. Web load results change which panels are
 * visible and are passed on to an optional OnLoadListener. Clicks open a photo viewer or the
 * reporting screen, or pass the up/down container and the current story to an optional
 * StoryContentClickListener.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.InfoPlayerActivity;
import com.obbetix.eim.activity.ReportingActivity;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.bean.MZStoryObject;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.manager.PlaybackManager;
import com.obbetix.mzlibs.hybrid.MZWebView;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.photopicker.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class StoryContentView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = StoryContentView.class.getSimpleName();
    private StoryVoteView mVoteView;
    private MZWebView mWebView;
    private ImageView playimage;
    private LinearLayout ll_resource;
    /**
     * The story from the most recent setStory call; onClick reads it, so clicks before any
     * setStory see null.
     */
    private MZStoryObject mData;
    /**
     * Optional outside listener; the web view's load callback passes each state on to it after
     * adjusting visibility.
     */
    private OnLoadListener mOnLoadListener;
    private ImageView ivBackground;


    public StoryContentView(Context context) {
        this(context, null);
    }

    public StoryContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs once from the constructor chain; bindListeners and setStory use these fields without
     * null checks, so every lookup here has to find its view.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.story_partial_content, this);
        setOrientation(LinearLayout.VERTICAL);
        mWebView = (MZWebView) findViewById(R.id.webView);
        ll_resource = (LinearLayout)findViewById(R.id.ll_resource);
        playimage = (ImageView)findViewById(R.id.iv_story_content_play);
        ivBackground = (ImageView)findViewById(R.id.iv_story_content_bg);
        mVoteView = (StoryVoteView) findViewById(R.id.story_vote_view);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        ivContent = (ImageView) findViewById(R.id.story_iv_content);
        //点赞与踩
        mTvUp = (TextView) findViewById(R.id.story_content_item_tv_left);
        mTvDown = (TextView) findViewById(R.id.story_content_item_tv_right);
        mTvReport = (TextView) findViewById(R.id.story_tv_report);
        mMusicPlayView = (MusicPlayView)findViewById(R.id.music_play_view);
        topicView = (StoryTopicView) findViewById(R.id.story_topic);
        activity_show_other_item = (LinearLayout) findViewById(R.id.activity_show_other_item);
        mLlUpDown = (LinearLayout) findViewById(R.id.story_content_item_ll);
        story_activity_more_ll = (LinearLayout) findViewById(R.id.story_activity_more_ll);
        bindListeners();
    }

    private MusicPlayView mMusicPlayView;
    private void bindListeners() {
        // Fires with the web view's load state; -1 hides the web view and both event panels, and
        // any other value shows them whatever the story type.
        mWebView.setOnLoadListener(new MZWebView.OnLoadListener() {
            @Override
            public void onLoad(int state) {
                Log.d(TAG, "OnLoad# " + state);
                if(state == -1) {
                    mWebView.setVisibility(GONE);
                    activity_show_other_item.setVisibility(GONE);
                    story_activity_more_ll.setVisibility(GONE);
                } else {
                    mWebView.setVisibility(VISIBLE);
                    activity_show_other_item.setVisibility(VISIBLE);
                    story_activity_more_ll.setVisibility(VISIBLE);
                    // Resets the height to WRAP_CONTENT and asks for a new layout, so the web view
                    // measures to its loaded content.
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mWebView.requestLayout();
                }
                // Runs after the visibility change, for every state including -1.
                if (mOnLoadListener != null) {
                    mOnLoadListener.onLoad(state);
                }

            }
        });
        // The view itself handles these four clicks in onClick, switching on the view id.
        mTvReport.setOnClickListener(this);
        ivContent.setOnClickListener(this);
        mTvUp.setOnClickListener(this);
        mTvDown.setOnClickListener(this);
    }

    private StoryTopicView topicView;

    private LinearLayout story_activity_more_ll;

    private LinearLayout activity_show_other_item;
    private LinearLayout mLlUpDown;
    private TextView mTvDown;
    private TextView mTvUp;

    /**
     * The comment count is read first, so a null story fails before anything else. Only the first
     * matching instanceof branch runs, so a type matching more than one check is handled as the
     * earlier one. Each branch sets needSetWebView from whether getDetail() is non-null and takes
     * the page path from getWebview(). A type matching no branch leaves the web view unloaded.
     */
    public void setStory(MZStoryObject mStoryObject) {
        Log.d(TAG, "setStory# story:" + mStoryObject);
        mTvCommentCount.setText(String.format("评论 %d", mStoryObject.getCommentsCount()));
        mData = mStoryObject;
        boolean needSetWebView = false;
        // Serves only as the picture loop counter in the resource branch.
        int index = 0;
        String webview = "";
        if(mStoryObject instanceof MZVote) {
            mVoteView.setVote((MZVote) mStoryObject);
            mVoteView.setVisibility(VISIBLE);
            needSetWebView = mStoryObject.getDetail() != null;
            webview = mStoryObject.getWebview();
        } else if(mStoryObject instanceof MZActivityEvent){
            MZActivityEvent event = (MZActivityEvent) mStoryObject;
            setRoomShowHotItem(event);
            setActivityEventMoreInfo(event);
            needSetWebView = mStoryObject.getDetail() != null;
            webview = mStoryObject.getWebview();
        } else if(mStoryObject instanceof MZTopic) {
            MZTopic topic = (MZTopic) mStoryObject;
            topicView.setVisibility(VISIBLE);
            topicView.bind(topic, true);
            needSetWebView = topic.getDetail() != null;
            webview = topic.getWebview();

            // Only topics show the up/down row. Its first and second children are read by
            // position, so they must stay TextViews in that order. Selection follows isAlreadyUp
            // and isAlreadyDown, and the text is the bare count, e.g. 12 becomes "12".
            mLlUpDown.setVisibility(VISIBLE);
            TextView upView = (TextView) mLlUpDown.getChildAt(0);
            TextView downView = (TextView) mLlUpDown.getChildAt(1);
            upView.setSelected(topic.isAlreadyUp());
            upView.setText(String.format("%d", topic.getUpUsersCount()));
            downView.setSelected(topic.isAlreadyDown());
            downView.setText(String.format("%d", topic.getDownUsersCount()));
        } else if(mStoryObject instanceof MZProgram) {
            MZProgram program = (MZProgram) mStoryObject;
            needSetWebView = mStoryObject.getDetail() != null;
            webview = mStoryObject.getWebview();
            // equals is called on the returned type, so a null type throws. "pic" shows the image
            // view, "audio" shows the music view and starts it on the absolute URL, and any other
            // value shows neither.
            if(program.getAvType().equals("pic")){
                ivContent.setVisibility(VISIBLE);
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(program.getUrl())
                        ,ivContent);
            }else if(program.getAvType().equals("audio")){
                mMusicPlayView.setVisibility(VISIBLE);
                mMusicPlayView.playUrl(OssUploader.getAbsoluteUrl(program.getUrl()));
            }
        }else if (mStoryObject instanceof MZResource) {
            MZResource resource = (MZResource) mStoryObject;
            needSetWebView = mStoryObject.getDetail() != null;
            // The page comes from the object as for the other types; picture resources set it back
            // to the empty string below.
            webview = mStoryObject.getWebview();
            // The constant-first equals lets a null type skip this branch; only "resource" objects
            // show pictures or video.
            if("resource".equals(resource.getType())){
                if(resource.getAvType().equals("pic")){
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    ll_resource.setVisibility(VISIBLE);
                    // One photo view is inflated and appended per picture URL, loaded by Glide
                    // with a placeholder and no animation; three URLs give three children at
                    // positions 0, 1 and 2.
                    for( index = 0; index < resource.getPicUrls().size(); index++){
                        ImageView photoView = (ImageView) inflater.inflate(R.layout.person_resource_photo, null);
                        Glide.with(getContext())
                                .load(OssUploader.getAbsoluteUrl(resource.getPicUrls().get(index)))
                                .placeholder(R.drawable.group).dontAnimate()
                                .into(photoView);
                        ll_resource.addView(photoView);
                        // A final copy of the loop index, so each click handler keeps the position
                        // of its own picture.
                        final int position = index;
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The full URL list is rebuilt at click time, so the viewer opens
                                // at the tapped position among all pictures, with no source
                                // rectangles.
                                List<String> datas = new ArrayList<String>();
                                for(int j = 0; j < resource.getPicUrls().size(); j++){
                                    datas.add(OssUploader.getAbsoluteUrl(resource.getPicUrls().get(j)));
                                }
                                PhotoViewActivity.start(getContext(),null,(ArrayList<String>) datas,position);
                            }
                        });
                    }
                    webview = "";
                }else if(resource.getAvType().equals("video")){
                    findViewById(R.id.fl_video_story_content).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(resource.getImage())
                            ,ivBackground);
                    // Tapping the video frame releases any player PlaybackManager currently holds,
                    // then opens InfoPlayerActivity with the absolute video URL.
                    findViewById(R.id.fl_video_story_content).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(PlaybackManager.getInstance().getCurrentPlayer()!=null){
                                PlaybackManager.getInstance().getCurrentPlayer().release();
                            }
                            InfoPlayerActivity.start(getContext(),OssUploader.getAbsoluteUrl(resource.getUrl()));
                        }
                    });
                }

            }
        }

        // The page path goes through getAbsoluteUrl before loading; when needSetWebView is false,
        // loadUrl is not called at all.
        if(needSetWebView) {
            String url = OssUploader.getAbsoluteUrl(webview);
            mWebView.loadUrl(url);
        }

    }

    /**
     * Looks the three tags up inside the event row on each call and fills them with the visit
     * count, the formatted end time, and an expired or ongoing label chosen by DateUtil.isExpired
     * on the end date.
     */
    private void setRoomShowHotItem(MZActivityEvent event) {
        TextView room_event_tag_hot = (TextView) activity_show_other_item.findViewById(R.id.room_event_tag_hot);
        TextView room_event_tag_end_time = (TextView) activity_show_other_item.findViewById(R.id.room_event_tag_end_time);
        TextView room_event_tag_is_passed = (TextView) activity_show_other_item.findViewById(R.id.room_event_tag_is_passed);
        room_event_tag_hot.setText(String.format("人气 %d", event.getVisitTimes()));
        room_event_tag_end_time.setText(String.format("截止时间 %s", DateFormatter.format(event.getEnd())));
        room_event_tag_is_passed.setText(DateUtil.isExpired(event.getEnd()) ?"已过期":"进行中");
    }

    public void setActivityEventMoreInfo(MZActivityEvent event){
        // Visits only the even children 0, 2 and 4, so each of those must be a TextView. Odd
        // children are left untouched, and any even index past 4 gets no text or icon.
        for( int i = 0; i < story_activity_more_ll.getChildCount(); i = i + 2){
            TextView itemView = (TextView) story_activity_more_ll.getChildAt(i);
            Drawable drawable = null;
            // Icon width in pixels, chosen per row; the height is fixed at 28 below.
            int width = 30;
            switch (i){
                case 0:
                    drawable = this.getResources().getDrawable(R.drawable.icon_r_date);
                    width = 30;
                    String deadlineText = "";
                    // Deadline row: the end date, a space, the end time, then the "报名截止" suffix.
                    deadlineText += String.format("%s %s", DateFormatter.formatDate(event.getEnd()), DateFormatter.formatTime(event.getEnd()));
                    deadlineText += " 报名截止";
                    itemView.setText(deadlineText);
                    break;
                case 2:
                    // A null address shows as empty text instead of "null".
                    String address =  event.getAddress() == null ? "" : event.getAddress();
                    drawable = this.getResources().getDrawable(R.drawable.icon_r_loc);
                    width = 20;
                    itemView.setText(address);
                    break;
                case 4:
                    String memberText = String.format("已有 %d 人报名 限额 %d 人", event.getMemberCount(), event.getMembersThreshold());
                    SpannableStringBuilder style = new SpannableStringBuilder(memberText);
                    // The grey span runs from fixed character 9 to the end. With a member count of
                    // 5 and a limit of 10, the text is "已有 5 人报名 限额 10 人", and index 9 is 限, so
                    // the limit part is grey. A longer member count shifts the text so that index
                    // 9 falls earlier in it.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),9,memberText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    itemView.setText(style);
                    drawable = this.getResources().getDrawable(R.drawable.icon_r_pop);
                    width = 30;
                    break;
            }
            if(drawable != null){
                // setCompoundDrawables draws nothing without bounds, so they are set here: 30x28
                // for the date and member icons, 20x28 for the location icon.
                drawable.setBounds(0,0,width,28);
                itemView.setCompoundDrawables(drawable,null,null,null);
            }
        }

    }

    /**
     * Stores the listener that receives every web load state; null is allowed and stops
     * forwarding.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    /**
     * Receives the raw state from the web view; -1 is the value this view reacts to by hiding the
     * web and event panels.
     */
    public interface OnLoadListener {
        void onLoad(int state);
    }

    private ImageView ivContent;
    private TextView mTvCommentCount;
    private TextView mTvReport;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.story_iv_content:
                // Only program stories open the viewer from the content image. The single URL and
                // the image's on-screen visible rectangle go in as matching one-item lists, with 0
                // as the start position.
                if(mData instanceof MZProgram){
                    ArrayList<String> photoUrls= new ArrayList<>();
                    photoUrls.add(OssUploader.getAbsoluteUrl(((MZProgram) mData).getUrl()));

                    ArrayList<Rect> photoRects = new ArrayList<>();
                    Rect rect = new Rect();
                    ivContent.getGlobalVisibleRect(rect);
                    photoRects.add(rect);

                    PhotoViewActivity.start(getContext(),photoRects,photoUrls,0);
                }
                break;
            case R.id.story_tv_report:
                // Opens the reporting screen with no extras, so nothing about the current story is
                // passed.
                getContext().startActivity(new Intent(getContext(), ReportingActivity.class));
                break;
            // The left view sends false and the right view true as isUp, together with the up/down
            // container and the current story; without a listener nothing happens.
            case R.id.story_content_item_tv_left:{
                if(contentClickListener != null) {
                    contentClickListener.onClick(mLlUpDown, mData, false);
                }
            }
            break;
            case R.id.story_content_item_tv_right: {
                if(contentClickListener != null) {
                    contentClickListener.onClick(mLlUpDown, mData, true);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Exposes the comment count label so callers can change its text after setStory.
     */
    public TextView getmTvCommentCount() {
        return mTvCommentCount;
    }

    private StoryContentClickListener contentClickListener;

    public void setStoryContentClickListener(StoryContentClickListener storyContentClickListener) {
        this.contentClickListener = storyContentClickListener;
    }

    /**
     * Receives up/down taps with the row container, the story from the last setStory call, and the
     * isUp flag set by onClick.
     */
    public interface StoryContentClickListener{
        void onClick(LinearLayout item, MZStoryObject story, Boolean isUp);
    }
}
