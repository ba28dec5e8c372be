/*
 * Shows another user's profile page. It reads a user id or nickname from the launching intent and
 * fetches the MZUser through ApiRequests. When the callback succeeds, the user is stored in the
 * user field and the page fills in the nickname, VIP and growth badges, avatar, tab counts and
 * favorite counts. Views are looked up and listeners bound in onCreate before any user is known,
 * so most click handlers return early while user is still null. The three tabs in tabsContainer
 * are addressed by child index both when counts are written and when clicks open the matching
 * lists. Follow and unfollow requests flip the held user's followed flag, swap the focus icon and
 * post the updated user on the default EventBus.
 */
package com.obbetix.eim.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZIdentity;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.MZFocusView;
import com.obbetix.eim.view.RightNumberTextView;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import de.greenrobot.event.EventBus;

/**
 * 对方的个人信息（主要是个人社区）
 */
public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies only other_user_id, so activities opened this way always fetch the user by id in
     * loadUserFromIntent.
     */
    public static void start(Context context, String otherUserId) {
        Intent intent = new Intent(context, OtherUserInfoActivity.class);
        intent.putExtra("other_user_id", otherUserId);
        context.startActivity(intent);
    }

    /**
     * Null until a fetch callback hands a user to showUser; handlers that read it must check for
     * null first, as onTabClick, toggleFollow, chatWithUser and onClick do.
     */
    private MZUser user;

    private HeaderLayoutNew toolbar;

    private CircleImageView avatarView;
    private TextView nicknameView;
    private ImageView vipView;
    private ImageView growthLevelView;
    private TextView descView;
    private MZFocusView focusView;
    private TextView chatView;
    private TextView mineView;
    private LinearLayout tabsContainer;

    private RightNumberTextView favoriteVotesView;
    private RightNumberTextView favoriteActivitiesView;
    private RightNumberTextView favoriteTopicsView;
    private RightNumberTextView favoriteResourcesView;

    private RightNumberTextView controlRoomsView;

    private LinearLayout contentLayout;

    /**
     * Indexed by VIP level minus one, so levels 1 to 4 map to vip_1 to vip_4; showBasicInfo clamps
     * higher levels to the last entry.
     */
    private int[] vipIconIds = {
            R.drawable.vip_1,
            R.drawable.vip_2,
            R.drawable.vip_3,
            R.drawable.vip_4,
    };

    /**
     * 成长等级的图标资源ID
     */
    private int[] growthIconIds = {
            R.drawable.v0,
            R.drawable.v1,
            R.drawable.v2,
            R.drawable.v3,
            R.drawable.v4,
            R.drawable.v5,
            R.drawable.v6,
            R.drawable.v7,
            R.drawable.v8,
            R.drawable.v9,
            R.drawable.v10,

    };
    private TextView accountIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_info);

        // Views must be found before the fetch and the listener binding below, since both use the
        // fields initViews fills; initTabCounts also writes zeros into the tabs so they show
        // numbers before the user arrives.
        initViews();

        loadUserFromIntent();

        // Listeners are bound right after the fetch is started, while user is still null; the
        // handlers rely on their null checks to ignore clicks until showUser runs.
        bindListeners();
    }

    private void initViews() {
        toolbar = (HeaderLayoutNew) findViewById(R.id.other_user_info_toolbar);

        contentLayout = (LinearLayout) findViewById(R.id.other_user_ll);

        tabsContainer = (LinearLayout) findViewById(R.id.other_user_vertical_tabs);

        favoriteVotesView = (RightNumberTextView) findViewById(R.id.other_user_favorite_vote);
        favoriteTopicsView = (RightNumberTextView) findViewById(R.id.other_user_favorite_topic);
        favoriteActivitiesView = (RightNumberTextView) findViewById(R.id.other_user_favorite_activity);
        favoriteResourcesView = (RightNumberTextView) findViewById(R.id.other_user_favorite_resource);

        controlRoomsView = (RightNumberTextView) findViewById(R.id.other_user_control_rooms);

        avatarView = (CircleImageView) findViewById(R.id.other_user_avatar);
        nicknameView = (TextView) findViewById(R.id.other_user_nickname);
        vipView = (ImageView) findViewById(R.id.other_user_vip);
        growthLevelView = (ImageView) findViewById(R.id.other_user_lv);
        descView = (TextView) findViewById(R.id.other_user_desc);

        focusView = (MZFocusView) findViewById(R.id.other_user_focus);
        chatView = (TextView) findViewById(R.id.other_user_chat);
        mineView = (TextView) findViewById(R.id.other_user_mine_tv);

        accountIdView = (TextView) findViewById(R.id.other_user_id);

        // Requires tabsContainer to hold at least three children, each with the count and name
        // text views that setTabCount looks up.
        initTabCounts();
    }


    private void initTabCounts() {
        setFansCount(0);
        setFollowedCount(0);
        setFocusRoomCount(0);
    }

    private void loadUserFromIntent() {
        String userName = getIntent().getStringExtra("other_user_name");
        String id = getIntent().getStringExtra("other_user_id");
        // A nickname extra wins over the id: when other_user_name is present the lookup goes by
        // name and the id is ignored, otherwise the id is used as the qualifier.
        boolean byName = userName != null;

        String qualifier = userName == null ? id : userName;
        fetchUser(qualifier, byName);
    }

    private void bindListeners() {

        favoriteVotesView.setOnClickListener(this);
        favoriteTopicsView.setOnClickListener(this);
        favoriteActivitiesView.setOnClickListener(this);
        favoriteResourcesView.setOnClickListener(this);

        bindTabClickListeners();

        toolbar.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatWithUser();
            }
        });

        mineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MineDetailInfoActivity.class);
                startActivity(intent);
            }
        });

        controlRoomsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RoomListActivity.class);
                // The list URL is built from the loaded user's id, e.g. id 42 gives
                // /users/42/ownedManagedRooms/, and reaches RoomListActivity as show_more_url with
                // the control-rooms label as its title.
                intent.putExtra("show_more_url", "/users/" + user.getId() + "/ownedManagedRooms/");
                intent.putExtra("category_name", getString(R.string.mine_btn_control_rooms));
                startActivity(intent);
            }
        });
    }

    /**
     * 为标签绑定点击事件
     */
    private void bindTabClickListeners() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // it; each tab then reports its own position to onTabClick.
            final int index = i;

            View tab = tabsContainer.getChildAt(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });

        }
    }

    /**
     * Positions match the ones setTabCount writes: 0 follows, 1 fans, 2 followed rooms, and any
     * other position does nothing. The path starts as /users/ and gets the id and list segment
     * appended, so user 42 on tab 1 opens /users/42/fans/.
     */
    private void onTabClick(int index) {
        if (user == null) {
            return;
        }
        String path = "/users/";
        switch (index) {
            case 0:
                //跳转到该用户的关注的用户列表
                path += user.getId() + "/follows/";
                UserListNewActivity.launch(getContext(), "TA的" + getString(R.string.tab_3), path);
                break;
            case 1:
                //跳转到该用户的粉丝列表
                path += user.getId() + "/fans/";
                UserListNewActivity.launch(getContext(), "TA的" + getString(R.string.fans), path);
                break;
            case 2:
                //跳转到用户关注的房间列表
                Intent intent = new Intent(getContext(), RoomListActivity.class);
                intent.putExtra("show_more_url", "/users/" + user.getId() + "/followRooms/");
                intent.putExtra("category_name", getString(R.string.focus_room));
                startActivity(intent);
                break;
        }
    }


    /**
     * The two branches differ only in the lookup call. On success the result goes to showUser; on
     * failure the server's message appears in a short toast, and the page keeps its initial zero
     * counts with user still null.
     */
    private void fetchUser(String qualifier, boolean byName) {
        if (!byName) {
            //通过用户的Id来拉取信息
            ApiRequests.getUserById(getContext(), qualifier, new MyCallback<MZUser>() {
                @Override
                public void onSuccess(MZUser result) {
                    handleUser(result);
                }

                /**
                 * 对接口返回的user进行处理
                 */
                void handleUser(MZUser user) {
                    showUser(user);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            //通过用户的昵称来拉取信息
            ApiRequests.getUserByName(getContext(), qualifier, new MyCallback<MZUser>() {
                @Override
                public void onSuccess(MZUser result) {
                    handleUser(result);
                }

                /**
                 * 对接口返回的user进行处理
                 */
                void handleUser(MZUser user) {
                    showUser(user);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 对拉去回来的用户对象进行展示
     *
     * @param user
     */
    private void showUser(MZUser user) {
        // Storing the user here is what lets every null-guarded click handler act.
        this.user = user;

        String myId = UserSession.getInstance(getContext()).getUserId();
        // Compares the loaded id with the logged-in session id: on one's own profile only the mine
        // entry is made visible, for anyone else contentLayout is shown instead.
        if (this.user.getId().equals(myId)) {
            //查看的是自己的信息
            /***查看自己的详细信息*/
            mineView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle(this.user.getNickname());

        // Already followed shows the unfollow icon, otherwise the follow icon; toggleFollow and
        // its callbacks keep the same mapping.
        int resId = this.user.getAlreadyFollowed() ? R.drawable.icon_w_disattention : R.drawable.icon_w_attention;
        focusView.setFocusImage(resId);

        MZIdentity mzIdentity = this.user.getIdentity();
        // The owned-rooms row is revealed only for hosts or chatroom managers; otherwise it keeps
        // the layout's visibility, and the null check tolerates layouts without that row.
        if (mzIdentity != null && (mzIdentity.isHost() || mzIdentity.isChatroomManager())) {
            View owned = findViewById(R.id.other_user_control_rooms_ll);
            if (owned != null) {
                owned.setVisibility(View.VISIBLE);
            }
        }

        //显示基本信息
        showBasicInfo();

        //显示头像
        showAvatar();

        //显示个人的一些统计信息
        showCounts();
        //显示收藏相关的统计数字
        showFavoriteCounts();

    }

    private void showBasicInfo() {
        String nickname = user.getNickname();
        //显示昵称
        if (nickname == null) {
            nickname = "游客";
        }
        nicknameView.setText(nickname);

        //显示VIP
        if (user.getVip() <= 0) {
            vipView.setVisibility(View.GONE);
        } else {
            // A level at or above the array length is clamped to the length: vip 2 picks
            // vipIconIds[1] (vip_2), and vip 7 becomes 4 and picks vipIconIds[3] (vip_4).
            int index = (user.getVip() >= vipIconIds.length) ? vipIconIds.length : user.getVip();
            vipView.setImageResource(vipIconIds[index - 1]);
            vipView.setVisibility(View.VISIBLE);
        }

        //显示等级
        int index = (user.getGrowthLv() >= growthIconIds.length) ? growthIconIds.length - 1 : user.getGrowthLv();
        // Growth levels index from zero, so the clamp goes to length minus one: level 3 shows v3,
        // and level 15 is clamped to 10 and shows v10.
        growthLevelView.setImageResource(growthIconIds[index]);

        //显示个人简介
        String desc = user.getDesc();
        if (StringUtil.isEmpty(desc)) {
            desc = getString(R.string.user_no_desc);
        }
        descView.setText(desc);

        // Shown with an ID: prefix, e.g. ID:  1001; String.format renders a null account id as the
        // text null.
        accountIdView.setText(String.format("ID:  %s", user.getAccountid()));
    }

    /**
     * 显示用户头像
     */
    private void showAvatar() {
        if (user != null) {
            // getAbsoluteUrl turns the stored avatar value into a loadable URL; when it returns
            // null no image is requested and the view keeps what it already shows.
            String avatarUrl = OssUploader.getAbsoluteUrl(user.getAvatar());
            if (avatarUrl != null) {
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
            }

        }
    }


    /**
     * 设置各个标签中数字和名称
     */
    private void showCounts() {
        if (user == null) {
            return;
        }
        // Replaces the zeros written by initTabCounts with the loaded numbers, in the same tab
        // positions.
        setFollowedCount(user.getFollowedUsersNum());
        setFansCount(user.getFansNum());
        setFocusRoomCount(user.getFollowedRoomsNum());

    }

    private void setFollowedCount(int count) {
        //我关注的人
        setTabCount(0, getResources().getString(R.string.tab_3), count);
    }

    private void setFansCount(int count) {
        //我的粉丝
        setTabCount(1, getResources().getString(R.string.fans), count);
    }

    private void setFocusRoomCount(int count) {
        //我关注的房间
        setTabCount(2, getResources().getString(R.string.focus_room), count);
    }

    /**
     * The count is written as decimal text, and a null name leaves the existing label untouched.
     * Both lookups assume the child at index exists and contains those two ids.
     */
    private void setTabCount(int index, String name, int count) {
        View tab = tabsContainer.getChildAt(index);
        TextView countTv = (TextView) tab.findViewById(R.id.room_tab_show_number_tv);
        TextView nameTv = (TextView) tab.findViewById(R.id.room_tab_show_name_tv);
        countTv.setText(Integer.toString(count));
        if (name != null) {
            nameTv.setText(name);
        }
    }


    /**
     * Each row gets its count as text through setMoreText; the resources row uses the programs
     * count.
     */
    private void showFavoriteCounts() {
        //显示我的投票
        favoriteVotesView.setMoreText(String.valueOf(user.getFavoriteVotesNum()));
        //显示我的活动
        favoriteActivitiesView.setMoreText(String.valueOf(user.getFavoriteActivitiesNum()));
        //显示我的期刊
        favoriteTopicsView.setMoreText(String.valueOf(user.getFavoriteTopicsNum()));
        //我的资源
        favoriteResourcesView.setMoreText(String.valueOf(user.getFavoriteProgramsNum()));
    }

    /**
     * 切换关注、未关注状态
     */
    private void toggleFollow() {
        // Ignored until the user has loaded, like the tabs: the request needs the user's id and flag.
        if (user == null) {
            return;
        }
        // The dialog is shown before either request and cancelled in every success and failure
        // callback, so it stays up only while a request is pending.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("请求中...");
        dialog.show();
        String myId = UserSession.getInstance(getContext()).getUserId();
        boolean followed = user.getAlreadyFollowed();
        // The branch follows the locally held flag, which only a successful callback flips; a
        // failed request leaves flag and icon unchanged, so the next tap retries the same action.
        if (followed) {
            //取消关注
            unfollowUser(myId, dialog);
            return;
        }
        //进行关注
        ApiRequests.followUser(getContext(), myId, user.getId(), new MyCallback<MZUserBaseInfo>() {
            @Override
            public void onSuccess(MZUserBaseInfo result) {
                handleFollowResult(result);
            }

            /**
             * 对关注成功之后的结果进行处理
             */
            void handleFollowResult(MZUserBaseInfo user) {
                dialog.cancel();
                Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();

                // Updates the held user rather than the returned MZUserBaseInfo, then posts that
                // same object so MZUser subscribers receive the new followed state.
                OtherUserInfoActivity.this.user.setAlreadyFollowed(true);
                focusView.setFocusImage(R.drawable.icon_w_disattention);
                EventBus.getDefault().post(OtherUserInfoActivity.this.user);

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dialog.cancel();
                Toast.makeText(getContext(), "关注失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors the follow branch of toggleFollow: it receives the dialog already shown there and
     * cancels it in both callbacks.
     */
    private void unfollowUser(String myId, final ProgressDialog dialog) {
        //取消关注
        ApiRequests.unfollowUser(getContext(), myId, user.getId(), new MyCallback<MZUserBaseInfo>() {
            @Override
            public void onSuccess(MZUserBaseInfo result) {
                handleUnfollowResult(result);
            }

            void handleUnfollowResult(MZUserBaseInfo user) {
                dialog.cancel();
                Toast.makeText(getContext(), "已取消", Toast.LENGTH_SHORT).show();

                OtherUserInfoActivity.this.user.setAlreadyFollowed(false);
                focusView.setFocusImage(R.drawable.icon_w_attention);

                EventBus.getDefault().post(OtherUserInfoActivity.this.user);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dialog.cancel();
                Toast.makeText(getContext(), "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chatWithUser() {
        if (user == null) {
            Log.e(tag, "chatWithUser# null");
            return;
        }

        Intent intent = new Intent(getContext(), ChatActivity.class);
        // 传递参数
        intent.putExtra("extra_room_id", user.getImuid());
        intent.putExtra("extra_nick_name", "");
        intent.putExtra("im_conversation_Id", user.getImuid());
        intent.putExtra("im_chatType", 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (user == null) {
            return;
        }

        Intent intent = new Intent(getContext(), FavoriteListActivity.class);

        // Only the four favorite rows use this activity as their listener, so each click lands in
        // one case; each case passes the user id plus one boolean flag naming the favorite kind,
        // e.g. vote for the votes row.
        switch (view.getId()) {
            case R.id.other_user_favorite_vote:
                intent.putExtra("user_id", user.getId());
                intent.putExtra("vote", true);
                break;
            case R.id.other_user_favorite_activity:
                intent.putExtra("user_id", user.getId());
                intent.putExtra("activity", true);
                break;
            case R.id.other_user_favorite_topic:
                intent.putExtra("user_id", user.getId());
                intent.putExtra("topic", true);
                break;
            case R.id.other_user_favorite_resource:
                intent.putExtra("user_id", user.getId());
                intent.putExtra("program", true);
                break;
        }
        startActivity(intent);
    }
}
