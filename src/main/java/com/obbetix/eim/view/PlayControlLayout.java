/*
 * Builds the video-player overlay: a top bar and a line selector, plus the room summary, chat list
 * and bottom controls in full screen, toggled together by taps on the layout itself. A WeakHandler
 * hides the line selector and top bar five seconds after they are shown, and a message of type 1
 * drops any pending hide. setup stores the room so the coin label can open its contribution board,
 * and setFullScreen swaps which panels show and where the selector sits. While attached to a
 * window the layout listens to MqttManager and turns user join and leave notifications into
 * MembersView updates. Button taps go to OnItemListener as integer codes.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.RoomContributionBoardActivity;
import com.obbetix.eim.bean.MZLineInfo;
import com.obbetix.eim.bean.MZNotifyWrapper;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.util.DeviceUtil;
import com.obbetix.mzlibs.view.CircleImageView;

import util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>视频布局</p>
 * 主要是一个LineChannelLayout（视频内嵌线路选择器）
 * <p>
 */

public class PlayControlLayout extends RelativeLayout implements View.OnClickListener, MqttManager.MessageListener {

  private View topBar;
  private ImageView backButton;
  private ImageView moreButton;
  private TextView roomNameText;
  private View roomBriefLayout;
  private MembersView membersView;
  private TextView titleText;
  private TextView roomCoinText;
  private TextView memberCountText;
  private CircleImageView coverImage;
  private Button followButton;
  private LineChannelLayout lineChannelLayout;
  private MessageRecyclerView messageList;
  private LinearLayout roomBottomLayout;
  private LinearLayout controlLayout;
  private ImageView danmakuButton;
  private ImageView messageButton;
  private ImageView likeButton;
  private ImageView giftButton;
  private LinearLayout inputLayout;
  private EditText inputEdit;
  private TextView sendText;

  /**
   * Receives the codes 1 back, 4 like, 5 more and 6 gift from onClick; while it is null those taps
   * do nothing.
   */
  private OnItemListener itemListener;
  /**
   * Drives the auto-hide timer: message 0 toggles the controls, message 1 cancels pending 0
   * messages.
   */
  private Handler handler;

  /**
   * Null until setup is called; the coin label tap checks it before opening the board.
   */
  private MZRoomInfo roomInfo;
  /**
   * Read by toggleControls, so the top bar is shown or hidden with the selector only in the
   * non-full-screen layout.
   */
  private boolean fullScreen = false;

  public PlayControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public PlayControlLayout(Context context) {
    this(context, null);
  }

