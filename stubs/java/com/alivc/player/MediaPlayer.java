/*
 * Stand-in for the Aliyun (AliVc) video player SDK: a renderer without decoding. It keeps the data
 * source, reports prepared on the main looper and then plays until stopped, as a live stream does.
 * Nothing is decoded, so there is no picture size, buffering, info or error to report, and the
 * surface and scaling settings change nothing.
 */
package com.alivc.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class MediaPlayer
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String dataSource;
	private MediaPlayerPreparedListener preparedListener;

	private final Runnable prepared = new Runnable() {
		@Override
		public void run()
		{
			if (preparedListener != null) {
				preparedListener.onPrepared();
			}
		}
	};

	public void setMaxBufferDuration(int duration)
	{
	}

	public void enableNativeLog()
	{
	}

	public void prepareAndPlay(String url)
	{
		dataSource = url;
		handler.removeCallbacks(prepared);
		handler.post(prepared);
	}

	public void setVideoSurface(Surface surface)
	{
	}

	public void setSurfaceChanged()
	{
	}

	public void releaseVideoSurface()
	{
	}

	public void stop()
	{
		handler.removeCallbacks(prepared);
		dataSource = null;
	}

	public void destroy()
	{
		stop();
		preparedListener = null;
	}

	public int getVideoWidth()
	{
		return 0;
	}

	public int getVideoHeight()
	{
		return 0;
	}

	public void setVideoScalingMode(VideoScalingMode mode)
	{
	}

	public void setPreparedListener(MediaPlayerPreparedListener listener)
	{
		preparedListener = listener;
	}

	public void setErrorListener(MediaPlayerErrorListener listener)
	{
	}

	public void setInfoListener(MediaPlayerInfoListener listener)
	{
	}

	public void setSeekCompleteListener(MediaPlayerSeekCompleteListener listener)
	{
	}

	public void setCompletedListener(MediaPlayerCompletedListener listener)
	{
	}

	public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener listener)
	{
	}

	public void setVideoSizeChangeListener(MediaPlayerVideoSizeChangeListener listener)
	{
	}

	public enum VideoScalingMode
	{
		VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
	}

	public interface MediaPlayerPreparedListener
	{
		void onPrepared();
	}

	public interface MediaPlayerErrorListener
	{
		void onError(int what, int extra);
	}

	public interface MediaPlayerInfoListener
	{
		void onInfo(int what, int extra);
	}

	public interface MediaPlayerSeekCompleteListener
	{
		void onSeekCompleted();
	}

	public interface MediaPlayerCompletedListener
	{
		void onCompleted();
	}

	public interface MediaPlayerBufferingUpdateListener
	{
		void onBufferingUpdateListener(int percent);
	}

	public interface MediaPlayerVideoSizeChangeListener
	{
		void onVideoSizeChange(int width, int height);
	}
}
