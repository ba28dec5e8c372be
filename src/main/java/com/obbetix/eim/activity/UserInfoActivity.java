/*
 * Shows another user's profile. onCreate binds views, reads userId and isSingleChatting from the
 * intent, then starts separate requests: user details (cached and remote results both go to
 * showUser), the user's fans (up to five avatars plus the count), rooms the user manages (a list
 * sized to its rows, or a hidden section) and the current user's follow list, which marks the
 * follow button. Each callback writes only its own views. Clicks send a follow request, close the
 * screen during a single chat or open the full fan list in FriendsActivity.
 */
package com.obbetix.eim.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZManageRoomInfo;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.view.BabushkaText;
import com.obbetix.mzlibs.adapter.ListViewHolder;
import com.obbetix.mzlibs.adapter.SimpleListAdapter;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private HeaderLayoutNew header;
	private CircleImageView avatarView;
	private TextView signView;
	private TextView addressView;
	private TextView fansCountView;
	private TextView flowerNumView;
	private BabushkaText followersText;
	private GridView followersGrid;
	private TextView followView;
	private TextView messageView;
	private ListView hostRoomsList;

	private String userId;
	/**
	 * Null until the fans request succeeds; openFollowers treats null and empty alike.
	 */
	private List<MZUserBaseInfo> followers;
	/**
	 * Set by the cached or remote user callback; followUser reads its id, so it needs a loaded
	 * user.
	 */
	private MZUser user;
	private DateFormatter.Builder timeFormatter = new DateFormatter.Builder();

	private boolean singleChatting = false;

	/**
	 * Measures every row unconstrained and sums the heights, then adds a divider between each pair
	 * of rows. The list gets a fixed height that shows all rows without scrolling. For example,
	 * three rows of 80px with a 2px divider give 240 + 2*2 = 244px.
	 */
	public static void fitListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initContent();
	}

	private void initContent() {
		// Views are bound before the requests start, because the callbacks write into these
		// fields.
		bindViews();
		loadUserInfo();
		bindListeners();
		checkFollowStatus();
	}

	//检查是否已被关注
	private void checkFollowStatus() {
		// Only the first 100 of the current user's follows are fetched, so a followed user beyond
		// that page is not detected. A match marks the follow button as selected.
		final String myId = UserSession.getInstance(getContext()).getUserId();
		ApiRequests.getFollows(getContext(), myId, 0, 100, new MyCallback<MZDataWrapper<MZUserBaseInfo>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZUserBaseInfo> result) {
				markFollowedIfPresent(result);
			}

			/**
			 * 如果已被关注的话就置空“加关注”的按钮
			 */
			public void markFollowedIfPresent(MZDataWrapper<MZUserBaseInfo> myFollowings) {
				if (myFollowings.getData() != null && myFollowings.getData().size() > 0) {
					for (MZUserBaseInfo followed : myFollowings.getData()) {
						if (followed.getId().equals(userId)) {
							followView.setText("");
							followView.setSelected(true);
							return;
						}
					}
				}
			}
		});
	}

	private void loadUserInfo() {
		Intent intent = getIntent();
		// True when this screen was opened from a single chat; the message button then closes the
		// screen instead of opening a new chat.
		singleChatting = intent.getBooleanExtra("isSingleChatting", false);
		userId = intent.getStringExtra("userId");
		// With no userId, no request is sent and the profile, fans and rooms stay empty.
		if (userId != null) {
			ApiRequests.getUserById(getContext(), userId, new MyCallback<MZUser>() {
				// The cached and remote results take the same path, so showUser may run twice and
				// the remote data overwrites the cached data.
				@Override
				public void onCache(MZUser cache) {
					applyCachedUser(cache);
				}

				@Override
				public void onSuccess(MZUser result) {
					applyRemoteUser(result);
				}

				public void applyRemoteUser(MZUser user) {
					UserInfoActivity.this.user = user;
					showUser(UserInfoActivity.this.user);
				}

				public void applyCachedUser(MZUser user) {
					UserInfoActivity.this.user = user;
					showUser(UserInfoActivity.this.user);
				}
			});
			// The fans and rooms requests depend only on userId, so they run alongside the
			// user-details request.
			loadFollowers();
			loadHostRooms();
		}
	}


	private void loadHostRooms() {
		// Fetches up to 10 rooms managed by this user. Failures are ignored, so the section keeps
		// its layout defaults.
		ApiRequests.getManagedRooms(userId, 0, 10, new MyCallback<MZDataWrapper<MZManageRoomInfo>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZManageRoomInfo> result) {
				handleHostRooms(result);
			}

			@Override
			public void onFailure(int code, String message) {
			}

			public void handleHostRooms(MZDataWrapper<MZManageRoomInfo> managedRooms) {
				// A null or empty room list hides the whole host-rooms section instead of showing
				// an empty list.
				if (managedRooms.getData() == null || managedRooms.getData().size() == 0) {
					findViewById(R.id.rl_host_rooms).setVisibility(View.GONE);
				} else {
					showHostRooms(managedRooms.getData());
				}
			}
		});
	}

	private void showHostRooms(List<MZManageRoomInfo> rooms) {
		// Fills each row: the cover URL is resolved through OssUploader, the online marker shows
		// only while the room's manager is online, and the summary supplies the recent-news text
		// and time.
		SimpleListAdapter<MZManageRoomInfo> adapter = new SimpleListAdapter<MZManageRoomInfo>(this, rooms, R.layout.activity_followed_item) {
			@Override
			public void convert(ListViewHolder holder, MZManageRoomInfo room) {
				RoomSummary summary = buildRoomSummary(room);
				ImageView cover = holder.getView(R.id.chatroom_avatar);
				String imgUrl = OssUploader.getAbsoluteUrl(room.getCoverImage());
				ImageLoader.getInstance().displayImage(imgUrl, cover);
				String detail = room.getDesc();
				if (room.isManagerIsOnline()) {
					holder.getView(R.id.chatroom_online).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.chatroom_online).setVisibility(View.GONE);
				}
				holder.setText(R.id.chatroom_detail, detail);
				holder.setText(R.id.chatroom_name, room.getName());
				holder.setText(R.id.chatroom_desc, summary.summaryText);
				holder.setText(R.id.chatroom_update, summary.updatedAt);
			}
		};
		hostRoomsList.setAdapter(adapter);
		// Called after setAdapter, because the height is computed from the adapter's rows.
		fitListViewHeight(hostRoomsList);
	}

	/**
	 * Both fields default to empty strings, so a room without recent news shows a blank summary
	 * and time.
	 */
	class RoomSummary {
		String summaryText = "";
		String updatedAt = "";
	}


	/**
	 * Chooses a parser from the recent news' "type": "message" entries read text from the message
	 * body, "vote" entries read an activity event, and any other type uses the default parser.
	 */
	private RoomSummary buildRoomSummary(MZManageRoomInfo room) {
		RoomSummary summary;
		if (room.getRecentNews() == null || room.getRecentNews().size() == 0) {
			summary = new RoomSummary();
		} else {
			JSONObject news = room.getRecentNews();
			if (room.getRecentNews().getString("type").equals("message")) {
				summary = buildMessageSummary(news);
			} else if (room.getRecentNews().getString("type").equals("vote")) {
				summary = buildActivitySummary(news);
			} else {
				summary = buildDefaultSummary(news);
			}
		}
		return summary;
	}

	/**
	 * fastjson maps the news data's "a" key to createdAt and its "b" key to payload.
	 */
	public static class MessageData {
		@JSONField(name = "a")
		public String createdAt;
		@JSONField(name = "b")
		public JSONObject payload;
	}

	/**
	 * The summary text is payload.body.message, and the time is createdAt run through the shared
	 * timeFormatter.
	 */
	private RoomSummary buildMessageSummary(JSONObject news) {
		RoomSummary summary = new RoomSummary();
		MessageData message = news.getObject("data", MessageData.class);
		JSONObject body = message.payload.getJSONObject("body");
		summary.summaryText += body.getString("message");
		summary.updatedAt = timeFormatter.format(message.createdAt);
		return summary;
	}

	/**
	 * Parses the news data as an MZActivityEvent and uses its name as the summary and its
	 * formatted creation time as the time.
	 */
	private RoomSummary buildActivitySummary(JSONObject news) {
		RoomSummary summary = new RoomSummary();
		MZActivityEvent event = news.getObject("data", MZActivityEvent.class);
		summary.summaryText += event.getName();
		summary.updatedAt = timeFormatter.format(event.getCreatedAt());
		return summary;
	}

	private RoomSummary buildDefaultSummary(JSONObject news) {
		RoomSummary summary = new RoomSummary();
		JSONObject data = news.getJSONObject("data");
		Log.e(tag, "" + data.get(""));
		// Uses the same event mapping as the vote case for any other news type.
		MZActivityEvent event = news.getObject("data", MZActivityEvent.class);
		summary.summaryText += event.getName();
		summary.updatedAt = timeFormatter.format(event.getCreatedAt());
		return summary;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This listener is attached only to the host-rooms list, whose adapter holds
		// MZManageRoomInfo items, so the cast matches. The room's IM group id is passed as the
		// conversation id.
		MZManageRoomInfo item = (MZManageRoomInfo) parent.getItemAtPosition(position);
		startRoomActivity(item.getId(), item.getImGroupId(), item.getName());
	}

	/**
	 * 加载并展示他的粉丝列表
	 */
	private void loadFollowers() {
		// Requests up to 100 fans of the profile user, so the shown count is capped at that page
		// size. Failures are ignored.
		ApiRequests.getFans(getContext(), userId, 0, 100, false, new MyCallback<MZDataWrapper<MZUserBaseInfo>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZUserBaseInfo> result) {
				handleFollowers(result);
			}

			@Override
			public void onFailure(int code, String message) {
			}

			public void handleFollowers(MZDataWrapper<MZUserBaseInfo> userBaseInfos) {
				// A null data list becomes an empty list, so showFollowers and openFollowers never
				// get null from this path.
				followers = userBaseInfos.getData() == null ? new ArrayList<MZUserBaseInfo>() : userBaseInfos.getData();
				showFollowers(followers);
			}
		});
	}

	private void showFollowers(List<MZUserBaseInfo> followers) {
		List<MZUserBaseInfo> showing = followers;
		// The grid shows at most five avatars, but both count views use the full list size. For
		// example, 8 fans give 5 avatars and a count of "8".
		if (followers.size() > 5) {
			showing = followers.subList(0, 5);
		}
		SimpleListAdapter<MZUserBaseInfo> adapter = new SimpleListAdapter<MZUserBaseInfo>(this, showing, R.layout.item_show_fans) {
			@Override
			public void convert(ListViewHolder holder, MZUserBaseInfo data) {
				CircleImageView avatar = holder.getView(R.id.iv_fans_avatar);
				String avatarUrl = OssUploader.getAbsoluteUrl(data.getAvatar());
				ImageLoader.getInstance().displayImage(avatarUrl, avatar);
			}
		};
		followersGrid.setAdapter(adapter);
		// Five columns match the five-item cap, so the avatars fit in a single row.
		followersGrid.setNumColumns(5);
		fansCountView.setText(followers.size() + "");
		showFanCountText(followers.size() + "");
	}

	//生成粉丝人数的Text
	private void showFanCountText(String fansCount) {
		// Clears earlier segments first, so repeated calls do not append a second count.
		followersText.clearText();
		BabushkaText.TextSegment piece = new BabushkaText.TextSegment.TextSegmentBuilder("")
				.setTextColor(Color.parseColor("#909090"))
				.setTextSize(DensityUtil.spToPx(getContext(), 16.0F))
				.build();
		followersText.addSegment(piece);

		// The count is drawn as a 14sp orange segment after the 16sp grey lead segment; buildText
		// renders both.
		BabushkaText.TextSegment countPiece = new BabushkaText.TextSegment.TextSegmentBuilder(fansCount)
				.setTextColor(Color.parseColor("#E58242"))
				.setTextSize(DensityUtil.spToPx(getContext(), 14.0F))
				.build();
		followersText.addSegment(countPiece);
		followersText.buildText();
	}

	/**
	 * Falls back from nickname to username, and from autograph to desc to a fixed placeholder. The
	 * address is shown as is. An empty avatar URL is replaced with one built from the user id
	 * before it is resolved through OssUploader.
	 */
	private void showUser(MZUser user) {
		String nickName = user.getNickname();
		String address = user.getAddress();
		if (StringUtil.isEmpty(nickName)) {
			nickName = user.getUsername();
		}

		String sign = user.getAutograph();
		if (StringUtil.isEmpty(sign)) {
			sign = user.getDesc();
		}

		if (StringUtil.isEmpty(sign)) {
			sign = "这个人很懒，什么也没留下...";
		}

		header.setTitle(nickName);
		addressView.setText(address);
		signView.setText(sign);

		String avatarUrl = user.getAvatar();
		if (StringUtil.isEmpty(avatarUrl)) {
			avatarUrl = "http://oss-cn-beijing.aliyuncs.com" + user.getId() + ".png";
		}
		ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(avatarUrl), avatarView);
	}

	private void bindListeners() {
		followView.setOnClickListener(this);
		messageView.setOnClickListener(this);
		findViewById(R.id.ll_followers).setOnClickListener(this);
		// Opens the fan list on ACTION_DOWN. Returning true consumes every touch, so grid items
		// never receive their own clicks.
		followersGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					openFollowers(followers);
				return true;
			}
		});
		hostRoomsList.setOnItemClickListener(this);
		header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private void bindViews() {
		header = (HeaderLayoutNew) findViewById(R.id.show_user_header);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		signView = (TextView) findViewById(R.id.tv_sign);
		addressView = (TextView) findViewById(R.id.tv_address);
		fansCountView = (TextView) findViewById(R.id.tv_fans_num);
		flowerNumView = (TextView) findViewById(R.id.tv_flower_num);
		followersText = (BabushkaText) findViewById(R.id.tv_followers);
		followersGrid = (GridView) findViewById(R.id.gv_followers);
		followView = (TextView) findViewById(R.id.tv_follow);
		messageView = (TextView) findViewById(R.id.tv_message);
		hostRoomsList = (ListView) findViewById(R.id.lv_host_rooms);
	}

	//发起关注请求
	private void followUser() {
		// The progress dialog stays up until the request answers; both the success and failure
		// paths cancel it.
		final ProgressDialog progressDialog = new ProgressDialog(UserInfoActivity.this);
		progressDialog.setMessage("");
		progressDialog.show();
		String myId = UserSession.getInstance(getContext()).getUserId();
		ApiRequests.followUser(getContext(), myId, user.getId(), new MyCallback<MZUserBaseInfo>() {
			@Override
			public void onSuccess(MZUserBaseInfo result) {
				handleFollowSuccess(result);
			}

			@Override
			public void onFailure(int code, String message) {
				progressDialog.cancel();
				Toast.makeText(UserInfoActivity.this, "", Toast.LENGTH_SHORT).show();
			}

			public void handleFollowSuccess(MZUserBaseInfo result) {
				progressDialog.cancel();
				// On success the button is marked selected, the same state checkFollowStatus sets
				// for a user who is already followed.
				followView.setText("");
				followView.setSelected(true);
				Toast.makeText(UserInfoActivity.this, "", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void openChat() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_follow:
				if (StringUtil.isEqual(followView.getText().toString(), "")) {
					followUser();
				}
				break;
			case R.id.tv_message:
				// When this screen was opened from a single chat, closing it returns the user to
				// that chat.
				if (singleChatting) {
					finish();
				} else {
					openChat();
				}
				break;
			case R.id.ll_followers:
				openFollowers(followers);
				break;
			default:
				break;
		}
	}

	/**
	 * @param followers 打开“TA的粉丝”
	 */
	private void openFollowers(List<MZUserBaseInfo> followers) {
		if (followers != null && followers.size() != 0) {
			String hisFans = JSON.toJSONString(followers);
			Intent intent = new Intent(getContext(), FriendsActivity.class);
			intent.putExtra("", 0);
			intent.putExtra("hisFans", hisFans);
			startActivity(intent);
		} else {
			Toast.makeText(UserInfoActivity.this, "", Toast.LENGTH_SHORT).show();
		}
	}
}
