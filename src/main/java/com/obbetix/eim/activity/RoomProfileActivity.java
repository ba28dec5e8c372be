/*
 * Shows one room's profile, identified by a room id from the launch intent, and lets the user
 * follow or unfollow the room. onCreate registers for EventBus, looks up the views and fills the
 * three tabs with labels and zero counts. It then starts the room info request and attaches the
 * listeners without waiting for the response. Only a successful response sets roomInfo and runs
 * bindRoomInfo, which fills the counts, host list, follow icon, cover, description and online
 * times; until then toggleFollow and the EventBus handler return early. Follow and unfollow update
 * roomInfo, the icon and the follower count locally, and user updates posted on EventBus refresh
 * the host rows.
 */
package com.obbetix.eim.activity;

import de.greenrobot.event.EventBus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZPlayDate;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.MZFocusView;
import com.obbetix.eim.view.ObservableListView.ObservableScrollCallbacks;
import com.obbetix.eim.view.ObservableListView.ScrollState;
import com.obbetix.eim.view.ObservableScrollView.ObservableScrollView;
import com.obbetix.eim.view.cards.UserItemView;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.LoadingDialog;

import java.util.List;

public class RoomProfileActivity extends BaseActivity implements ObservableScrollCallbacks {
    /**
     * Request code that lets onActivityResult tell the description edit apart from other results.
     */
    private static final int REQUEST_EDIT_DESC = 1;
    private String roomId;
    private TextView descView;
    private TextView nameView;
    private MZFocusView focusView;
    private CircleImageView coverView;
    private ObservableScrollView scrollView;
    private TextView onlineTimeView;
    private Toolbar toolbar;
    private LinearLayout tabsLayout;
    private LinearLayout hostListLayout;
    /**
     * Null until the room info request succeeds. It is set from that response and then changed in
     * place by follows and description edits.
     */
    private MZRoomInfo roomInfo;
    /**
     * Host list being displayed, taken from roomInfo when first bound and reassigned from it on
     * each user update.
     */
    private List<MZUserBaseInfo> hostList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_profile_new_activity);
        roomId = getIntent().getStringExtra("exra_roomid");
        // Registered before anything loads so that user updates are delivered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initViews();
        // The labels are set once here with zero counts; later count updates pass a null name, so
        // these labels stay.
        initTabs();
        loadData();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.room_profile_toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back);
        }
        focusView = (MZFocusView) findViewById(R.id.room_profile_focus_tv);
        nameView = (TextView) findViewById(R.id.room_profile_name);
        coverView = (CircleImageView) findViewById(R.id.room_profile_cover_image);
        tabsLayout = (LinearLayout) findViewById(R.id.room_profile_vertical_text_tabs);
        descView = (TextView) findViewById(R.id.room_profile_desc_info);
        onlineTimeView = (TextView) findViewById(R.id.room_profile_online_time);
        scrollView = (ObservableScrollView) findViewById(R.id.room_detail_info_observable_scrollview);
        hostListLayout = (LinearLayout) findViewById(R.id.room_profile_host_list_ll);
    }

    private void initTabs() {
        setTabItem(0, getResources().getString(R.string.room_hot), 0);
        setTabItem(1, getResources().getString(R.string.fans), 0);
        setTabItem(2, getResources().getString(R.string.room_post), 0);
    }

    private void loadData() {
        loadRoomInfo();
        // Listeners are attached while the request is still pending, so taps can arrive before
        // roomInfo is set.
        bindListeners();
        scrollView.setScrollViewCallbacks(this);
    }

    private void loadRoomInfo() {
        // With no room id nothing is requested, so roomInfo stays null and the follow button does
        // nothing.
        if (!TextUtils.isEmpty(roomId)) {
            // The loading dialog is a field of the base activity, created once and reused on later
            // loads.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), null);
            }
            loadingDialog.setLoadingText("加载中...").show();
            ApiRequests.getRoomInfo(getContext(), roomId, new MyCallback<MZRoomInfo>() {
                @Override
                public void onSuccess(MZRoomInfo object) {
                    handleRoomInfo(object);
                }

                public void handleRoomInfo(MZRoomInfo roomInfo) {
                    loadingDialog.cancel();
                    RoomProfileActivity.this.roomInfo = roomInfo;
                    bindRoomInfo();
                }

                @Override
                public void onFailure(int code, String error) {
                    loadingDialog.cancel();
                    // On failure only the numeric error code is shown, and the tabs keep their
                    // zero counts.
                    Toast.makeText(getContext(), "" + code, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void bindRoomInfo() {
        // Every step below reads roomInfo, so this runs only after it is set. The description text
        // is replaced only when the room has one; otherwise the layout's text stays.
        bindTabCounts();
        bindHostList();
        bindFocusButton();
        nameView.setText(roomInfo.getName());
        String coverImageUrl = OssUploader.getAbsoluteUrl(roomInfo.getCoverImage());
        ImageLoader.getInstance().displayImage(coverImageUrl, coverView);
        if (!TextUtils.isEmpty(roomInfo.getDesc())) {
            descView.setText(roomInfo.getDesc());
        }
        bindOnlineTime();
        bindDescEdit();
    }

    /** The owner and the managers edit the description by tapping it; EditSignActivity returns it as descString. */
    private void bindDescEdit() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        // A click listener is set for each host entry whose id equals the signed-in user's id, so
        // only hosts can edit; everyone else gets no listener at all.
        for (MZUserBaseInfo host : roomInfo.getHostList()) {
            if (host.getId().equals(userId)) {
                descView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), EditSignActivity.class);
                        intent.putExtra("from", "RoomProfile");
                        intent.putExtra("roomid", roomId);
                        intent.putExtra("desc", roomInfo.getDesc());
                        startActivityForResult(intent, REQUEST_EDIT_DESC);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_DESC && resultCode == RESULT_OK) {
            // Stores the edited text back in roomInfo so that a second edit opens with it. data is
            // read without a null check, so the editor must return an Intent along with RESULT_OK.
            roomInfo.setDesc(data.getStringExtra("descString"));
            descView.setText(roomInfo.getDesc());
        }
    }

    private void bindOnlineTime() {
        List<MZPlayDate> onlineTimes = roomInfo.getChnlLiveTime();
        String onlineTime = getResources().getString(R.string.room_online_time);
        // Starts from the label text and appends " start - end " for each entry, keeping the first
        // five characters of each formatted time. For example, if toTimeString gave "09:30:00" and
        // "11:00:00", the label gains " 09:30 - 11:00 ". Entries that are null or have an empty
        // start are skipped, and with none the label shows alone.
        for (int index = 0; index < onlineTimes.size(); index++) {
            MZPlayDate playDate = onlineTimes.get(index);
            if (playDate != null && !TextUtils.isEmpty(playDate.getStart())) {
                String start = DateUtil.toTimeString(playDate.getStart());
                String end = DateUtil.toTimeString(playDate.getEnd());
                onlineTime = String.format("%s %s - %s ", onlineTime, start.substring(0, 5), end.substring(0, 5));
            }
        }
        onlineTimeView.setText(onlineTime);
    }

    public void onEventMainThread(MZUserBaseInfo user) {
        // Before the room info has loaded (or when it failed) there are no hosts to update.
        if (roomInfo == null) {
            return;
        }
        hostList = roomInfo.getHostList();
        // contains first checks that the posted user equals an existing host. Every host with the
        // same id is then replaced by the posted user, and the rows are rebuilt.
        if (hostList.contains(user)) {
            for (int i = 0; i < hostList.size(); i++) {
                MZUserBaseInfo host = hostList.get(i);
                if (host.getId().equals(user.getId())) {
                    hostList.set(i, user);
                }
            }
            bindHostList();
        }
    }

    private void bindHostList() {
        // Falls back to roomInfo's list on the first bind. The rows are removed first, so
        // rebinding after an update does not duplicate them.
        if (hostList == null) {
            hostList = roomInfo.getHostList();
        }
        hostListLayout.removeAllViews();
        UserItemView itemView;
        for (int i = 0; i < hostList.size(); i++) {
            // host is final for each pass, so each row's click opens the profile of its own user.
            final MZUserBaseInfo host = hostList.get(i);
            itemView = new UserItemView(getContext());
            itemView.setUserInfo(host);
            hostListLayout.addView(itemView);
            itemView.setOnItemClickListener(new UserItemView.ItemClickListener() {
                @Override
                public void onClick(View view) {
                    Intent personalChatIntent = new Intent(getContext(), OtherUserInfoActivity.class);
                    personalChatIntent.putExtra("other_user_id", host.getId());
                    startActivity(personalChatIntent);
                }
            });
        }
    }

    private void bindFocusButton() {
        // A followed room shows the disattention icon; otherwise it shows the attention icon.
        int focusImage = roomInfo.isAlreadyFollowed() ?
                R.drawable.icon_w_disattention : R.drawable.icon_w_attention;
        focusView.setFocusImage(focusImage);
    }

    private void bindTabCounts() {
        setTabCount(0, roomInfo.getVisitTimes());
        setTabCount(1, roomInfo.getFollowerNum());
        setTabCount(2, roomInfo.getAllPostsNum());
    }

    private void setTabCount(int tabIndex, int count) {
        setTabItem(tabIndex ,null, count);
    }

    private void setTabItem(int tabIndex, String tabName, int count) {
        // tabIndex is a child position in tabsLayout, so the layout must hold at least three tab
        // children, each with a number TextView and a name TextView.
        View tabItem = tabsLayout.getChildAt(tabIndex);
        TextView tabNumber = (TextView) tabItem.findViewById(R.id.room_tab_show_number_tv);
        TextView tabLabel = (TextView) tabItem.findViewById(R.id.room_tab_show_name_tv);
        tabNumber.setText(String.format("%d", count));
        if (tabName != null) {
            tabLabel.setText(tabName);
        }
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        // Tab 1 (fans) opens the follower list built from the room id, which works even before
        // roomInfo has loaded.
        tabsLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = "/rooms/" + roomId + "/follows/";
                UserListNewActivity.launch(getContext(), getString(R.string.fans), path);
            }
        });
        View tabDescTitle = findViewById(R.id.room_profile_desc_title);
        if (tabDescTitle != null) {
            tabDescTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(roomId)) {
                        RoomContributionBoardActivity.start(getContext(), roomId);
                    }
                }
            });
        }

    }


    public void toggleFollow() {
        // Without the room info the follow state is unknown, so a tap does nothing.
        if (roomInfo == null) {
            return;
        }
        // Disabled until the request's callback enables it again, on success or on failure, so
        // repeated taps cannot send overlapping requests.
        focusView.setEnabled(false);
        if (roomInfo.isAlreadyFollowed()) {
            unfollow();
        } else {
            follow();
        }
    }

    private void follow() {
        String loginUserId = UserSession.getInstance(getContext()).getUserId();
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("关注请求...");
        progressDialog.show();
        ApiRequests.followRoom(getContext(), loginUserId, roomId, new MyCallback<String>() {
            @Override
            public void onSuccess(String object) {
                onFollowSuccess(object);
            }

            @Override
            public void onFailure(int code, String error) {
                progressDialog.cancel();
                // Code 0 gets the network-problem message; any other code gets the follow-failed
                // message.
                if (code == 0) {
                    Toast.makeText(getContext(), "亲，网络不给力哦~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "关注失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                focusView.setEnabled(true);
            }

            public void onFollowSuccess(String result) {
                progressDialog.cancel();
                // Posts a Boolean true to other EventBus subscribers and sets RESULT_CANCELED.
                // unfollow sets RESULT_OK, so the caller sees whichever action finished last.
                EventBus.getDefault().post(true);
                setResult(RESULT_CANCELED);
                Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
                RoomProfileActivity.this.roomInfo.setAlreadyFollowed(true);
                bindFocusButton();
                updateFollowerCount(true);
                focusView.setEnabled(true);
            }
        });
    }

    private void unfollow() {
        String loginUserId = UserSession.getInstance(getContext()).getUserId();
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("取消关注...");
        // Unlike the follow dialog, this one cannot be dismissed with the back key while the
        // request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiRequests.unfollowRoom(getContext(), loginUserId, roomId, new MyCallback<String>() {
            @Override
            public void onSuccess(String object) {
                onUnfollowSuccess(object);
            }

            @Override
            public void onFailure(int code, String error) {
                progressDialog.cancel();
                if (code == 0) {
                    Toast.makeText(getContext(), "亲，网络不给力哦~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                focusView.setEnabled(true);
            }

            public void onUnfollowSuccess(String result) {
                progressDialog.cancel();
                EventBus.getDefault().post(false);
                setResult(RESULT_OK, new Intent());
                RoomProfileActivity.this.roomInfo.setAlreadyFollowed(false);
                bindFocusButton();
                updateFollowerCount(false);
                focusView.setEnabled(true);
            }
        });
    }

    private void updateFollowerCount(boolean isFollow) {
        // Adjusts the count locally instead of fetching it again: 41 followers become 42 on follow
        // and 40 on unfollow.
        int followCount = isFollow ? roomInfo.getFollowerNum() + 1 : roomInfo.getFollowerNum() - 1;
        roomInfo.setFollowerNum(followCount);
        setTabCount(1, roomInfo.getFollowerNum());
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.default_toolbar_color);
        // Toolbar opacity grows with scroll: scrollY 90 gives alpha 0.5, and 180 or more is fully
        // opaque.
        float alpha = Math.min(1, (float) scrollY / 180);
        toolbar.setBackgroundColor(DensityUtil.getColorWithAlpha(alpha, baseColor));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters so that EventBus drops its reference to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
