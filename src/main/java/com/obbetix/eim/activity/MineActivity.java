/*
 * Shows the signed-in user's profile page. On every resume it fetches the user by the session id,
 * stores it in the user field, and bindUser spreads it over the header, growth bar, badges, follow
 * tabs and counter rows. Click handlers that call user.getId() therefore depend on a load having
 * finished. Most clicks go through onClick, which builds one Intent and retargets it per view,
 * while the three follow tabs are wired by position and routed through openTab. Going live picks
 * one of the user's rooms, fetches that room again and opens the camera screen.
 */
package com.obbetix.eim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.RightNumberTextView;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.ListDialogBuilder;
import com.obbetix.photopicker.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

public class MineActivity extends BaseActivity
    implements View.OnClickListener
{

  private LinearLayout tabsLayout;
  private LinearLayout lvTopLayout, wantToLiveLayout;
  private CircleImageView avatarView;
  private ImageView growthLevelView, vipView;
  private TextView growthLevelText, nicknameView, descView, accountIdView;
  private RightNumberTextView roomsItem, favoriteActivityItem, favoriteTopicItem,
      coinItem, favoriteResourcesItem, growthItem, favoriteVoteItem;

  private ImageView setting;

  /**
   * Rooms from the last bound user; positions in this list match the picker's list positions and
   * are used by startLiveRoom.
   */
  private List<MZRoomInfo> liveRooms;
  private MZUser user;
  /**
   * The badge for VIP level n is at index n-1; levels above the array length share the last badge.
   */
  private int[] vipIconIds = new int[]{R.drawable.vip_1, R.drawable.vip_2, R.drawable.vip_3, R.drawable.vip_4};
  /**
   * Indexed directly by growth level, 0 to 10; higher levels fall back to the last icon in
   * bindGrowth.
   */
  private int[] growthIconIds = new int[]{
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
      R.drawable.v10
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mine_new);
    // Views must be found before resetTabNumbers and setListeners, which both use the tab layout
    // and item fields.
    this.initViews();
    // Shows zero counts and the tab labels until a user arrives from loadUser.
    this.resetTabNumbers();
    this.setListeners();
  }


  @Override
  protected void onResume()
  {
    super.onResume();
    // Reloads the user on every resume, not only on create, so the page shows data changed while
    // it was in the background.
    loadUser();
  }

  private void initViews()
  {
    accountIdView = (TextView) this.findViewById(R.id.mine_id);
    setting = (ImageView) this.findViewById(R.id.mine_setting);
    avatarView = (CircleImageView) this.findViewById(R.id.mine_avatar);
    tabsLayout = (LinearLayout) findViewById(R.id.mine_vertical_tabs);
    lvTopLayout = (LinearLayout) this.findViewById(R.id.mine_lv_top_ll);
    wantToLiveLayout = (LinearLayout) this.findViewById(R.id.mine_want_to_live);

    growthLevelText = (TextView) this.findViewById(R.id.mine_lv_top_tv);
    nicknameView = (TextView) this.findViewById(R.id.mine_nickname);
    growthLevelView = (ImageView) this.findViewById(R.id.mine_lv);
    vipView = (ImageView) this.findViewById(R.id.mine_vip);
    descView = (TextView) this.findViewById(R.id.mine_desc);

    //房间数量
    roomsItem = (RightNumberTextView) this.findViewById(R.id.mine_rooms);
    //成长值
    growthItem = (RightNumberTextView) this.findViewById(R.id.mine_growth);
    //金币
    coinItem = (RightNumberTextView) this.findViewById(R.id.mine_coin);
    //收藏的活动
    favoriteActivityItem = (RightNumberTextView) this.findViewById(R.id.mine_favorite_activity);
    //收藏的话题
    favoriteTopicItem = (RightNumberTextView) this.findViewById(R.id.mine_favorite_topic);
    //收藏的投票
    favoriteVoteItem = (RightNumberTextView) this.findViewById(R.id.mine_favorite_vote);
    //收藏的资源
    favoriteResourcesItem = (RightNumberTextView) this.findViewById(R.id.mine_favorite_resources);

  }

  private void setListeners()
  {
    bindTabClicks();
    setting.setOnClickListener(this);
    avatarView.setOnClickListener(this);
    coinItem.setOnClickListener(this);
    favoriteVoteItem.setOnClickListener(this);
    favoriteActivityItem.setOnClickListener(this);
    favoriteTopicItem.setOnClickListener(this);
    favoriteResourcesItem.setOnClickListener(this);
    wantToLiveLayout.setOnClickListener(this);
    roomsItem.setOnClickListener(this);
  }

  /**
   * Called from both the cache and network callbacks of loadUser, so it can run twice per load;
   * every step reads the current user field. The rooms row and the start-live entry are only
   * switched to visible here, with the room count, when the user has at least one room.
   */
  private void bindUser()
  {
    liveRooms = user.getLiveRooms();
    if (liveRooms.size() > 0) {
      wantToLiveLayout.setVisibility(View.VISIBLE);
      roomsItem.setVisibility(View.VISIBLE);
      roomsItem.setMoreText(String.valueOf(liveRooms.size()));
    }
    accountIdView.setText(String.format("ID:  %s", user.getAccountid()));
    bindGrowth();
    loadAvatar();
    bindFollowCounts();
    bindNicknameAndDesc();
    bindCounters();
  }

  private void bindNicknameAndDesc()
  {
    String nickName = user.getNickname() == null ? "游客" : user.getNickname();
    nicknameView.setText(nickName);
    // A VIP level of zero or below hides the badge entirely.
    if (user.getVip() <= 0) {
      vipView.setVisibility(View.GONE);
    } else {
      // Clamps to the array length so the badge index stays in range; for example, vip 7 with four
      // badges uses vipIconIds[3].
      int index = user.getVip() >= vipIconIds.length ? vipIconIds.length : user.getVip();
      vipView.setImageResource(vipIconIds[index - 1]);
      vipView.setVisibility(View.VISIBLE);
    }
    String desc = StringUtil.isEmpty(user.getDesc()) ? getString(R.string.mine_no_desc) : user.getDesc();
    descView.setText(desc);
  }

  //设置成长值背景，首次布局时记录进度条的完整宽度
  private boolean firstLayout = true;
  /**
   * Full width of the growth bar, captured on the first bind before any progress scaling shrinks
   * it.
   */
  private int cachedWidth;

  private void bindGrowth()
  {
    // Shows the current and the next level, e.g. level 3 gives "Lv.3/Lv.4".
    String lvStr = String.format("Lv.%d/Lv.%d", user.getGrowthLv(), user.getGrowthLv() + 1);
    this.growthLevelText.setText(lvStr);
    // Fraction of the way to the next level, computed in floating point; growth 30 with a
    // next-level value of 120 gives 0.25.
    final float progress = (float) (user.getGrowth() / (user.getNextGrowthLvValue() * 1.0));
    // Deferred with post so the width is read after layout has measured the bar.
    lvTopLayout.post(new Runnable() {
      @Override
      public void run()
      {
        // Only the first run records the width; later binds scale from that cached full width, not
        // from the already shrunk one. With 600 px cached, progress 0.25 gives 150 px, and a later
        // 0.5 gives 300 px rather than 75 px.
        if (firstLayout) {
          firstLayout = false;
          cachedWidth = lvTopLayout.getWidth();
        }
        lvTopLayout.getLayoutParams().width = (int) (cachedWidth * progress);
        lvTopLayout.requestLayout();
        lvTopLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mine_lv_top_radius));
      }
    });

    // Clamps to the last icon: level 12 with eleven icons uses growthIconIds[10].
    int index = user.getGrowthLv() >= growthIconIds.length ? growthIconIds.length - 1 : user.getGrowthLv();
    growthLevelView.setImageResource(growthIconIds[index]);

  }

  private void loadAvatar()
  {
    if (user != null) {
      // Turns the stored avatar path into a full URL; when that yields null nothing is loaded and
      // the current image stays.
      String avatar = OssUploader.getAbsoluteUrl(user.getAvatar());
      if (avatar != null) {
        ImageLoader.getInstance().displayImage(avatar, avatarView);
      }
    }
  }

  /**
   * 绑定计数
   */
  private void bindCounters()
  {
    growthItem.setMoreText(String.valueOf(user.getGrowth()));
    coinItem.setMoreText(String.valueOf(user.getCoin()));
    favoriteVoteItem.setMoreText(String.valueOf(user.getFavoriteVotesNum()));
    favoriteActivityItem.setMoreText(String.valueOf(user.getFavoriteActivitiesNum()));
    favoriteTopicItem.setMoreText(String.valueOf(user.getFavoriteTopicsNum()));
    favoriteResourcesItem.setMoreText(String.valueOf(user.getFavoriteProgramsNum()));
  }

  /**
   * 重置数字显示 为 0;
   */
  private void resetTabNumbers()
  {
    setFollowingCount("0");//TA的关注
    setFansCount("0");     //粉丝
    setFocusRoomCount("0");//关注的房间
  }

  /**
   * 绑定 关注 粉丝  关注的房间数
   */
  private void bindFollowCounts()
  {
    if (user != null) {
      setFollowingCount(formatCount(user.getFollowedUsersNum()));//TA的关注
      setFansCount(formatCount(user.getFansNum()));             //粉丝
      setFocusRoomCount(formatCount(user.getFollowedRoomsNum()));//关注的房间
    }
  }


  /**
   * Abbreviates large counts by truncating: 1500 gives "1k" and 25000 gives "2w". Both checks are
   * strict, so exactly 1000 stays "1000" and exactly 10000 gives "10k".
   */
  private String formatCount(int count)
  {
    String num = String.format("%d", count);
    if (count > 10000) {
      num = String.format("%dw", count / 10000);
    } else if (count > 1000) {
      num = String.format("%dk", count / 1000);
    }
    return num;
  }

  /**
   * 设置 关注数
   */
  private void setFollowingCount(String number)
  {
    setTabValue(0, getResources().getString(R.string.tab_3), number);
  }

  /**
   * 设置粉丝数
   */
  private void setFansCount(String number)
  {
    setTabValue(1, getResources().getString(R.string.fans), number);
  }

  /**
   * 设置关注的数量
   */
  private void setFocusRoomCount(String number)
  {
    setTabValue(2, getResources().getString(R.string.focus_room), number);
  }


  /**
   * 设置tab值
   *
   * @param index  索引
   * @param prefix 前缀文本
   * @param value  值
   */
  private void setTabValue(int index, String prefix, String value)
  {
    // Each child of the tabs layout must hold both the number and the name text views. Index 0 is
    // following, 1 is fans and 2 is followed rooms, matching openTab.
    View tabView = tabsLayout.getChildAt(index);
    TextView numberView, nameView;
    numberView = (TextView) tabView.findViewById(R.id.room_tab_show_number_tv);
    nameView = (TextView) tabView.findViewById(R.id.room_tab_show_name_tv);
    numberView.setText(value);
    // A null prefix updates only the number and keeps the label as it is.
    if (prefix != null) {
      nameView.setText(prefix);
    }
  }


  private void bindTabClicks()
  {
    for (int i = 0; i < tabsLayout.getChildCount(); i++) {
      // Copies the loop index into a final local so each listener captures its own tab position.
      final int index = i;
      tabsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          openTab(index);
        }
      });
    }
  }

  private void openTab(int index)
  {
    String path;
    // Indices outside 0 to 2 fall through without opening anything.
    switch (index) {
      case 0:
        path = "/users/" + user.getId() + "/follows/";
        UserListNewActivity.launch(getContext(), "我的" + getString(R.string.tab_3), path);
        break;
      case 1:
        path = "/users/" + user.getId() + "/fans/";
        UserListNewActivity.launch(getContext(), "我的" + getString(R.string.fans), path);
        break;
      case 2:
        Intent focusIntent = new Intent(getContext(), RoomListActivity.class);
        path = "/users/" + user.getId() + "/followRooms/";
        focusIntent.putExtra("show_more_url", path);
        focusIntent.putExtra("category_name", getString(R.string.focus_room));
        startActivity(focusIntent);
        break;
    }
  }

  @Override
  public void onClick(View v)
  {
    // Drops rapid repeat taps before any intent is built.
    if (ClickUtils.isFastClick()) {
      return;
    }
    // Defaults to the favorites list. The favorite cases keep this target and only add the user id
    // and a flag naming the category, while the other cases retarget it with setClass.
    Intent intent = new Intent(getContext(), FavoriteListActivity.class);
    switch (v.getId()) {
      case R.id.mine_setting:

        intent.setClass(getContext(), MineSettingActivity.class);
        break;

      case R.id.mine_avatar:
        intent.setClass(getContext(), MineDetailInfoActivity.class);
        break;

      case R.id.mine_want_to_live:
        // One room starts directly, several show a picker and none does nothing. The case returns
        // instead of breaking because starting a room is asynchronous, so no intent is launched
        // here.
        if (liveRooms.size() > 0) {
          if (liveRooms.size() == 1) {
            startLiveRoom(0);
          } else {
            showRoomPicker();
          }
        }
        return;

      case R.id.mine_rooms:
        intent.setClass(getContext(), RoomListActivity.class);
        intent.putExtra("show_more_url", "/users/" + user.getId() + "/ownedManagedRooms/");
        intent.putExtra("category_name", getString(R.string.mine_btn_rooms));
        break;

      case R.id.mine_coin:
        intent.setClass(getContext(), WXPayEntryActivity.class);
        break;

      case R.id.mine_favorite_vote:
        intent.putExtra("user_id", user.getId());
        intent.putExtra("vote", true);
        break;

      case R.id.mine_favorite_activity:
        intent.putExtra("user_id", user.getId());
        intent.putExtra("activity", true);
        break;

      case R.id.mine_favorite_topic:
        intent.putExtra("user_id", user.getId());
        intent.putExtra("topic", true);
        break;

      case R.id.mine_favorite_resources:
        intent.putExtra("user_id", user.getId());
        intent.putExtra("program", true);
        break;

      case R.id.btn_post_news:
        // Request code 1 is matched in onActivityResult, which passes the picked photo paths on to
        // the post screen.
        Intent intentPhoto = PhotoPickerActivity.createIntent(getContext(), true, null);
        startActivityForResult(intentPhoto, 1);
        return;
    }

    startActivity(intent);

  }

  private void showRoomPicker()
  {
    // A null room entry leaves a null name, so positions still line up with liveRooms.
    final String[] roomNames = new String[liveRooms.size()];
    for (int i = 0; i < liveRooms.size(); ++i) {
      MZRoomInfo room = liveRooms.get(i);
      if (room != null) {
        roomNames[i] = room.getName();
      }
    }

    ListDialogBuilder builder = new ListDialogBuilder(getContext());
    builder.setItems(roomNames).setCancelable(true).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

      @Override
      public void onClick(View view, int position)
      {
        startLiveRoom(position);
      }

    }).create().show();
  }

  private void startLiveRoom(int i)
  {
    // Stays disabled until either callback runs, so repeat taps can't send overlapping room
    // requests.
    wantToLiveLayout.setEnabled(false);
    final MZRoomInfo room = liveRooms.get(i);
    // Fetches the room again to get its current push URL and IM group id, rather than using the
    // cached list entry.
    ApiRequests.getRoomInfo(getContext(), room.getId(), new MyCallback<MZRoomInfo>() {
      @Override
      public void onSuccess(MZRoomInfo result)
      {
        wantToLiveLayout.setEnabled(true);
        Logger.debug("intentToLive# url:%s", result.getPushRtmpMobile());
        LiveCameraActivity.start(getContext(), result.getPushRtmpMobile(), 2, false, 1, result.getImGroupId(), result.getId());
      }

      @Override
      public void onFailure(int code, String message)
      {
        Log.d(tag, message);
        wantToLiveLayout.setEnabled(true);
      }
    });
  }

  //加载用户信息
  private void loadUser()
  {
    String uid = UserSession.getInstance(getContext()).getUserId();
    ApiRequests.getUserById(getContext(), uid, new MyCallback<MZUser>() {
      @Override
      public void onCache(MZUser result)
      {
        // The cached copy is bound first, then replaced by the network result when it arrives.
        user = result;
        bindUser();
      }

      @Override
      public void onSuccess(MZUser result)
      {
        user = result;
        bindUser();
      }

      @Override
      public void onFailure(int code, String message)
      {
        Toast.makeText(context, "加载用户信息失败", Toast.LENGTH_SHORT).show();
      }
    });


  }

  /*返回键交给父Activity处理*/
  @Override
  public void onBackPressed()
  {
    // Forwards back presses to the hosting parent activity instead of finishing this one.
    getParent().onBackPressed();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result carrying data is handled; request code 1 comes from the photo
    // picker started in onClick.
    if (resultCode == android.app.Activity.RESULT_OK && data != null) {
      switch (requestCode) {
        case 1:
          ArrayList<String> photoPaths = data.getStringArrayListExtra("extra_selected_photo_paths");
          PostPhotoActivity.startPhotoPost(getContext(), "", photoPaths);
          break;
      }
    }
  }
}