  public PlayControlLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.include_play_control_layout, this);

    topBar = findViewById(R.id.rl_top);
    backButton = (ImageView) findViewById(R.id.iv_back);
    moreButton = (ImageView) findViewById(R.id.iv_more);
    roomNameText = (TextView) findViewById(R.id.tv_room_name);

    roomBriefLayout = findViewById(R.id.ll_room_brief);
    membersView = (MembersView) findViewById(R.id.members_view);
    titleText = (TextView) findViewById(R.id.tv_title);
    roomCoinText = (TextView) findViewById(R.id.room_coin_tv);
    memberCountText = (TextView) findViewById(R.id.tv_member_count);
    coverImage = (CircleImageView) findViewById(R.id.civ_cover);
    followButton = (Button) findViewById(R.id.btn_follow);
    lineChannelLayout = (LineChannelLayout) findViewById(R.id.livechannellayout);

    messageList = (MessageRecyclerView) findViewById(R.id.rv_message);

    roomBottomLayout = (LinearLayout) findViewById(R.id.ll_room_bottom);

    controlLayout = (LinearLayout) findViewById(R.id.ll_control);
    danmakuButton = (ImageView) findViewById(R.id.iv_danmaku);
    messageButton = (ImageView) findViewById(R.id.iv_message);
    likeButton = (ImageView) findViewById(R.id.tv_like);
    giftButton = (ImageView) findViewById(R.id.iv_gift);

    inputLayout = (LinearLayout) findViewById(R.id.ll_input);
    inputEdit = (EditText) findViewById(R.id.et_input);
    sendText = (TextView) findViewById(R.id.tv_send);

    // The first auto-toggle fires five seconds after construction, whatever setFullScreen calls
    // happen in between.
    handler = new WeakHandler(this);
    handler.sendEmptyMessageDelayed(0, 5000);

    // Starts in the non-full-screen layout; that call ends with toggleControls, so the selector's
    // inflated visibility is flipped once here.
    setFullScreen(false);
    bindClicks();
  }

  private void bindClicks() {
    // The layout itself is clickable, so a tap that no child consumes reaches the default branch
    // of onClick.
    setOnClickListener(this);
    backButton.setOnClickListener(this);
    moreButton.setOnClickListener(this);
    roomCoinText.setOnClickListener(this);
    danmakuButton.setOnClickListener(this);
    messageButton.setOnClickListener(this);
    likeButton.setOnClickListener(this);
    giftButton.setOnClickListener(this);
    sendText.setOnClickListener(this);
  }

  /**
   * Flips the line selector. Hiding also posts message 1 so any queued hide is discarded, while
   * showing queues a new hide in 5000 ms. In full screen the top bar is left GONE, as
   * setFullScreen set it.
   */
  private void toggleControls() {
    if (lineChannelLayout.getVisibility() == View.VISIBLE) {
      lineChannelLayout.setVisibility(View.GONE);
      if (!fullScreen) topBar.setVisibility(GONE);
      handler.sendEmptyMessage(1);
    } else {
      if (!fullScreen) topBar.setVisibility(VISIBLE);
      lineChannelLayout.setVisibility(View.VISIBLE);
      handler.sendEmptyMessageDelayed(0, 5000);
    }
  }

  /**
   * Holds the layout only weakly, so a delayed message still in the queue does not keep a detached
   * view alive; once the layout is collected, message 0 does nothing.
   */
  private static class WeakHandler extends Handler {

    private final WeakReference<PlayControlLayout> layoutRef;

    WeakHandler(PlayControlLayout layout) {
      layoutRef = new WeakReference<>(layout);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      PlayControlLayout layout = layoutRef.get();
      switch (msg.what) {
        case 0:
          if (layout != null)
            layout.toggleControls();
          break;
        case 1:
          // Runs when message 1 is dequeued and clears every pending message 0, cancelling the
          // auto-hide.
          removeMessages(0);
          break;
      }
    }
  }

  public void setOnItemListener(OnItemListener listener) {
    this.itemListener = listener;
  }

  /**
   * Full screen shows the room summary, chat and bottom controls and hides the top bar; otherwise
   * the reverse. The selector is centred vertically in full screen and pinned to the bottom
   * otherwise, with the opposite rule removed so the two never combine.
   */
  public void setFullScreen(boolean isFullScreen) {
    this.fullScreen = isFullScreen;
    if (fullScreen) {
      topBar.setVisibility(GONE);
      roomBriefLayout.setVisibility(VISIBLE);
      messageList.setVisibility(VISIBLE);
      roomBottomLayout.setVisibility(VISIBLE);
    } else {
      topBar.setVisibility(VISIBLE);
      roomBriefLayout.setVisibility(GONE);
      messageList.setVisibility(GONE);
      roomBottomLayout.setVisibility(GONE);
    }

    //横屏竖屏控制channel的位置
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineChannelLayout.getLayoutParams();
    if (fullScreen) {
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else {
      layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    // Each call flips the selector's visibility from its current state and then starts or cancels
    // the hide timer.
    toggleControls();
  }

  public void setChannelList(List<MZLineInfo> lines, int selectedIndex) {
    lineChannelLayout.setData(lines, selectedIndex);
  }

  @Override
  protected void onAttachedToWindow() {
    // Registration is tied to window attachment and removed in onDetachedFromWindow, so
    // notifications arrive only while the view is attached.
    MqttManager.getInstance().addListener(this);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    MqttManager.getInstance().removeListener(this);
    super.onDetachedFromWindow();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        if (itemListener != null) {
          itemListener.onItemClick(1);
        }
        break;

      case R.id.iv_more:
        if (itemListener != null) {
          itemListener.onItemClick(5);
        }
        break;

      case R.id.iv_gift:
        if (itemListener != null) {
          itemListener.onItemClick(6);
        }
        break;
      case R.id.iv_danmaku:
        // The danmaku button swaps the control row for the text input row.
        setInputShown(true);
        break;

      case R.id.tv_like:
        if (itemListener != null) {
          itemListener.onItemClick(4);
        }
        break;

      case R.id.tv_send:
        // The text goes to the message list as typed, with no emptiness check, and then the field
        // is cleared.
        messageList.sendText(inputEdit.getText().toString());
        inputEdit.setText("");
        break;

      case R.id.room_coin_tv:
        if (roomInfo != null) {
          RoomContributionBoardActivity.start(getContext(), roomInfo.getId());
        }
        break;

      default:
        // Only the layout's own taps act here; any other registered view without a case, such as
        // the message button, ends here with no effect.
        if (v.equals(this)) {
          // While input is open, a background tap closes it and the keyboard instead of toggling
          // the controls.
          if (inputLayout.getVisibility() == VISIBLE) {
            setInputShown(false);
          } else {
            toggleControls();
          }
        }
        break;
    }
  }

  /**
   * The control row and input row are always opposite; the keyboard is hidden only when closing,
   * and opening does not request it.
   */
  private void setInputShown(Boolean isShown) {
    if (!isShown) DeviceUtil.hideSoftInput(inputEdit);
    controlLayout.setVisibility(isShown ? GONE : VISIBLE);
    inputLayout.setVisibility(isShown ? VISIBLE : GONE);
  }

  public void setLineChangedListener(LineChannelLayout.OnLineClickListener listener) {
    lineChannelLayout.setOnItemClicked(listener);
  }

  public void setupIm(String groupId) {
    messageList.setupIm(groupId);
  }

  /**
   * Needs a non-null room because its fields are read directly. Stores it for the coin tap and
   * fills both name views, the cover, the member count and the coin total, and marks the like
   * button selected when the room is already followed.
   */
  public void setup(MZRoomInfo roomInfo) {
    this.roomInfo = roomInfo;
    membersView.setup(roomInfo.getId());
    titleText.setText(String.valueOf(roomInfo.getName()));
    ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(roomInfo.getCoverImage()), coverImage);
    roomNameText.setText(String.valueOf(roomInfo.getName()));
    memberCountText.setText(String.valueOf(roomInfo.getMemberNum()));
    likeButton.setSelected(roomInfo.isAlreadyFollowed());

    roomCoinText.setText(String.valueOf(roomInfo.getCoin()));
  }

  @Override
  public void onMessage(MZNotifyWrapper message) {
    // Null messages, empty names and unrecognised names are ignored; for join and leave the
    // payload is cast to MZUserBase, so another object type there throws ClassCastException.
    Logger.log("", message);
    if (message != null && !TextUtils.isEmpty(message.getName())) {
      if (message.getName().equals("user_join")) {
        membersView.addMember((MZUserBase) message.getObj());
      } else if (message.getName().equals("user_leave")) {
        membersView.removeMember((MZUserBase) message.getObj());
      }
    }
  }

  /**
   * Callback for overlay buttons, identified by the integer codes sent from onClick.
   */
  public interface OnItemListener {

    void onItemClick(int button);
  }
}
