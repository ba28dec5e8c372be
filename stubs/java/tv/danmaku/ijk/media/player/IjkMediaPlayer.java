/*
 * Stand-in for the ijkplayer fork (with its state-changed listener): a renderer without decoding.
 * It keeps the data source and goes through the player states on the uptime clock: prepareAsync
 * prepares on the main looper and starts, as ijkplayer does by default; pause, seek and stop move
 * the position; the end of the track completes. Nothing is decoded, so every source plays as
 * silence of DURATION milliseconds.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer
{
	// ijkplayer's state numbers, which PlaybackService and MusicPlayView switch on
	private static final int STATE_IDLE = 0;
	private static final int STATE_INITIALIZED = 1;
	private static final int STATE_ASYNC_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_STARTED = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_COMPLETED = 6;
	private static final int STATE_STOPPED = 7;
	private static final int STATE_END = 9;

	private static final long DURATION = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String dataSource;
	private int state = STATE_IDLE;
	// position while not started; while started, the position at startedAt
	private long position;
	private long startedAt;

	private OnSeekCompleteListener seekCompleteListener;
	private OnStateChangedListener stateChangedListener;
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;

	private final Runnable prepared = new Runnable() {
		@Override
		public void run()
		{
			setState(STATE_PREPARED);
			if (preparedListener != null) {
				preparedListener.onPrepared(IjkMediaPlayer.this);
			}
			start();
		}
	};

	private final Runnable completed = new Runnable() {
		@Override
		public void run()
		{
			position = DURATION;
			setState(STATE_COMPLETED);
			if (completionListener != null) {
				completionListener.onCompletion(IjkMediaPlayer.this);
			}
		}
	};

	/**
	 * There are no native libraries to load.
	 */
	public static void loadLibrariesOnce(Object libLoader)
	{
	}

	public static void native_profileBegin(String libName)
	{
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		seekCompleteListener = listener;
	}

	@Override
	public void setOnStateChangedListener(OnStateChangedListener listener)
	{
		stateChangedListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		preparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		completionListener = listener;
	}

	@Override
	public void setDataSource(String path) throws IOException
	{
		dataSource = path;
		setState(STATE_INITIALIZED);
	}

	@Override
	public void prepareAsync()
	{
		setState(STATE_ASYNC_PREPARING);
		handler.post(prepared);
	}

	@Override
	public void start()
	{
		if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
			if (state == STATE_COMPLETED) {
				position = 0;
			}
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(completed, DURATION - position);
			setState(STATE_STARTED);
		}
	}

	@Override
	public void pause()
	{
		if (state == STATE_STARTED) {
			position = getCurrentPosition();
			handler.removeCallbacks(completed);
			setState(STATE_PAUSED);
		}
	}

	@Override
	public void seekTo(long msec)
	{
		position = Math.max(0, Math.min(msec, DURATION));
		if (state == STATE_STARTED) {
			startedAt = SystemClock.uptimeMillis();
			handler.removeCallbacks(completed);
			handler.postDelayed(completed, DURATION - position);
		}
		// Called before seekTo returns, unlike ijkplayer, which reports a finished seek later
		// through its event handler.
		if (seekCompleteListener != null) {
			seekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void stop()
	{
		handler.removeCallbacks(prepared);
		handler.removeCallbacks(completed);
		position = 0;
		setState(STATE_STOPPED);
	}

	@Override
	public void reset()
	{
		handler.removeCallbacks(prepared);
		handler.removeCallbacks(completed);
		dataSource = null;
		position = 0;
		setState(STATE_IDLE);
	}

	/**
	 * As in ijkplayer, the listeners are dropped and no more state changes are reported.
	 */
	@Override
	public void release()
	{
		handler.removeCallbacks(prepared);
		handler.removeCallbacks(completed);
		seekCompleteListener = null;
		stateChangedListener = null;
		preparedListener = null;
		completionListener = null;
		state = STATE_END;
	}

	@Override
	public boolean isPlaying()
	{
		return state == STATE_STARTED;
	}

	@Override
	public long getCurrentPosition()
	{
		if (state == STATE_STARTED) {
			return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
		}
		return position;
	}

	@Override
	public long getDuration()
	{
		return state >= STATE_PREPARED && state <= STATE_COMPLETED ? DURATION : 0;
	}

	private void setState(int newState)
	{
		int oldState = state;
		state = newState;
		if (stateChangedListener != null) {
			stateChangedListener.OnStateChanged(this, oldState, newState);
		}
	}
}
