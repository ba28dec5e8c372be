/*
 * Renders one host card: avatar, nickname, description, a follow toggle and a nested vertical list
 * of the host's live rooms. setUserInfo fills every widget from an MZUser and refills the rooms
 * list that the inner adapter reads, so the list shows rooms only after that call. Tapping the
 * follow area sends a follow or unfollow request based on the user's cached flag, and the success
 * callback flips both the icon and the flag. Other clicks handled here go to the outside
 * OnHostClickListener, and tapping a room row starts RoomActivity for that room.
 */
package com.obbetix.eim.view.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.MZFocusView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HostView extends RelativeLayout implements View.OnClickListener{
    private MZUser user;

    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView descView;
    private MZFocusView focusView;
    private RecyclerView roomList;
    private BaseRecyclerAdapter roomAdapter;
    private OnHostClickListener clickListener;
    /**
     * Starts at -1 and is only stored and returned for callers through getPosition and
     * setPosition; nothing in this class reads it.
     */
    private int position = -1;
    /**
     * The adapter is built over this same list instance, so refreshRooms changes it in place
     * instead of replacing it; a new list would not reach the adapter.
     */
    private List<MZRoomInfo> rooms = new ArrayList<>();

    public HostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RecyclerView.LayoutParams let the card sit as an item in an outer RecyclerView, at full
        // width and content height.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initViews(context);
        // Must run after initViews, because it calls setAdapter on the roomList that initViews
        // looks up.
        setupAdapter();
    }

    public HostView(Context context) {
        this(context, null);
    }

    private void setupAdapter() {
        roomAdapter = new BaseRecyclerAdapter(getContext(), rooms,0) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, Object item, int position) {
                bindRoom(holder, (MZRoomInfo) item, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Delegates to createHolder, so every row is a fresh RoomItemView wrapped in the
                // base adapter's holder.
                return createHolder(parent, viewType);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                return new RecyclerItemViewHolder(new RoomItemView(HostView.this.getContext()));
            }

            // The second argument marks the last row so its divider is hidden; with 3 rooms, only
            // position 2 passes true.
            public void bindRoom(RecyclerItemViewHolder holder, MZRoomInfo data, int position) {
                ((RoomItemView) holder.getRootView()).bind(data, position == rooms.size()-1);
            }
        };

        roomList.setAdapter(roomAdapter);
        roomAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The click position indexes the rooms list directly, which holds because the
                // adapter was built over that list.
                MZRoomInfo roomInfo = rooms.get(position);
                openRoom(roomInfo.getId(), roomInfo.getImGroupId(), roomInfo.getName());
            }
        });
    }

    /**
     * Opens the room's chat screen with the room id, display name, IM group id as the conversation
     * id, and chat type 2. These are the same extras as RoomItemView.openRoom.
     */
    public void openRoom(String roomId, String targetId, String nick) {
        Intent intent = new Intent(getContext(), RoomActivity.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_nick_name", nick);
        intent.putExtra("im_conversation_Id", targetId);
        intent.putExtra("im_chatType", 2);
        getContext().startActivity(intent);
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.item_host, this, true);
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        nickNameView = (TextView) findViewById(R.id.user_nick_name);
        descView = (TextView) findViewById(R.id.user_desc);
        focusView = (MZFocusView) findViewById(R.id.user_focus_tv);
        roomList = (RecyclerView) findViewById(R.id.item_host_rv);
        roomList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both areas route to onClick: user_item falls to the default branch, and user_focus_rl
        // toggles following.
        findViewById(R.id.user_item).setOnClickListener(this);
        findViewById(R.id.user_focus_rl).setOnClickListener(this);
    }

    /**
     * The user must be non-null and must return a non-null room list, since refreshRooms passes
     * getLiveRooms straight to addAll.
     */
    public void setUserInfo(MZUser user) {
        this.user = user;

        // A user who is already followed gets icon_disattention, and one who is not gets
        // icon_attention, so the icon reflects what a tap would do.
        int focusResId = this.user.getAlreadyFollowed() ? R.drawable.icon_disattention
                : R.drawable.icon_attention;
        focusView.setFocusImage(focusResId);

        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(this.user.getAvatar()),
                avatarView);

        nickNameView.setText(this.user.getNickname());

        if (!StringUtil.isEmpty(this.user.getDesc())) {
            descView.setText(this.user.getDesc());
        } else {
            descView.setText(getContext().getString(R.string.user_no_desc));
        }

        // Re-registered on each bind; the focus view's id matches the follow case in onClick.
        focusView.setOnClickListener(this);

        refreshRooms();
    }

    private void refreshRooms() {
        // Clearing first keeps rooms from a previously bound user out of the list;
        // notifyDataSetChanged then rebinds every row.
        rooms.clear();
        rooms.addAll(user.getLiveRooms());
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_focus_rl:
            case R.id.user_focus_tv:
                // Decides from the locally cached flag, which only the success callbacks below
                // update, not from a fresh server read.
                if (!user.getAlreadyFollowed()) {
                    follow();
                } else {
                    unfollow();
                }
                break;

            default:
                // Reached for user_item and any other registered view; the click is dropped when
                // no listener is set.
                if (clickListener != null)
                    clickListener.onClick(v);
                break;
        }
    }

    private void unfollow() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        ApiRequests.unfollowUser(this, userId, user.getId(), new MyCallback<MZUserBaseInfo>() {
            @Override
            public void onSuccess(MZUserBaseInfo mzUserBaseInfo) {
                onUnfollowSuccess(mzUserBaseInfo);
            }

            // Sets the icon and the flag together, so the next tap on the follow area calls
            // follow.
            private void onUnfollowSuccess(MZUserBaseInfo mzUserBaseInfo) {
                focusView.setFocusImage(R.drawable.icon_attention);
                user.setAlreadyFollowed(false);
                ToastUtil.show(getContext(), "移除关注成功");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the icon and flag are left as they were, so a retry sends the same
                // request again.
                ToastUtil.show(getContext(), "移除关注失败");
            }
        });
    }

    private void follow() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        ApiRequests.followUser(getContext(), userId, user.getId(),
                new MyCallback<MZUserBaseInfo>() {
                    @Override
                    public void onSuccess(MZUserBaseInfo userBaseInfo) {
                        onFollowSuccess(userBaseInfo);
                    }

                    private void onFollowSuccess(MZUserBaseInfo userBaseInfo) {
                        focusView.setFocusImage(R.drawable.icon_disattention);
                        user.setAlreadyFollowed(true);
                        ToastUtil.show(getContext(), "添加关注成功");
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtil.show(getContext(), "添加关注失败");
                    }
                });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnHostClickListener {
        void onClick(View view);
    }

    /**
     * The listener receives only clicks outside the follow area.
     */
    public void setOnItemClickListener(OnHostClickListener listener) {
        clickListener = listener;
    }
}
