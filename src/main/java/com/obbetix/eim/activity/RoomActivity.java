/*
 * Runs a live room screen. On create it joins the room three ways: an IM group, an MQTT chat-room
 * subscription and a REST join. The REST answer supplies the room info that fills the headers, the
 * chat tab and the list of playback lines. setCurrentLine chooses the line held in currentLine,
 * and playCurrentSource plays it as video in the player view or as audio through the inherited
 * playback service. Lines change on user picks and on MQTT notices, which also drive the
 * main-topic header, a timed host panel, gift and heart animations, a tab badge and a 20-second
 * red packet icon. Full-screen state lives in window flags and the requested orientation; back
 * presses unwind landscape, then full screen, then the screen, and onDestroy leaves every channel
 * initRoom joined.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.bean.MZGiftNotify;
import com.obbetix.eim.bean.MZLineInfo;
import com.obbetix.eim.bean.MZNotifyWrapper;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZOfflineActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRedPacketInfo;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUserTag;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.common.PlaybackActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.fragment.ChatFragment;
import com.obbetix.eim.fragment.NewsFragment;
import com.obbetix.eim.manager.ApiClient;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.eim.view.DotBadgeTextView;
import com.obbetix.eim.view.GiftDialogBuilder;
import com.obbetix.eim.view.GiftNotifyLayout;
import com.obbetix.eim.view.GiftRecyclerView;
import com.obbetix.eim.view.LineChannelLayout;
import com.obbetix.eim.view.PlayControlLayout;
import com.obbetix.eim.view.RoomPageTransformer;
import com.obbetix.eim.view.dialog.RedPacketDialog;
import com.obbetix.eim.view.player.AliPlayerView;
import com.obbetix.eim.view.room.RoomHeaderLayout;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.AdvancedPagerSlidingTabStrip;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.DanmakuWrapperView;
import com.obbetix.mzlibs.view.LoadingDialog;
import com.obbetix.mzlibs.view.PeriscopeLayout;
import com.obbetix.mzlibs.view.ListDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the profile and follow images, the MQTT message listener for
 * its own room subscription, and the line-pick listener for both the room header and the play
 * control.
 */
