/*
 * Stand-in for the ijkplayer fork (with its state-changed listener): the player interface the code
 * uses. IjkMediaPlayer is the stand-in renderer.
 */
package tv.danmaku.ijk.media.player;

import java.io.IOException;

/**
 * OnErrorListener and OnInfoListener have no setters in this stub, unlike ijkplayer's
 * IMediaPlayer, so error and info callbacks can't be registered.
 */
public interface IMediaPlayer
{
	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnStateChangedListener(OnStateChangedListener listener);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setDataSource(String path) throws IOException;

	void prepareAsync();

	void start();

	void pause();

	void seekTo(long msec);

	void stop();

	void reset();

	void release();

	boolean isPlaying();

	long getCurrentPosition();

	long getDuration();

	interface OnSeekCompleteListener
	{
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnStateChangedListener
	{
		void OnStateChanged(IMediaPlayer mp, int oldState, int newState);
	}

	interface OnPreparedListener
	{
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener
	{
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener
	{
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener
	{
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
