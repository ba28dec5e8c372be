/*
 * Runs a camera live-stream push screen: it reads the stream target and camera options from the
 * launching intent, fills cameraParams, and drives the recorder through the SurfaceView lifecycle.
 * The recorder is prepared when the surface is created or the activity resumes, and is stopped and
 * reset when the surface is destroyed or the activity pauses. A five-second countdown presses the
 * push button, and isRecording tracks whether pushing should resume after each re-prepare. Taps
 * focus and pinches zoom. Room events from the message subscription update the control panel until
 * onDestroy leaves the IM group and unsubscribes.
 */
package com.obbetix.eim.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.duanqu.qupai.logger.DataStatistics;
import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZGiftNotify;
import com.obbetix.eim.bean.MZNotifyWrapper;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.MqttManager.MessageListener;
import com.obbetix.eim.manager.MqttManager.RoomType;
import com.obbetix.eim.manager.PlaybackManager;
import com.obbetix.eim.view.LiveControlLayout;
import com.obbetix.mzlibs.base.SafeHandler;
import com.obbetix.mzlibs.util.DeviceUtil;
import com.obbetix.mzlibs.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LiveCameraActivity extends BaseActivity implements MessageListener {
	/**
	 * Only CAMERA and RECORD_AUDIO get a denial toast; READ_PHONE_STATE is requested with them but
	 * refused silently.
	 */
	private final static String[] PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE };

	/**
	 * Must match the key read in readIntentExtras; the other extra keys are written and read as
	 * inline literals in start and readIntentExtras.
	 */
	private final static String GROUP_ID_EXTRA = "extra_im_group_id";
	/* UI */
	// 直播控制面板
	private LiveControlLayout controlLayout;

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether
	 * a preview can be re-prepared.
	 */
	private Surface surface;
	// 房间ID
	private String roomId;
	// IM聊天室ID
	private String groupId;
	// 视频推流目标地址
	private String pushUrl;
	// 推流视频的分辨率
	private int videoResolution;
	// 是否横屏
	private boolean isLandscape;
	// 摄像头方向，1表示前置
	private int cameraFacing;
	// 录制实例
	private AlivcMediaRecorder recorder;
	// 控制开始直播和停止直播
	private Button pushButton;

	/* 相机控制：变焦和聚焦 */
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/* 直播相关参数 */
	DataStatistics.ReportListener reportListener = new DataStatistics.ReportListener() {

		@Override
		public void onInfoReport() {
		}
	};
	/**
	 * Shared prepare parameters, filled in onCreate and updated on camera switch and rotation, so
	 * every later prepare reuses the current camera and rotation.
	 */
	private Map<String, Object> cameraParams = new HashMap<>();
	// 是否正在直播
	private boolean isRecording = false;
	// 预览宽度
	private int previewWidth = 0;
	// 预览高度
	private int previewHeight = 0;

	/**
	 * surfaceCreated runs after onCreate returns, so recorder and cameraParams are already set
	 * when the callback first fires.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			holder.setKeepScreenOn(true);
			surface = holder.getSurface();
			// 第2步：准备直播，设置surface和相机的参数
			recorder.prepare(cameraParams, surface);
			// 第2.1步：前置摄像头时开启效果标志
			if ((int) cameraParams.get("camera-facing") == 1) {
				// Unboxing the "camera-facing" value needs that key present, which onCreate
				// guarantees before any surface exists.
				recorder.addFlag(1);
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// 第3步：设置预览视频宽高
			recorder.setPreviewSize(width, height);
			// Kept so taps can be converted into fractions of the preview; they stay 0 until the
			// first surfaceChanged.
			previewWidth = width;
			previewHeight = height;

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surface = null;
			// 第9步：停止直播
			recorder.stopRecord();
			// Reset after stopping so the next prepare from surfaceCreated or onResume starts from
			// a fresh recorder state.
			recorder.reset();
		}
	};

	private DataStatistics statistics = new DataStatistics(1000);
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Skips focusing until surfaceChanged has stored a nonzero size, which avoids dividing
			// by zero.
			if (0 < previewWidth && 0 < previewHeight) {
				// Example: a tap at (540, 960) on a 1080x1920 preview focuses at (0.5, 0.5).
				float px = e.getX();
				float py = e.getY();
				// 第10.1步：聚焦，坐标换算为相对预览宽高的比例
				recorder.focusing(px / previewWidth, py / previewHeight);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Both detectors see every event, so a tap and a pinch are recognised from the same
			// stream; returning true keeps the rest of the gesture coming to this listener.
			gestureDetector.onTouchEvent(event);
			scaleDetector.onTouchEvent(event);
			return true;
		}
	};
	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 第10.2步：变焦/缩放
			recorder.setZoom(detector.getScaleFactor(), null);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	};

	/**
	 * 视频推流相关状态监听器
	 */
	private OnRecordStatusListener recordStatusListener = new OnRecordStatusListener() {

		@Override
		public void onDeviceAttach() {

		}

		@Override
		public void onSessionAttach() {
			// Restarts the push on a new session only if the user had started one and a target URL
			// exists, then centres focus at (0.5, 0.5).
			if (isRecording && !TextUtils.isEmpty(pushUrl)) {
				recorder.startRecord(pushUrl);
			}
			recorder.focusing(0.5f, 0.5f);
		}

		@Override
		public void onIllegalOutputResolution() {
			Log.d("AlivcLiveCameraActivity", "selected illegal output resolution");
		}

		@Override
		public void onSessionDetach() {

		}

		@Override
		public void onDeviceDetach() {
		}

		@Override
		public void onDeviceAttachFailed(int reason) {

		}

	};

	private OnNetworkStatusListener networkStatusListener = new OnNetworkStatusListener() {
		@Override
		public void onNetworkBusy() {
			// 第8.1步：弱网处理
			Toast toast = Toast.makeText(LiveCameraActivity.this, "当前网络状态极差，已无法正常流畅直播，确认要继续直播吗？", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			toast.show();
			Log.d("LiveRecord", "=== onNetworkBusy ===");
		}

		@Override
		public void onNetworkFree() {
			Log.d("AlivcLiveCameraActivity", "=== onNetworkFree ===");
		}

		@Override
		public void onConnectionStatusChange(int status) {
			switch (status) {
			case 1:
				ToastUtil.show(LiveCameraActivity.this, "开始连接直播服务器");
				Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_START ===");

				break;
			case 2:
				Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_ESTABLISHED ===");

				ToastUtil.show(LiveCameraActivity.this, "连接服务器完成 开始直播");

				break;
			case 4:
				Log.d("LiveRecord", "=== AlivcStatusCode.STATUS_CONNECTION_CLOSED ===");

				ToastUtil.show(LiveCameraActivity.this, "断开服务器 直播结束");

				// Stops the push when the connection is reported closed; isRecording is left as it
				// was.
				recorder.stopRecord();
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onNetworkReconnectFailed() {
			// 重连失败时提示并停止推流
			showToast("长时间重连失败，已不适合直播，请退出");
			recorder.stopRecord();
			return false;
		}
	};

	private OnLiveRecordErrorListener recordErrorListener = new OnLiveRecordErrorListener() {
		@Override
		public void onError(int errorCode) {
			switch (errorCode) {
			// This one code gets a dedicated authorisation message; any other code is shown with
			// its number.
			case -1313558101:
				ToastUtil.show(LiveCameraActivity.this, "你无该房间的授权, 请联系房间管理员");
				break;
			default:
				ToastUtil.show(LiveCameraActivity.this, "连接服务器失败: " + errorCode);
				break;
			}
		}
	};

	// 效果是否开启
	private boolean effectEnabled = true;
	/**
	 * 开始直播前的倒计时
	 */
	private int countDown = 5;

	/**
	 * Each message shows the current count, schedules the next message one second later and
	 * decrements. Starting from 5: 5 is shown at once, then 4, 3, 2, 1 a second apart, and at
	 * about five seconds the count is 0, so the label is hidden and the push button is clicked.
	 */
	private SafeHandler countDownHandler = new SafeHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (countDown > 0) {
				controlLayout.setCountDownText(String.valueOf(countDown));
				countDownHandler.sendEmptyMessageDelayed(0, 1000);
				countDown--;
			} else {
				controlLayout.setCountDownVisibility(View.GONE);
				pushButton.performClick();
			}
			return true;
		}
	});

	/**
	 * Writes the extras that readIntentExtras reads back; FLAG_ACTIVITY_NEW_TASK lets callers
	 * launch from a non-activity context.
	 */
	public static void start(Context context, String url, int videoSize, boolean screenOrientation, int cameraFace,
			String groupId, String roomId) {
		Intent intent = new Intent(context, LiveCameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("video_resolution", videoSize);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("front_camera_face", cameraFace);
		intent.putExtra("extra_room_id", roomId);
		intent.putExtra(GROUP_ID_EXTRA, groupId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_camera);
		// The runtime request is asynchronous, so setup below continues whether or not the user
		// grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 请求权限
			requestPermissions();
		} else {

			// Before runtime permissions, only the first missing permission, camera before audio,
			// gets a toast.
			int resId = 0;
			if (!DeviceUtil.checkPermission(getContext(), Manifest.permission.CAMERA))
				resId = R.string.no_camera_permission;
			else if (!DeviceUtil.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO))
				resId = R.string.no_record_audio_permission;
			if (resId != 0)
				Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
		}

		// 获取上个页面带过来的参数
		readIntentExtras();
		// Views must exist before the control layout is used below and before the countdown
		// starts.
		initViews();
		setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The callback is registered before the recorder is created; this works because the
		// surface callbacks fire later on the main thread.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		surfaceView.getHolder().addCallback(surfaceCallback);

		surfaceView.setOnTouchListener(touchListener);
		gestureDetector = new GestureDetector(surfaceView.getContext(), gestureListener);
		scaleDetector = new ScaleGestureDetector(surfaceView.getContext(), scaleListener);
		// 第0步：初始化录制实例
		recorder = AlivcMediaRecorderFactory.createMediaRecorder();
		recorder.init(this);

		// statistics runs on a 1000-value interval set at construction and is stopped in
		// onDestroy.
		statistics.setReportListener(reportListener);
		recorder.getRecordReporter();
		statistics.start();
		recorder.setOnRecordStatusListener(recordStatusListener);
		// 实现推流过程中的网络状态反馈。
		recorder.setOnNetworkStatusListener(networkStatusListener);
		// 实现推流过程中的关键错误反馈。
		recorder.setOnRecordErrorListener(recordErrorListener);
		// 摄像头方向
		cameraParams.put("camera-facing", cameraFacing);
		// 变焦倍数
		cameraParams.put("max-zoom-level", 3);
		// 设置输出分辨率
		cameraParams.put("output-resolution", videoResolution);
		// 视频推流的最大码率
		cameraParams.put("max-video-bitrate", 800 * 1000);
		// 默认旋转角度
		cameraParams.put("display-rotation", isLandscape ? 90 : 0);
		// 设置拍摄曝光补偿值
		cameraParams.put("exposure-compensation", 20);
		// 拍摄帧率
		cameraParams.put("frame-rate", 35);

		// Joins chat before the countdown so room events can arrive while the push begins.
		IMManager.getInstance().joinGroup(groupId, null);
		MqttManager.getInstance().subscribeAsync(RoomType.CHAT_ROOM, roomId, this);
		controlLayout.setupIm(groupId);

		countDownHandler.sendEmptyMessage(0);
	}

	/**
	 * Without extras, all fields keep defaults: null strings, 0 resolution and facing, portrait.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pushUrl = extras.getString("url");
			videoResolution = extras.getInt("video_resolution");
			isLandscape = extras.getBoolean("screen_orientation");
			cameraFacing = extras.getInt("front_camera_face");
			roomId = extras.getString("extra_room_id");
			groupId = extras.getString(GROUP_ID_EXTRA);
		}
	}

	/**
	 * Requests all three permissions together if any one is missing; request code 1 is matched in
	 * onRequestPermissionsResult.
	 */
	private void requestPermissions() {
		boolean permissionOk = true;
		for (String permission : PERMISSIONS) {
			if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
				permissionOk = false;
			}
		}

		if (!permissionOk) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
		}
	}

	private void initViews() {
		// The push button toggles between starting and stopping; isRecording records the outcome
		// and its label shows which action comes next.
		pushButton = (Button) findViewById(R.id.btn_live_push);
		pushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRecording) {
					try {
						// 第7.1步：开始直播
						recorder.startRecord(pushUrl);

						pushButton.setText(getContext().getResources().getString(R.string.live_stop));
						// Set only when the push started, so onSessionAttach and onResume restart
						// only a push that is running.
						isRecording = true;
					} catch (Exception e) {
						// 第7.5步：可在此捕获启动推流失败的异常。
						ToastUtil.show(LiveCameraActivity.this, "开始直播失败，请重试");
					}
				} else {
					// 第7.5步：停止直播
					recorder.stopRecord();

					pushButton.setText(getContext().getResources().getString(R.string.live_push));
					isRecording = false;

				}
			}
		});

		ImageView cameraButton = (ImageView) findViewById(R.id.iv_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The returned id is stored in cameraParams so a later prepare reopens the same
				// camera; id 1 also turns the effect flag back on.
				int cameraId = recorder.switchCamera();
				/*
				 * 第10.3步：切换到前置摄像头时开启效果标志
				 */
				if (cameraId == 1) {
					recorder.addFlag(1);
				}
				cameraParams.put("camera-facing", cameraId);
			}
		});

		ImageView effectButton = (ImageView) findViewById(R.id.iv_effect);
		effectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles effect flag 1; effectEnabled starts true to match the flag added for a
				// front camera.
				if (!effectEnabled) {
					recorder.addFlag(1);
					effectEnabled = true;
				} else {
					// 第10.4步：关闭效果
					recorder.removeFlag(1);
					effectEnabled = false;
				}
			}
		});

		ImageView rotateButton = (ImageView) findViewById(R.id.iv_screen_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching requested orientation triggers onConfigurationChanged, which
				// recomputes display-rotation and re-prepares.
				int orientation = getRequestedOrientation();
				setRequestedOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		ImageView closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same confirmation as onBackPressed; only the confirm button finishes the
				// activity.
				showConfirmDialog(null, "你确认退出直播吗?", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

			}
		});

		controlLayout = (LiveControlLayout) findViewById(R.id.livecontrollayout);
		assert controlLayout != null;
		controlLayout.setRoomId(roomId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Unpauses whatever playback the playback manager currently holds.
		if (PlaybackManager.getInstance().getCurrent() != null) {
			PlaybackManager.getInstance().getCurrent().setPaused(false);
		}
		/* set the AlivcMediaRecorder preview */
		if (surface != null) {
			// Re-prepares only if the surface survived the pause; otherwise surfaceCreated does it
			// later.
			recorder.prepare(cameraParams, surface);

			Log.d("AlivcMediaRecorder", " onResume==== isRecording =" + isRecording + "=====");
			if (isRecording) {
				/* auto-recording after onPause() which calls stopRecord */
				recorder.startRecord(pushUrl);
			}
		}
	}

	@Override
	protected void onPause() {
		// Stopping without clearing isRecording lets onResume restart the push; reset always runs
		// so the next prepare starts from scratch.
		if (isRecording)
			recorder.stopRecord();
		recorder.reset();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		showConfirmDialog(null, "你确认退出直播吗?", "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing pending countdown messages before release prevents a late tick from clicking
		// push on the released recorder.
		super.onDestroy();

		/*
		 * release the AlivcMediaRecorder instance
		 */
		statistics.stop();
		// a countdown still running would press the push button on the released recorder
		countDownHandler.removeCallbacksAndMessages(null);
		recorder.release();
		IMManager.getInstance().exitGroup(groupId);
		MqttManager.getInstance().unsubscribeAsync(RoomType.CHAT_ROOM, roomId, this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1:
			// Walks the result arrays in parallel; denied permissions other than camera and audio
			// produce no toast.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PermissionChecker.PERMISSION_DENIED) {
					int resId = 0;
					if (Manifest.permission.CAMERA.equals(permissions[i])) {
						resId = R.string.no_camera_permission;

					} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
						resId = R.string.no_record_audio_permission;
					}
					if (resId != 0)
						Toast.makeText(LiveCameraActivity.this, resId, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Landscape switches the window to full screen and portrait forces it out, and isLandscape
		// follows the new configuration.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			/* full screen */
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isLandscape = true;
		} else {
			/* not full screen */
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			isLandscape = false;
		}
		// Example: landscape gives rotation 90, portrait gives 0, matching the value set in
		// onCreate.
		cameraParams.put("display-rotation", isLandscape ? 90 : 0);

		/*
		 * 切换横屏和竖屏时重新prepare，使新的参数设置生效
		 */
		onPause();
		onResume();
	}

	@Override
	public void onMessage(MZNotifyWrapper wrapper) {
		timber.log.Timber.d("onMQTTMsgRecv# %s", wrapper);
		// Each event name implies the payload type cast below; names not listed are ignored.
		switch (wrapper.getName()) {
		case "user_join":
			controlLayout.setRoomUser((MZUser) wrapper.getObj());
			break;
		case "user_leave":
			controlLayout.bindUser((MZUser) wrapper.getObj());
			break;
		case "send_gift":
			MZGiftNotify giftNotify = (MZGiftNotify) wrapper.getObj();
			controlLayout.showGiftNotify(giftNotify.getSenderAvatar(), giftNotify.getSenderNickname(), giftNotify.getGift().getImage(), giftNotify.getGift().getName());
			break;
		}
	}
}
