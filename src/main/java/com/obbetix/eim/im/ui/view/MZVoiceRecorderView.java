/*
 * A press-to-talk recording overlay driven by touch events that a record button forwards to
 * handleTouch. A press starts the shared VoiceRecorder and shows this view. Moving above the
 * button's top edge switches the hint to release-to-cancel. Releasing up there discards the
 * recording, and releasing inside stops it and reports the file path and duration to the listener.
 * A screen-dim wake lock is held while recording, and VoiceRecorder posts messages to the handler,
 * whose what value chooses one of 14 microphone frames.
 */
package com.obbetix.eim.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.im.media.VoiceRecorder;
import com.obbetix.mzlibs.util.DeviceUtil;
import com.obbetix.mzlibs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音控件
 */
public class MZVoiceRecorderView extends RelativeLayout {

	/**
	 * Passed to VoiceRecorder.startRecording; the what field of each message it receives is read
	 * as a volume level.
	 */
	protected Handler handler = new VolumeHandler();

	private TextView hintText;

	private ImageView micIcon;

	private PowerManager.WakeLock wakeLock;

	protected List<Drawable> frames;

	public MZVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public MZVoiceRecorderView(Context context) {
		this(context, null);
	}

	public MZVoiceRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_voice_recorder, this);
		micIcon = (ImageView) findViewById(R.id.vr_iv_mic);
		hintText = (TextView) findViewById(R.id.vr_tv_recording_hint);
		frames = new ArrayList<Drawable>();
		// Builds names ease_record_animate_01 to ease_record_animate_14 with two-digit padding, so
		// frames holds 14 entries at indexes 0 to 13.
		for (int i = 1; i <= 14; i++) {
			String name = String.format("ease_record_animate_%02d", i);
			int resId = getContext().getResources().getIdentifier(name, "drawable",
					getContext().getPackageName());
			frames.add(getContext().getResources().getDrawable(resId));
		}
		PowerManager pm = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);
		// Only created here; startRecording acquires it, and finishRecording and cancelRecording
		// release it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demoapp");
	}

	/**
	 * 处理触摸按钮后录音触发的动作
	 */
	public boolean handleTouch(View v, MotionEvent event,
			VoiceRecordListener listener) {
		// Each handled action returns true so the touch stream keeps coming to the caller's view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 开始录音
			startRecording();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A negative y means the finger is above the top edge of the view that received the
			// touch.
			if (event.getY() < 0) {
				showReleaseCancelHint();
			} else {
				showMoveUpHint();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// 如果手指移动到按钮外则是取消录制
			if (event.getY() < 0) {
				cancelRecording();
			} else {
				if (listener != null) {
					long duration = finishRecording();
					// A non-positive duration from VoiceRecorder.stop is reported as a
					// cancellation rather than a finished recording.
					if (duration > 0) {
						listener.onRecordFinished(getVoiceFilePath(), duration);
					} else {
						listener.onRecordCancelled();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// The gesture was taken away (e.g. by a parent), so the recording is dropped.
			cancelRecording();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 取消录制
	 */
	private void cancelRecording() {
		// Released only when held, because releasing a wake lock that is not held throws.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// The view is hidden only when a recording was actually running.
		if (VoiceRecorder.getInstance().isRecording()) {
			VoiceRecorder.getInstance().discard();
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 完成录制
	 */
	public long finishRecording() {
		// Hides the overlay and releases the lock before stopping; the value VoiceRecorder.stop
		// returns is used as the duration.
		setVisibility(View.INVISIBLE);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		return VoiceRecorder.getInstance().stop();
	}

	/**
	 * 获取录制之后的音频文件路径
	 */
	public String getVoiceFilePath() {
		return VoiceRecorder.getInstance().getOutputPath();
	}

	/**
	 * 移动到录音区域时录音按钮上的提示
	 */
	private void showMoveUpHint() {
		hintText.setText(getContext().getResources().getString(
				R.string.recording_move_up_cancel_hint));
		hintText.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 移动到录音区域之外时录音按钮上的提示
	 */
	private void showReleaseCancelHint() {
		hintText.setText(getResources().getString(R.string.recording_release_cancel_hint));
	}

	@SuppressLint("HandlerLeak")
	private class VolumeHandler extends Handler {

		public void handleMessage(Message msg) {
			// 按音量选择动画帧
			int index = msg.what * 13 / 32767;
			micIcon.setImageDrawable(frames.get(index));
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecording() {
		// Without a storage card it shows a toast and returns before the wake lock is taken or the
		// view is shown.
		if (!DeviceUtil.hasSdCard()) {
			ToastUtil.show(getContext(), "无存储卡支持");
			return;
		}
		// The lock is taken and the overlay shown with its first hint before recording starts.
		wakeLock.acquire();
		setVisibility(View.VISIBLE);
		showMoveUpHint();
		VoiceRecorder.getInstance().startRecording(getContext(), handler);
	}

	public interface VoiceRecordListener {

		void onRecordFinished(String voicePath, long duration);

		void onRecordCancelled();
	}

}
