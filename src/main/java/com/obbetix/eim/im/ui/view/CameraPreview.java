/*
 * A SurfaceView that shows the live preview of a Camera handed in at construction, acting as its
 * own surface callback. When the surface is created it binds the camera to the holder and starts
 * the preview, and on each size or format change it stops and restarts the preview on the same
 * holder. onMeasure fills the measure spec until both preview dimensions are nonzero, and after
 * that shrinks one side to keep the preview's aspect ratio.
 */
package com.obbetix.eim.im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

@SuppressLint("ViewConstructor")
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getSimpleName();

	protected final SurfaceHolder holder;

	private final Camera camera;

	private int previewWidth = 0;

	private int previewHeight = 0;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer surface type, which camera preview needs on old platform versions and which
		// later versions ignore.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Throwable e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Removes the callback so no further surface events reach this view; the camera preview is
		// not stopped here.
		this.holder.removeCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Nothing is rebound while the holder has no surface.
		if (this.holder.getSurface() == null) {
			return;
		}

		try {
			// The preview is stopped before rebinding the display after a change; stopping when no
			// preview is running throws, and that is ignored.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (previewWidth == 0 || previewHeight == 0) {
			setMeasuredDimension(width, height);
		} else {
			// Fits the preview ratio inside the spec, e.g. a 1080x1920 spec with a 640x480 preview
			// gives 640*1920/480 = 2560, which is more than 1080, so the view measures 1080 by
			// 1080*480/640 = 810.
			if (width < (previewWidth * height) / previewHeight) {
				setMeasuredDimension(width, (width * previewHeight) / previewWidth);
			} else {
				setMeasuredDimension((height * previewWidth) / previewHeight, height);
			}
		}
	}
}
