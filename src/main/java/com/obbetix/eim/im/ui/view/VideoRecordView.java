/*
 * A RelativeLayout that opens a camera during construction, shows it through a CameraPreview, and
 * records a 640x480 MPEG-4 clip with MediaRecorder. Tapping the control bar starts recording, and
 * tapping it again stops and keeps the clip. prepareRecorder stops the preview and unlocks the
 * camera for the recorder. stopRecording re-locks the camera, releases the recorder, deletes the
 * file when the clip is abandoned or closes the camera when it is kept, then reports success, path
 * and elapsed time to the listener. cameraFacing holds 2 for the back camera and 1 for the front
 * camera, and switchCamera reopens the camera with the other value. Detaching from the window
 * releases the recorder and then the camera.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.im.util.RotationUtils;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.DeviceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 视频录制控件
 */
public class VideoRecordView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = VideoRecordView.class.getSimpleName();

	/** 录制指示器 */
	private ImageView indicator;

	/** 显示指示器/录制控制条 */
	private TextView controlBar;

	/**
	 * Disabled while switchCamera releases and reopens the camera, and enabled again afterwards.
	 */
	private ImageView switchButton;

	/**
	 * Assigned by openCamera and set to null by closeCamera and by switchCamera before it reopens.
	 */
	private Camera camera;

	/** 摄像头旋转角度 */
	private int displayOrientation;

	/** 默认后置摄像头（2：后置，1：前置） */
	private int cameraFacing = 2;

	/** 视频宽度 */
	private int videoWidth = 640;

	/** 视频高度 */
	private int videoHeight = 480;

	/** 摄像头预览 */
	private CameraPreview preview;

	/**
	 * Receives onRecordingCompleted from stopRecording.
	 */
	private VideoRecordingListener listener;

	/** 最大时长（毫秒） */
	private int maxDuration = 30000;

	/** 是否正在录制 */
	private boolean recording = false;

	/** 录制开始时间 */
	private long startTime = 0L;

	/**
	 * Created anew for each recording in prepareRecorder and set to null by releaseRecorder.
	 */
	private MediaRecorder recorder;

	/** 录制视频的保存路径 */
	private String outputPath;

	public VideoRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public VideoRecordView(Context context) {
		this(context, null);
	}

	public VideoRecordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Walks the choices in order and returns the first size that has height at most 320 and width
	 * exactly 4/3 of its height; otherwise it returns the last size with height at most 320,
	 * otherwise the last choice. An empty list throws IndexOutOfBoundsException, which
	 * openCamera's RuntimeException handler turns into a false return.
	 */
	private static Size chooseVideoSize(List<Size> choices) {
		Size result = null;
		for (Size size : choices) {
			if (size.height <= 320) {
				if (size.width == size.height * (4f / 3)) {
					return size;
				}
				result = size;
			}
		}
		if (result != null) {
			return result;
		} else {
			Log.d(TAG, "chooseVideoSize#Couldn't find any suitable video size");
			return choices.get(choices.size() - 1);
		}
	}

	/**
	 * Keeps options whose height equals width*h/w and that are at least width by height, and
	 * returns the smallest by area, else the first choice. For example, 640x480 with a 320x240
	 * ratio requires height 640*240/320 = 480 and width at least 640, so 640x480 beats 720x480.
	 */
	private static Size chooseOptimalSize(List<Size> choices, int width,
			int height, Size aspectRatio) {
		List<Size> bigEnough = new ArrayList<Size>();
		int w = aspectRatio.width;
		int h = aspectRatio.height;
		for (Size option : choices) {
			if (option.height == width * h / w && option.width >= width && option.height >= height) {
				bigEnough.add(option);
			}
		}
		if (bigEnough.size() > 0) {
			return Collections.min(bigEnough, new AreaComparator());
		} else {
			Log.d(TAG, "chooseOptimalSize#Couldn't find any suitable preview size");
			return choices.get(0);
		}
	}

	/**
	 * Does nothing without an open camera or with fewer than two cameras; otherwise it releases
	 * the current camera and reopens it with the other facing value.
	 */
	private void switchCamera() {
		if (camera == null) {
			return;
		}
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		switchButton.setEnabled(false);
		if (null != camera) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		switch (cameraFacing) {
		case 1:
			cameraFacing = 2;
			openCamera();
			break;
		case 2:
			cameraFacing = 1;
			openCamera();
			break;
		}
		switchButton.setEnabled(true);
	}

	private void initView() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.widget_video_record, this);
		indicator = (ImageView) findViewById(R.id.video_iv_indicator);
		controlBar = (TextView) findViewById(R.id.video_tv_control_bar);
		switchButton = (ImageView) findViewById(R.id.video_btn_switch_camera);
		bindClickListeners();
		// With only one camera the back-camera value 2 is forced.
		if (Camera.getNumberOfCameras() < 2) {
			cameraFacing = 2;
		}
		openCamera();
	}

	private void bindClickListeners() {
		switchButton.setOnClickListener(this);
		controlBar.setOnClickListener(this);
	}

	private boolean openCamera() {
		int cameraId = cameraFacing;
		try {
			// 后置对应摄像头 0，前置对应摄像头 1
			int cameraIndex = cameraId == 2 ? 0 : 1;
			camera = Camera.open(cameraIndex);
			Camera.Parameters cameraParameters = camera.getParameters();
			List<Size> list = cameraParameters.getSupportedVideoSizes();
			if (list == null || list.size() == 0) {
				// 未提供视频尺寸时改用预览尺寸
				list = cameraParameters.getSupportedPreviewSizes();
			}
			Size videoSize = chooseVideoSize(list);
			// The preview size is chosen at the video size's aspect ratio, starting from the
			// requested videoWidth by videoHeight.
			Size size = chooseOptimalSize(cameraParameters.getSupportedPreviewSizes(),
					videoWidth, videoHeight, videoSize);
			// 尺寸设置
			if (DeviceConfig.isD2Device()) {
				// D2 devices get the fixed DeviceConfig preview size and no recording hint.
				cameraParameters.setPreviewSize(DeviceConfig.DEFAULT_WIDTH,
						DeviceConfig.DEFAULT_HEIGHT);
			} else {
				cameraParameters.setPreviewSize(size.width, size.height);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					cameraParameters.setRecordingHint(true);
				}
			}
			// The largest supported picture size is used.
			Camera.Size pictureSize = pickPictureSize(cameraParameters
					.getSupportedPictureSizes());
			cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
			setCameraDisplayOrientation(cameraParameters);
			camera.setParameters(cameraParameters);
			// The preview view is added before startPreview; CameraPreview binds the camera to its
			// surface once that surface is created.
			addPreview();
			camera.startPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "openCamera#Open camera fail " + e.getMessage());
			return false;
		}
		Log.d(TAG, "openCamera#Open camera success");
		return true;
	}

	/**
	 * Sorts the list in place by area, largest first, and returns the head; an empty list throws,
	 * which openCamera catches.
	 */
	private Camera.Size pickPictureSize(List<Camera.Size> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareSizes((Camera.Size) o1, (Camera.Size) o2);
			}

			public int compareSizes(Camera.Size a, Camera.Size b) {
				return a.height * a.width > b.height * b.width ? -1 : 1;
			}
		});
		Camera.Size size = list.get(0);
		Log.d("CameraFragment", "Using resolution: " + size.width + "x" + size.height);
		return size;
	}

	private void addPreview() {
		// A new CameraPreview is made for each opened camera, replacing an earlier preview or
		// AutoFitTextureView at child index 0.
		preview = new CameraPreview(getContext(), camera);
		if (getChildCount() > 0) {
			// 删除预览
			View view = getChildAt(0);
			if (view instanceof CameraPreview
					|| view instanceof AutoFitTextureView) {
				removeViewAt(0);
			}
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, controlBar.getId());
		// Inserted at index 0 so it is drawn beneath the other children, and laid out to end above
		// the control bar.
		addView(preview, 0, params);
	}

	/**
	 * 关闭摄像头
	 */
	public void closeCamera() {
		// Can be called when no camera is open. lock() takes the camera back from a MediaRecorder
		// that may have unlocked it, and a failure there is ignored so the camera is still
		// released.
		try {
			if (camera != null) {
				try {
					camera.lock();
				} catch (Throwable e) {
					// 忽略加锁失败
				}
				camera.release();
				camera = null;
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "Illegal state while trying to close camera.");
		}
		Log.d(TAG, "Close camera success");
	}

	private void setCameraDisplayOrientation(Camera.Parameters parameters) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// getCurrentCameraId returns the facing constant, 0 for back and 1 for front, which
		// matches the index openCamera passes to Camera.open.
		Camera.getCameraInfo(getCurrentCameraId(), info);
		int rotation = RotationUtils.getDisplayRotation(getContext());
		// displayOrientation stays uncorrected, and prepareRecorder later passes it as the
		// recorder's orientation hint.
		displayOrientation = RotationUtils.getCorrectedRotation(info.orientation,
				rotation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		Log.d("CameraFragment", String.format(
				"Orientations: Sensor = %d˚, Device = %d˚, Display = %d˚",
				info.orientation, rotation, displayOrientation));
		int rotationCorrection = displayOrientation;
		// We only need to correct the camera lens orientation for front camera
		if (RotationUtils.isUpright(rotation)
				&& getCurrentCameraBackOrFront() == 1) {
			// The opposite angle is applied to both the parameters' rotation and the display
			// orientation.
			rotationCorrection = RotationUtils.getOppositeAngle(displayOrientation);
		}
		parameters.setRotation(rotationCorrection);
		camera.setDisplayOrientation(rotationCorrection);
	}

	private int getCurrentCameraBackOrFront() {
		return cameraFacing;
	}

	private int getCurrentCameraId() {
		if (cameraFacing == 1) {
			return Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		return Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/**
	 * Calls follow MediaRecorder's required order: the camera is unlocked before setCamera,
	 * sources are set before the output format, the format before size and encoders, and the
	 * output file before prepare. A prepare failure is logged and returns false; a failure in an
	 * earlier step re-locks the camera first.
	 */
	private boolean prepareRecorder() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			setCameraDisplayOrientation(parameters);
			recorder = new MediaRecorder();
			camera.stopPreview();
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(videoWidth, videoHeight);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncodingBitRate(128000);
			recorder.setAudioChannels(2);
			recorder.setAudioSamplingRate(48000);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoFrameRate(60);
			recorder.setVideoEncodingBitRate(2048000);
			recorder.setOrientationHint(displayOrientation);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			File output = CacheDirUtils.getCacheDir(getContext(), "video");
			// A random UUID gives each recording a new file name under the cache directory's path.
			outputPath = output.getAbsolutePath() + UUID.randomUUID().toString() + ".mp4";
			recorder.setOutputFile(outputPath);
			recorder.setMaxDuration(maxDuration);
			try {
				recorder.prepare();
				Log.d(TAG, "prepareMediaRecorder success");
				return true;
			} catch (Throwable e) {
				Log.e(TAG, "mediaRecorder prepare fail " + e.getMessage());
			}
		} catch (Throwable e) {
			try {
				camera.lock();
			} catch (Exception ex) {
				Log.e(TAG, "Failed to re-lock camera: " + ex.getMessage());
				return false;
			}
			Log.e(TAG, "Failed to begin recording: " + e.getMessage());
		}
		return false;
	}

	/**
	 * 释放录制控制器
	 */
	private boolean releaseRecorder() {
		boolean stopRecordSuccess = false;
		if (recorder != null) {
			// stop() is only valid after a successful start; when it throws, the partial file is
			// deleted, the recorder is still released and false is returned.
			if (recording) {
				try {
					recorder.stop();
				} catch (Throwable e) {
					// 停止录制出错则自动删除录制输出的视频录制文件
					if (!TextUtils.isEmpty(outputPath)) {
						File file = new File(outputPath);
						file.delete();
					}
					Log.e(TAG, "releaseRecorder# recording stop fail, so delete output file" + e.getMessage());
					recording = false;
					recorder.release();
					recorder = null;
					return stopRecordSuccess;
				}
				recording = false;
			}
			// reset returns the recorder to its initial state before its resources are released.
			recorder.reset();
			recorder.release();
			recorder = null;
			Log.d(TAG, "releaseRecorder# success");
		}
		// Also returns true when there was no recorder.
		return true;
	}

	private void startIndicatorAnimation() {
		indicator.setVisibility(View.VISIBLE);
		// The indicator shrinks to zero width over maxDuration, 30000 ms, the same limit given to
		// the recorder.
		indicator.animate().scaleX(0.0f).setDuration(maxDuration).start();
	}

	private void hideIndicator(boolean cancel) {
		// Cancelling the animation freezes the current scale; only an abandoned clip hides the
		// indicator and restores full scale.
		indicator.animate().cancel();
		if (cancel) {
			indicator.setVisibility(View.INVISIBLE);
			indicator.setScaleX(1.0f);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_btn_switch_camera) {
			switchCamera();
		} else if (v.getId() == R.id.video_tv_control_bar) {
			if (recording) {
				stopRecording(false);
			} else {
				// Set from startRecording's result, so after a failed start the next tap starts
				// again.
				recording = startRecording();
			}
		}
	}

	public void setOnVideoRecordingCompleted(VideoRecordingListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取录制保存的视频文件路径
	 */
	public String getOutputPath() {
		return this.outputPath;
	}

	/**
	 * 启动录制
	 */
	public boolean startRecording() {
		// If recorder.start fails, stopRecording(true) deletes the file and reports failure. When
		// the call comes from onClick, recording is still false at that point, so releaseRecorder
		// skips stop().
		if (prepareRecorder()) {
			try {
				controlBar.setText(getContext().getString(R.string.btn_stop));
				startIndicatorAnimation();
				recorder.start();
				// stopRecording measures the duration from this wall-clock time.
				startTime = System.currentTimeMillis();
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				stopRecording(true);
				Log.e(TAG, "Failed to start recording: " + e.getMessage());
			}
		}
		return false;
	}

	/**
	 * 停止录制
	 * 
	 * @param abandon true 放弃录制视频
	 */
	public void stopRecording(boolean abandon) {
		if (camera != null) {
			try {
				// Takes the camera back from the recorder before the recorder is released.
				camera.lock();
			} catch (Throwable e) {
				Log.e(TAG, "stopRecordingVideo#Camera lock fail " + e.getMessage());
			}
		}
		hideIndicator(abandon);
		boolean stopped = releaseRecorder();
		// The duration is wall-clock time since startRecording set startTime.
		long duration = System.currentTimeMillis() - startTime;
		if (abandon) {
			// 删除录制视频文件
			Log.d(TAG, "stopRecordingVideo# delete output file");
			new File(outputPath).delete();
		} else {
			// 关闭摄像头
			closeCamera();
		}
		if (listener != null) {
			// Success is reported only for a kept recording whose recorder stopped cleanly.
			listener.onRecordingCompleted(!abandon && stopped, outputPath, duration);
		}
		Log.d(TAG, "stopRecordingVideo# output path:" + outputPath);
	}

	/**
	 * 设置录制开始按钮可视化
	 */
	public void setStartButtonVisibility(int visibility) {
		controlBar.setVisibility(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The recorder is released before the camera is closed.
		releaseRecorder();
		closeCamera();
	}

	/**
	 * Orders sizes by area, computing the products as long so large dimensions cannot overflow
	 * int, and signum reduces the difference to -1, 0 or 1.
	 */
	static class AreaComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareAreas((Camera.Size) o1, (Camera.Size) o2);
		}

		public int compareAreas(Camera.Size a, Camera.Size b) {
			return Long.signum((long) a.width * a.height
					- (long) b.width * b.height);
		}
	}

	public interface VideoRecordingListener {

		/**
		 * 录制完成
		 * 
		 * @param localUrl 视频路径
		 * @param duration 录制时长
		 */
		void onRecordingCompleted(Boolean success, String localUrl, long duration);
	}
}