public class RoomActivity extends PlaybackActivity
        implements View.OnClickListener, MqttManager.MessageListener, LineChannelLayout.OnLineClickListener {

    private AliPlayerView player;
    private PlayControlLayout playControl;
    private DanmakuWrapperView danmakuView;
    private RoomHeaderLayout roomHeader;
    private CircleImageView profileImage;
    private ImageView followImage;
    private ImageView redPacketImage;
    private TextView redPacketCounter;
    private AdvancedPagerSlidingTabStrip roomTabs;
    private RoomPagerAdapter pagerAdapter;
    private RoomHeaderLayout hostPoHeader;
    /**
     * Hides hostPoHeader when a delayed message arrives; it is built in findViews right after
     * hostPoHeader is looked up.
     */
    private LayoutHideHandler hideHandler;

    private PeriscopeLayout periscopeLayout;
    private GiftNotifyLayout giftNotifyLayout;

    /**
     * Null until the join answer arrives, and most actions check for that first. A
     * playsource_change or mainstream_setted refetch replaces it whole, while maintopic messages
     * patch its topic fields in place.
     */
    private MZRoomInfo roomInfo;
    private String conversationId;
    /**
     * The line being played. It is null until setCurrentLine first picks one, and it is kept when
     * a refreshed line list is empty.
     */
    private MZLineInfo currentLine;
    /**
     * Reused across join answers: it is cleared and refilled, so tag names never pile up.
     */
    private List<String> userTagNames = new ArrayList<>();
    private String roomId;

    /**
     * The last packet announced by create_redpacket; the icon click does nothing while this is
     * null.
     */
    private MZRedPacket redPacket;
    /**
     * At most one timer is live, because each new packet cancels the old timer before starting its
     * own.
     */
    private RedPacketCountDownTimer redPacketTimer;

    private RedPacketDialog redPacketDialog;


    /**
     * Extras use plain string keys. readIntentExtras reads the room id and conversation id back
     * under the same keys, and the pager fragments get them under those keys too, so a key renamed
     * here must be renamed there.
     */
    public static void start(Context context, String roomId, String conversationId, String nickName) {
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_nick_name", nickName);
        intent.putExtra("im_conversation_Id", conversationId);
        intent.putExtra("im_chatType", 2);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(tag, "onConfigurationChanged# " + newConfig);
        // Landscape swaps the force-not-fullscreen flag for the fullscreen flag and portrait does
        // the reverse; clearing one before setting the other keeps both from being set at once.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        playControl.setFullScreen(ClickUtils.isFullScreen(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate# ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        // Zero for both animation resources turns off the window transition for this start.
        overridePendingTransition(0, 0);
        // Extras must be read before initRoom, because the IM join, the MQTT subscription and the
        // fragment arguments all use roomId and conversationId.
        readIntentExtras();
        initRoom();
    }

    private void readIntentExtras() {
        roomId = getIntent().getStringExtra("extra_room_id");
        conversationId = getIntent().getStringExtra("im_conversation_Id");
    }

    public void initRoom() {
        // Views are looked up and the pager is built before any join starts, since the join
        // callback writes to those views and reads pagerAdapter.
        findViews();
        setupListeners();
        // The guard matters because registering the same subscriber twice with greenrobot EventBus
        // throws, and initRoom is public.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // 加入IM房间
        IMManager.getInstance().joinGroup(conversationId, null);
        playControl.setupIm(conversationId);
        // 加入MQTT
        MqttManager.getInstance().subscribeAsync(MqttManager.RoomType.CHAT_ROOM, roomId, this);
        // 加入IMS房间
        ApiRequests.joinChatRoom(this, UserSession.getInstance(getContext()).getUserId(), roomId,
                new MyCallback<MZRoomInfo>() {
                    @Override
                    public void onSuccess(MZRoomInfo roomInfo) {
                        Timber.d("enterChatRoom# success");
                        playControl.setup(roomInfo);
                        // The field is set before setCurrentLine and loadMainTopic run, because
                        // both read the field, not the callback parameter that shadows it.
                        RoomActivity.this.roomInfo = roomInfo;
                        roomHeader.setRoomInfo(roomInfo);
                        hostPoHeader.setRoomInfo(roomInfo);
                        // On the first answer currentLine is still null, so index -1 selects the
                        // first line and returns true, and playback starts. A missing or empty
                        // line list returns false and nothing plays.
                        if (setCurrentLine(-1)) {
                            playCurrentSource();
                        }
                        loadMainTopic();

                        ImageLoader.getInstance().displayImage(
                                OssUploader.getAbsoluteUrl(RoomActivity.this.roomInfo.getCoverImage()),
                                profileImage);
                        // The follow image shows only while the room is not followed; the follow
                        // callbacks and onActivityResult keep it in step with the cached flag.
                        followImage.setVisibility(RoomActivity.this.roomInfo.isAlreadyFollowed() ? View.GONE : View.VISIBLE);

                        // Item 0 is always the ChatFragment; getItem and instantiateItem cache it,
                        // so the same instance the pager shows is configured here, also when the
                        // pager took it back from the saved state.
                        if (pagerAdapter != null) {
                            ChatFragment chatFragment =
                                    (ChatFragment) pagerAdapter.getItem(0);
                            // Tags are replaced only when the answer carries a list; a null list
                            // leaves the chat fragment's earlier tags as they were.
                            if (roomInfo.getUserTags() != null) {
                                userTagNames.clear();
                                for (MZUserTag userTag : roomInfo.getUserTags()) {
                                    userTagNames.add(userTag.getName());
                                }
                                chatFragment.setUserTags(userTagNames);
                            }
                            chatFragment.setDirtyWordsRegStr(roomInfo.getDirtyWordsRegStr());
                            chatFragment.setHosts(roomInfo.getHostList());
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Back first undoes a requested landscape, then an active full screen, and only then
        // leaves the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            boolean fullScreen = ClickUtils.isFullScreen(this);
            if (fullScreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // Restores the 1.777778 ratio (16 divided by 9) that the in-page player uses
                // outside full screen.
                player.setAspectRatio(1.777778F);
                playControl.setFullScreen(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is sampled before dispatch, so the keyboard logic runs only when an EditText was
        // focused as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            if (w != null) {
                w.getLocationOnScreen(scrcoords);
            }
            float x = 0;
            if (w != null) {
                // Converts the raw screen point into the focused view's parent coordinates, so it
                // can be compared with getLeft and getRight. Example: a view at screen x 100 with
                // left 20, touched at raw x 50, gives x = 50 + 20 - 100 = -30, which lies left of
                // 20, so the touch counts as outside.
                x = ev.getRawX() + w.getLeft() - scrcoords[0];
            }
            float y = 0;
            if (w != null) {
                y = ev.getRawY() + w.getTop() - scrcoords[1];
            }
            // Only a finger lift outside the focused view hides the keyboard; touches inside it,
            // and down or move events, leave the keyboard open.
            if (w != null && ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        // The normal dispatch result is returned unchanged, so hiding the keyboard never consumes
        // the touch.
        return ret;
    }


    private void setupListeners() {
        playControl.setOnItemListener(new PlayControlLayout.OnItemListener() {
            @Override
            public void onItemClick(int id) {
                // Repeated fast taps are dropped before any action runs.
                if (ClickUtils.isFastClick()) return;
                // Ids other than 1, 2, 4, 5 and 6 are ignored.
                switch (id) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        showRoomMenu();
                        break;
                    case 4:
                        toggleFollow();
                        break;
                    case 5:
                        // switchOrientation reads the key of currentLine, so it must not run
                        // before a line has been chosen.
                        if (currentLine != null) {
                            switchOrientation();
                        }
                        break;
                    case 6:
                        final int screenOri = getRequestedOrientation();
                        // The first argument is 1 when landscape was requested and 2 otherwise.
                        new GiftDialogBuilder(getContext(), screenOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                ? 1 : 2)
                                .setDismissOnClick(false)
                                .setRoomId(roomId)
                                .setOnItemClickListener(new GiftRecyclerView.OnGiftClickListener() {
                                    @Override
                                    public void onClick(View v, MZGift gift) {
                                        // A gift click is only logged here.
                                        Timber.d("onGiftItemClicked# gift:%s", gift);
                                    }
                                }).build().show();
                        break;
                }
            }
        });
        followImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        roomHeader.setLineChangedListener(this);
        playControl.setLineChangedListener(this);
        findViewById(R.id.civ_heart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart animates at once. The like request goes out with no callback, and only
                // when roomId is set.
                periscopeLayout.addHeart();
                if (roomId != null) {
                    ApiRequests.likeRoom(getContext(), roomId, null);
                }
            }
        });
        redPacketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                // showRedPacketDialog reads redPacket without its own null check, so this guard is
                // its precondition.
                if (redPacket == null)
                    return;
                showRedPacketDialog();
            }
        });
    }

    private void switchOrientation() {
        // Keys containing mobile, in any letter case, are handled with window flags and the
        // video's own shape; any other key only flips the requested orientation.
        if (currentLine.getKey().toLowerCase().contains("mobile")) {
            if (!ClickUtils.isFullScreen(this)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // A landscape-shaped video (width larger than height) also rotates the screen to
                // landscape. A portrait-shaped video stays upright, gets ratio 0.0 and the control
                // bar is told the new state.
                if (player.getVideoWidth() > player.getVideoHeight()) { // 横屏播放视频
                    player.setAspectRatio(1.777778F);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else { // 竖屏播放视频
                    player.setAspectRatio(0.0F);
                    playControl.setFullScreen(ClickUtils.isFullScreen(this));
                }
            } else {
                // Leaving full screen restores the 1.777778 ratio and the non-fullscreen flags,
                // and rotates back to portrait only for a landscape-shaped video.
                player.setAspectRatio(1.777778F);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (player.getVideoWidth() > player.getVideoHeight()) { // 横屏播放视频
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else { // 竖屏播放视频
                    playControl.setFullScreen(ClickUtils.isFullScreen(this));
                }
            }
        } else {
            // Flips between landscape and portrait; the window flags then follow in
            // onConfigurationChanged when the change is delivered there.
            setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void showRoomMenu() {
        // The menu needs roomInfo for the follow label, so before the join answer it only logs.
        if (roomInfo == null) {
            Log.e(tag, "mRoomInfo is null !");
        } else {
            // The label of item 1 follows the current follow state, so that one slot either
            // follows or unfollows through toggleFollow.
            new ListDialogBuilder(getContext())
                    .setItems(new String[]{
                            "\u76f4\u64ad\u95f4\u8be6\u60c5",
                            roomInfo.isAlreadyFollowed() ? "\u53d6\u6d88\u5173\u6ce8" : "\u5173\u6ce8\u76f4\u64ad\u95f4",
                            "\u4e3e\u62a5\u76f4\u64ad\u95f4"})
                    .setCancelable(true)
                    .setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onClick(View v, int position) {
                            switch (position) {
                                case 0: // 直播间详情
                                    Intent intent = new Intent(getContext(), RoomProfileActivity.class);
                                    intent.putExtra("exra_roomid", roomId);
                                    // Request code 1 is the same one the profile image uses, so
                                    // onActivityResult handles both starts alike.
                                    startActivityForResult(intent, 1);
                                    break;
                                case 1: // 关注直播间
                                    toggleFollow();
                                    break;
                                case 2: // 举报直播间
                                    getContext().startActivity(new Intent(getContext(), ReportingActivity.class));
                                    break;
                                case 3:
                                    showToast("TODO");
                                    break;
                            }
                        }
                    }).build().show();
        }
    }

    private void loadMainTopic() {
        // Without room info or a main topic type nothing is fetched, and the header keeps whatever
        // it showed.
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.getMainTopicType())) {
            Timber.d("loadTopStory: type: %s", roomInfo.getMainTopicType());
            // Each known type fetches its object by the main topic id and hands it to the header,
            // which changes only when a request succeeds.
            switch (roomInfo.getMainTopicType()) {
                case "topic":
                    ApiRequests.getTopic(getContext(), roomId, roomInfo.getMainTopicID(), new MyCallback<MZTopic>() {
                        @Override
                        public void onSuccess(MZTopic topic) {
                            roomHeader.setData(topic);
                        }
                    });
                    break;
                case "vote":
                    ApiRequests.getVote(getContext(), roomId, roomInfo.getMainTopicID(), new MyCallback<MZVote>() {
                        @Override
                        public void onSuccess(MZVote vote) {
                            roomHeader.setData(vote);
                        }
                    });
                    break;
                case "activity":
                    ApiRequests.getOfflineActivity(getContext(), roomId, roomInfo.getMainTopicID(),
                            new MyCallback<MZOfflineActivityEvent>() {
                                @Override
                                public void onSuccess(MZOfflineActivityEvent event) {
                                    roomHeader.setData(event);
                                }
                            });
                    break;
                case "program":
                    ApiRequests.getProgram(getContext(), roomId, roomInfo.getMainTopicID(), new MyCallback<MZProgram>() {
                        @Override
                        public void onSuccess(MZProgram program) {
                            roomHeader.setData(program);
                        }
                    });
                    break;
                case "resource":
                    // Unlike the other types, the resource request is made without the room id.
                    ApiRequests.getResource(getContext(), roomInfo.getMainTopicID(), new MyCallback<MZResource>() {
                        @Override
                        public void onSuccess(MZResource resource) {
                            roomHeader.setData(resource);
                        }
                    });
                    break;
                default:
                    // An unknown type clears the header's topic data.
                    roomHeader.setData(null);
                    break;
            }
        }
    }

    private void findViews() {
        player = (AliPlayerView) findViewById(R.id.infoplayerview);
        playControl = (PlayControlLayout) findViewById(R.id.playcontrollayout);
        danmakuView = (DanmakuWrapperView) findViewById(R.id.sv_danmaku);
        // Tapping the danmaku layer brings back a hidden play control.
        danmakuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playControl.getVisibility() != View.VISIBLE) {
                    playControl.setVisibility(View.VISIBLE);
                }
            }
        });
        roomHeader = (RoomHeaderLayout) findViewById(R.id.room_header);
        // The adapter is created here, before any join, so the join callback always finds
        // pagerAdapter set.
        setupViewPager();
        profileImage = (CircleImageView) findViewById(R.id.iv_room_profile);
        followImage = (ImageView) findViewById(R.id.iv_room_follow);
        redPacketImage = (ImageView) findViewById(R.id.img_red_packet_come);
        redPacketCounter = (TextView) findViewById(R.id.img_red_packet_come_counter);
        hostPoHeader = (RoomHeaderLayout) findViewById(R.id.host_po);
        // This must follow the lookup of hostPoHeader, because the handler holds that view.
        hideHandler = new LayoutHideHandler(hostPoHeader);
        // On the first call roomInfo is still null, so both headers get a placeholder built from
        // roomId alone until the join answer replaces it.
        roomHeader.setRoomInfo(roomInfo == null ? new MZRoomInfo(roomId) : roomInfo);
        hostPoHeader.setRoomInfo(roomInfo == null ? new MZRoomInfo(roomId) : roomInfo);

        periscopeLayout = (PeriscopeLayout) findViewById(R.id.PeriscopeLayout);
        giftNotifyLayout = (GiftNotifyLayout) findViewById(R.id.gift_notify_layout1);
    }

    private void setupViewPager() {
        roomTabs = (AdvancedPagerSlidingTabStrip) findViewById(R.id.room_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new RoomPagerAdapter(getSupportFragmentManager());
        assert pager != null;
        pager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both fragments alive while either page is shown.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        roomTabs.setViewPager(pager);
        pager.setPageTransformer(true, new RoomPageTransformer());
        // ViewPager clamps an index past the end to the last page, so with two pages this opens
        // page 1, the news tab.
        pager.setCurrentItem(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reaching page 1 clears the news tab's badge dot that create messages set. The
                // casts expect the strip's first child to be a LinearLayout whose child 1 is that
                // tab's DotBadgeTextView.
                if (position == 1) {
                    ((DotBadgeTextView) ((LinearLayout) roomTabs.getChildAt(0)).getChildAt(1))
                            .setShowDot(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The clear is repeated on selection, so page 1 loses its dot however the page is
                // reached.
                if (position == 1) {
                    ((DotBadgeTextView) ((LinearLayout) roomTabs.getChildAt(0)).getChildAt(1))
                            .setShowDot(false);
                }
            }
        });
    }

    private void toggleFollow() {
        // Does nothing before the join answer; after it, the cached follow flag decides whether to
        // unfollow or follow.
        if (roomInfo == null) return;
        String myUserId = UserSession.getInstance(getContext()).getUserId();
        if (roomInfo.isAlreadyFollowed()) {
            cancelFollowRoom(myUserId);
        } else {
            followRoom(myUserId);
        }
    }

    private void followRoom(String myUserId) {
        ApiRequests.followRoom(getContext(), myUserId, roomId, new MyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The follower count is only logged. Success flips the cached flag and hides the
                // follow image, while failure leaves both unchanged.
                Timber.d("followRoom# num:%d", roomInfo.getFollowerNum());
                ToastUtil.show(getContext(), "\u5173\u6ce8\u6210\u529f");
                roomInfo.setAlreadyFollowed(true);
                followImage.setVisibility(roomInfo.isAlreadyFollowed() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show(getContext(), "\u5173\u6ce8\u5931\u8d25");
            }
        });
    }

    private void cancelFollowRoom(String myUserId) {
        ApiRequests.unfollowRoom(getContext(), myUserId, roomId, new MyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Mirrors followRoom: success clears the cached flag and shows the follow image
                // again.
                Timber.d("cancelFollowRoom# num:%d", roomInfo.getFollowerNum());
                ToastUtil.show(getContext(), "\u5df2\u53d6\u6d88\u5173\u6ce8");
                roomInfo.setAlreadyFollowed(false);
                followImage.setVisibility(roomInfo.isAlreadyFollowed() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                showToast("\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
            }
        });
    }

    /**
     * In full screen the panel gets a fixed 320 by 240 dp box; otherwise MATCH_PARENT width and
     * WRAP_CONTENT height.
     */
    private void showHostPo(MZObject object) {
        Timber.d("showHostPo# %s", object);
        if (ClickUtils.isFullScreen(this)) {
            hostPoHeader.getLayoutParams().width = DensityUtil.dip2px(getContext(), 320.0F);
            hostPoHeader.getLayoutParams().height = DensityUtil.dip2px(getContext(), 240.0F);
        } else {
            hostPoHeader.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            hostPoHeader.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        hostPoHeader.setData(object);
        hostPoHeader.setVisibility(View.VISIBLE);
        // Each call posts its own hide message, with what set to 0 and a delay of 5000 ms, after
        // which LayoutHideHandler sets the panel to GONE.
        hideHandler.sendMessageDelayed(hideHandler.obtainMessage(0), 5 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause");
        // Only the video player is stopped on pause; audio started through playAudioUrl is not
        // stopped here.
        player.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume# ");
        // Replays whatever currentLine names; before a line is chosen this stops the player and
        // shows the header.
        playCurrentSource();
    }

    /**
     * 选择播放线路，index 为 -1 时优先保留当前线路，否则取第一条
     *
     * @return 线路是否发生变化
     */
    private Boolean setCurrentLine(int index) {
        if (roomInfo == null) {
            return false;
        }
        Timber.d("setCurrentLine# lines: %s, index: %d", roomInfo.getLinesInfo(), index);
        List<MZLineInfo> lines = roomInfo.getLinesInfo();
        if (lines == null) {
            return false;
        }
        // With index -1, a line still in the list keeps playing: both views get its position and
        // false means no restart. contains and indexOf match lines through equals on the line
        // objects.
        if (index == -1 && lines.contains(currentLine)) {
            playControl.setChannelList(lines, lines.indexOf(currentLine));
            roomHeader.setLineInfo(lines, lines.indexOf(currentLine));
            Timber.d("setCurrentLine# over found, not changed");
            return false;
        }
        // A line change from full screen first calls switchOrientation. For a mobile key that
        // leaves full screen; for other keys it flips the requested orientation.
        if (currentLine != null && ClickUtils.isFullScreen(this)) {
            switchOrientation();
        }
        // An empty list keeps currentLine and reports no change, and indexOf passes -1 as the
        // selected position.
        if (lines.size() < 1) {
            playControl.setChannelList(lines, lines.indexOf(currentLine));
            roomHeader.setLineInfo(lines, lines.indexOf(currentLine));
            return false;
        }
        // Example with lines [A, B] and currentLine C: index -1 picks A and index 1 picks B. Index
        // 5 is out of range and keeps C, yet the method still returns true, so the caller restarts
        // C.
        if (index == -1) {
            currentLine = lines.get(0);
        } else if (index >= 0 && index < lines.size()) {
            currentLine = lines.get(index);
        }
        playControl.setChannelList(lines, lines.indexOf(currentLine));
        roomHeader.setLineInfo(lines, lines.indexOf(currentLine));
        Timber.d("setCurrentLine# over changed");
        return true;
    }

    /**
     * Only the keys playHlsRoom and playHlsChnl go to the audio path: the video player is stopped
     * and the FLV address is passed to the playback service through playAudioUrl, with the header left
     * visible. Every other key stops the service first, so audio and video never play at once.
     */
    private void playCurrentSource() {
        Timber.d("playSrc# %s", currentLine);
        // With no line, the header stays visible in place of video.
        if (currentLine == null) {
            player.stop();
            roomHeader.setVisibility(View.VISIBLE);
        } else if (currentLine.getKey().equals("playHlsRoom") ||
                currentLine.getKey().equals("playHlsChnl")) {
            player.stop();
            playAudioUrl(currentLine.getFlv());
            roomHeader.setVisibility(View.VISIBLE);
            Timber.d("playSrc# over play audio flv: %s ", currentLine.getFlv());
        } else {
            // Video lines first stop the service's audio, then hide the header and restart the
            // player on the line's FLV address.
            stopPlayback();
            roomHeader.setVisibility(View.GONE);
            player.stop();
            player.setVideoPathAndPlay(currentLine.getFlv());
            Timber.d("playSrc# over play video flv: %s ", currentLine.getFlv());
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
        Timber.d("onConnected#");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, change nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Request code 1 is the room profile screen; a result with data marks the room
                    // as not followed (before the join has set roomInfo, the join's answer tells it).
                    if (roomInfo != null) {
                        roomInfo.setAlreadyFollowed(false);
                        followImage.setVisibility(roomInfo.isAlreadyFollowed() ? View.GONE : View.VISIBLE);
                    }
                case 2:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        Timber.d("onDestroy# ");
        // Pending ApiClient work for this context is cancelled first; the leave request at the end
        // is sent with the application context instead.
        ApiClient.getInstance().cancel(getContext());
        stopPlayback();
        // 退出IM房间
        IMManager.getInstance().exitGroup(conversationId);
        // Unregistering stops further PostEvent delivery to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 退出MQTT房间
        MqttManager.getInstance().unsubscribeAsync(
                MqttManager.RoomType.CHAT_ROOM, roomId, RoomActivity.this);
        // 退出IMS房间
        ApiRequests.leaveChatRoom(getApplicationContext(), UserSession.getInstance(getContext()).getUserId(), roomId, null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The inherited handler sees every click first; ids other than the profile and follow
        // images then need nothing more here.
        switch (v.getId()) {
            case R.id.iv_room_profile:
                Intent intent = new Intent(getContext(), RoomProfileActivity.class);
                intent.putExtra("exra_roomid", roomId);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_room_follow:
                toggleFollow();
                break;
        }
    }

    /**
     * greenrobot EventBus delivers methods with this name on the main thread. Only network changes
     * are handled, by joining the IM group again; other event types are ignored.
     */
    public void onEventMainThread(PostEvent postEvent) {
        switch (postEvent.getType()) {
            case BT_NETWORK_CHANGED:
                Timber.d("onEventMainThread# BT_NETWORK_CHANGED");
                // 加入IM房间
                IMManager.getInstance().joinGroup(conversationId, null);
                break;
        }
    }

    @Override
    public void onLineClick(View view, MZLineInfo line) {
        Timber.d("onItemClicked# %s", line);
        // The clicked view's id serves as the line index, and the line argument is only logged. A
        // true result restarts playback on the newly set currentLine.
        if (setCurrentLine(view.getId())) {
            playCurrentSource();
        }
    }

    @Override
    public void onMessage(MZNotifyWrapper wrapper) {
        Timber.d("onMQTTMsgRecv# %s", wrapper);
        // Messages are dispatched by name; unlisted names do nothing, and redpacket_maintopic is
        // also explicitly a no-op.
        switch (wrapper.getName()) {
            case "create_topic":
            case "create_vote":
            case "create_activity":
            case "create_program":
                // A newly created item marks the news tab, child 1 of the strip's tab row, with a
                // dot until page 1 is shown.
                DotBadgeTextView roomTabView = ((DotBadgeTextView) ((LinearLayout) roomTabs.getChildAt(0)).getChildAt(1));
                roomTabView.setShowDot(true);
                break;

            case "user_vote":
                // A vote result replaces the header's data directly, without a fetch.
                roomHeader.setData(wrapper.getObj());
                break;

            case "topic_maintopic":
            case "vote_maintopic":
            case "activity_maintopic":
            case "program_maintopic":
                // A maintopic message only updates the id and type of the existing room info and
                // reloads the header; messages without both fields are ignored, and so are those
                // that come before the join has set roomInfo (its answer carries the main topic).
                MZRoomInfo mainTopicInfo = (MZRoomInfo) wrapper.getObj();
                if (roomInfo != null && mainTopicInfo != null &&
                        !TextUtils.isEmpty(mainTopicInfo.getMainTopicType()) &&
                        !TextUtils.isEmpty(mainTopicInfo.getMainTopicID())) {
                    roomInfo.setMainTopicID(mainTopicInfo.getMainTopicID());
                    roomInfo.setMainTopicType(mainTopicInfo.getMainTopicType());
                    loadMainTopic();
                }
                break;
            case "show_topic":
            case "show_vote":
            case "show_program":
            case "show_activity":
                // Show messages pop up the host panel with the sent object for 5 seconds.
                showHostPo(wrapper.getObj());
                break;
            case "playsource_change":
                // A play source change refetches the room and keeps the current line if it is
                // still listed; only a new or vanished line restarts playback.
                ApiRequests.getRoomInfo(getContext(), roomId, new MyCallback<MZRoomInfo>() {
                    @Override
                    public void onSuccess(MZRoomInfo info) {
                        roomInfo = info;
                        playControl.performClick();
                        if (setCurrentLine(-1)) {
                            playCurrentSource();
                        }
                    }
                });
                break;
            case "mainstream_setted":
                ApiRequests.getRoomInfo(getContext(), roomId, new MyCallback<MZRoomInfo>() {
                    @Override
                    public void onSuccess(MZRoomInfo info) {
                        roomInfo = info;
                        playControl.performClick();
                        if (setCurrentLine(0)) {
                            playCurrentSource();
                        }
                    }
                });
                break;
            case "redpacket_maintopic":
                break;
            case "send_gift":
                MZGiftNotify gift = (MZGiftNotify) wrapper.getObj();
                giftNotifyLayout.enqueueGift(gift);
                break;
            case "like":
                periscopeLayout.addHeart();
                break;
            case "create_redpacket":
                // The new packet replaces any earlier one. The icon and its counter show for 20
                // seconds, counting down once a second.
                redPacket = (MZRedPacket) wrapper.getObj();
                redPacketImage.setVisibility(View.VISIBLE);
                redPacketCounter.setVisibility(View.VISIBLE);
                if (redPacketTimer != null) {
                    redPacketTimer.cancel();
                }
                redPacketTimer = new RedPacketCountDownTimer(20 * 1000, 1000);
                redPacketTimer.start();
                break;
        }
    }

    /***
     * 点击了红包图标 查询红包状态并显示对话框
     */
    private void showRedPacketDialog() {
        // A new dialog is built on every click, so the isShowing checks below refer to this new
        // one.
        redPacketDialog = new RedPacketDialog(getContext(), redPacket);
        final LoadingDialog loadingDialog = new LoadingDialog(getContext(), null);
        loadingDialog.show();
        // The grab request needs the room and id from the inner packet of the last
        // create_redpacket message.
        MZRedPacket.RedPacket packet = redPacket.getRedpacket();
        ApiRequests.grabRedPacket(getContext(), packet.getRoom(), packet.getId(),
                new MyCallback<MZRedPacketInfo>() {
                    @Override
                    public void onSuccess(MZRedPacketInfo redPacketInfo) {
                        loadingDialog.dismiss();
                        // An isunpack of 0 shows the dialog in its showUnpack(true) state and 1
                        // opens UnpackActivity; any other value only closes the loading dialog.
                        if (redPacketInfo.getIsunpack() == 0) { // 红包尚未领取
                            if (!redPacketDialog.isShowing()) {
                                redPacketDialog.showUnpack(true);
                                redPacketDialog.show();
                            }
                        } else if (redPacketInfo.getIsunpack() == 1) { // 如果已经领取 就去UnpackActivity
                            UnpackActivity.start(getContext(), redPacket);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        loadingDialog.dismiss();
                        // Only the error text Error.RedPacket.NoPacket, while the dialog is
                        // hidden, opens it with showUnpack(false). Every other failure shows its
                        // text as a toast.
                        if (error.equals("Error.RedPacket.NoPacket") && !redPacketDialog.isShowing()) { // 红包已领完
                            redPacketDialog.showUnpack(false);
                            redPacketDialog.show();
                        } else {
                            ToastUtil.show(getContext(), error);
                        }
                        Timber.e(error);
                    }
                });
    }

    /**
     * Drives the red packet icon's lifetime: the counter shows whole seconds left, and both views
     * hide when the count ends.
     */
    class RedPacketCountDownTimer extends CountDownTimer {
        RedPacketCountDownTimer(long countDown, long interval) {
            super(countDown, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 19,400 ms left shows as 19s.
            CharSequence time = (millisUntilFinished / 1000) + "s";
            redPacketCounter.setText(time);
        }

        @Override
        public void onFinish() {
            redPacketImage.setVisibility(View.GONE);
            redPacketCounter.setVisibility(View.GONE);
        }
    }

    /**
     * A fixed two-page adapter with chat at 0 and news at 1, each with a prebuilt DotBadgeTextView
     * tab and a cached fragment.
     */
    public class RoomPagerAdapter extends FragmentPagerAdapter implements AdvancedPagerSlidingTabStrip.CustomTabProvider {

        private final String[] titles;
        private final DotBadgeTextView[] tabViews;
        /**
         * Filled by getItem or instantiateItem; the join callback reads slot 0 through getItem, so
         * it gets the instance the pager uses.
         */
        private final Fragment[] fragments;

        RoomPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = new String[]{
                    getResources().getString(R.string.chat_room_chat),
                    getResources().getString(R.string.chat_room_news)};
            tabViews = new DotBadgeTextView[2];
            tabViews[0] = new DotBadgeTextView(getContext());
            tabViews[1] = new DotBadgeTextView(getContext());
            tabViews[0].setText(titles[0]);
            tabViews[1].setText(titles[1]);
            fragments = new Fragment[2];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return  titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Each position builds its fragment once, and later calls return the cached one.
            if (fragments[position] != null) {
                fragment = fragments[position];
            } else {
                if (position == 0) {
                    fragment = new ChatFragment();
                    fragments[0] = fragment;
                } else {
                    fragment = new NewsFragment();
                    fragments[1] = fragment;
                }
                // Both fragments receive the room id, the conversation id and chat type 2 at
                // creation, so both ids must be read from the intent before the pager asks for an
                // item.
                Bundle bundle = new Bundle();
                bundle.putString("im_conversation_Id", conversationId);
                bundle.putString("extra_room_id", roomId);
                bundle.putInt("im_chatType", 2);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * A fragment restored from the saved state is shown without a getItem call; it is cached
         * too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        /**
         * Returns the same view instance on every call, so a badge dot set on it persists.
         */
        @Override
        public View getTabView(int position) {
            return tabViews[position];
        }
    }

    /**
     * Static with a weak reference, so a pending delayed message holds neither the activity nor
     * the panel. It is created on the main thread in findViews, so the no-argument Handler runs
     * its messages there.
     */
    private static class LayoutHideHandler extends Handler {

        private final WeakReference<RelativeLayout> layoutRef;

        public LayoutHideHandler(RelativeLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RelativeLayout layout = layoutRef.get();
            // Every message hides the panel; what 0 and any other value act the same.
            switch (msg.what) {
                case 0:
                    layout.setVisibility(View.GONE);
                    break;
                default:
                    layout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
