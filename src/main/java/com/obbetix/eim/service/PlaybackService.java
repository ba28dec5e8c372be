/*
 * Runs a single IjkMediaPlayer inside a started and bound Android service and plays one URL at a
 * time. Clients connect through ServiceClient, which starts and binds the service and hands the
 * PlaybackService taken from the binder to a Callback. Clients then call playUrl, pause or seekTo
 * and register PlaybackControl.Listener objects. The player's state-change and seek callbacks fan
 * out to every listener and keep the state field current, and startPlayback uses that field to
 * choose between resuming and a fresh prepare. Phone calls and the intents that
 * RemoteControlClientReceiver sends to onStartCommand feed into the same pause and startPlayback
 * paths.
 */
package com.obbetix.eim.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;
import com.obbetix.mzlibs.util.DeviceUtil;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackService extends Service implements PlaybackControl {
    private static final String TAG = PlaybackService.class.getSimpleName();

    /**
     * Listeners are notified in insertion order from the player callbacks; addListener keeps this
     * list free of duplicates.
     */
    private ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Holds the last state reported by the player's state-change callback. It is 0 until the first
     * report, and playUrl sets it back to 0 so the next start prepares afresh.
     */
    private int state = 0;
    /**
     * Set only through playUrl, with spaces already encoded; startPlayback does nothing while it
     * is null or empty.
     */
    private String url;
    private IBinder binder;
    private PhoneStateListener phoneListener;
    /** A call paused what was playing; its end resumes it. */
    private boolean pausedByCall;
    private RemoteControlClientReceiver receiver;

    private IMediaPlayer player;

    /**
     * Casts the binder back to PlaybackBinder, so it only accepts the binder returned by onBind.
     * It returns null if the service object has been collected since the weak reference was taken.
     */
    public static PlaybackService fromBinder(IBinder binder) {
        return ((PlaybackBinder) binder).getService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupPlayer();
        registerPhoneListener();

        AudioManager am = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // Media button presses go to RemoteControlClientReceiver, which turns them into start
        // commands handled in onStartCommand.
        am.registerMediaButtonEventReceiver(new ComponentName(getApplicationContext().getPackageName(),
                RemoteControlClientReceiver.class.getName()));

        // A second, runtime-registered instance of the receiver handles headset plug, media
        // button, becoming-noisy and Bluetooth headset connection broadcasts while the service
        // lives; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.intent.action.MEDIA_BUTTON");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        receiver = new RemoteControlClientReceiver();
        registerReceiver(receiver, filter);

        // onBind hands out this same instance to every client.
        binder = new PlaybackBinder(this);
    }

    private void setupPlayer() {
        player = createPlayer();
    }

    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Each seek completion is reported to every listener with the fixed code 9, and the state
        // field itself is left unchanged.
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                Log.d(TAG, "onSeekComplete " + mp.getCurrentPosition());
                for (PlaybackControl.Listener l : listeners) {
                    l.onStateChanged(9);
                }
            }
        });
        player.setOnStateChangedListener(new IMediaPlayer.OnStateChangedListener() {
            @Override
            public void OnStateChanged(IMediaPlayer mp, int oldState, int newState) {
                Log.d(TAG, "setOnStateChangedListener " + oldState + " " + newState);
                // Listeners are told before state is updated, so a listener calling getState
                // inside the callback still sees the old state.
                for (PlaybackControl.Listener l : listeners) {
                    l.onStateChanged(newState);
                }
                state = newState;
            }
        });
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Timber.d("onPrepared# ");
            }
        });
        return player;
    }


    /**
     * Ringing or an off-hook call pauses playback, and sets pausedByCall only if something was
     * playing, so the return to idle resumes only playback that the call interrupted. The listener
     * is attached only when DeviceUtil reports a phone, and onDestroy detaches it under the same
     * check.
     */
    private void registerPhoneListener() {
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Playback is restarted when the call state returns to idle, only if the
                        // call paused it.
                        if (pausedByCall) {
                            pausedByCall = false;
                            startPlayback();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Timber.d("onCallStateChanged# CALL_STATE_OFFHOOK, start record");
                        if (isPlaying()) {
                            pausedByCall = true;
                        }
                        // pause runs even when nothing was playing; pausedByCall then stays false,
                        // so the idle state afterwards starts nothing.
                        pause();
                        break;
                    default:
                        break;
                }
            }
        };
        if (DeviceUtil.isPhoneAvailable()) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand# " + intent);
        String action;
        if (intent != null && null != (action = intent.getAction())) {
            switch (action) {
                case RemoteControlClientReceiver.ACTION_PLAY:
                    startPlayback();
                    break;
                case RemoteControlClientReceiver.ACTION_PAUSE:
                    pause();
                    break;
                case RemoteControlClientReceiver.ACTION_PLAY_PAUSE:
                    if (isPlaying()) {
                        pause();
                    } else {
                        startPlayback();
                    }
                    break;
                default:
                    break;
            }
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // Call monitoring stops before the player is released, so a later idle call state cannot
        // re-create a player through startPlayback.
        if (DeviceUtil.isPhoneAvailable()) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        releasePlayer(true);
        unregisterReceiver(receiver);
        listeners.clear();
        super.onDestroy();
    }

    /**
     * Duplicates are detected with equals, so adding the same listener twice still gives one
     * callback per event.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Resumes with start when the player exists and the last state was 5. Otherwise it creates a
     * player if one was released, resets it, sets the URL and prepares asynchronously. An
     * IOException from setDataSource is only logged, which leaves the player reset with no source.
     * Example: after playUrl sets state to 0, this call takes the reset-and-prepare path even if
     * the old track was paused.
     */
    public void startPlayback() {
        Timber.d("start# current play url: %s currentState:%d", url, state);
        if (!TextUtils.isEmpty(url)) {
            // state 5: paused, resume without preparing again
            if (player != null && state == 5) {
                Timber.d("start# just start:%d ", state);
                player.start();
            } else {
                if (player == null) {
                    player = createPlayer();
                }
                try {
                    player.reset();
                    player.setDataSource(url);
                    player.prepareAsync();
                } catch (IOException ex) {
                    Timber.e("start# ex:%s", ex.getMessage());
                }
            }
        }
    }

    /**
     * Stops, releases and clears the player, then abandons audio focus. It does nothing when the
     * player is already null, and a later startPlayback creates a new player.
     */
    public void releasePlayer(boolean includeContext) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;

            AudioManager am = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * These getters return false or 0 once the player has been released, instead of touching a
     * null player.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        // The player's long position is narrowed to int.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Only spaces are percent-encoded; for example, "a b.mp3" becomes "a%20b.mp3". Resetting state
     * to 0 makes startPlayback prepare the new URL instead of resuming a paused old one. A null or
     * empty url is stored as given, and startPlayback then does nothing.
     */
    public void playUrl(String url) {
        Timber.d("play# url: %s current url: %s state: %d", url, this.url, state);
        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll(" ", "%20");
        }
        if (player != null) {
            state = 0;
        }
        this.url = url;
        startPlayback();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /**
     * Holds the service weakly, so a binder kept alive by the system or by clients does not by
     * itself keep the service object reachable. getService may therefore return null, which
     * ServiceClient checks.
     */
    private static class PlaybackBinder extends Binder {
        private final WeakReference<PlaybackService> service;

        private PlaybackBinder(PlaybackService service) {
            this.service = new WeakReference<>(service);
        }

        public PlaybackService getService() {
            return service.get();
        }
    }

    /**
     * Starts and binds the service, so it keeps running after unbind until it is stopped, and
     * reports the PlaybackService through Callback. bind and unbind are guarded by bound, so
     * repeated calls do nothing; each bind must be paired with a later unbind.
     */
    public static class ServiceClient {

        private final Context context;
        private final Callback callback;
        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("PlaybackService.Client", "Service Connected");
                // The bound check drops a connection that arrives after unbind has already been
                // called.
                if (bound) {
                    final PlaybackService playbackService = fromBinder(service);
                    if (playbackService != null) {
                        callback.onConnected(playbackService);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("PlaybackService.Client", "Service Disconnected");
                // Called when the connection is lost, for example because the service process
                // died. bound stays true, so a later reconnection by the system is still delivered
                // to onConnected.
                callback.onDisconnected();
            }
        };
        private boolean bound = false;

        public ServiceClient(Context context, Callback callback) {
            if (context == null || callback == null) {
                throw new IllegalArgumentException("Context and callback can't be null");
            }

            // Only the application context is kept, so the client never holds on to an activity.
            this.context = context.getApplicationContext();
            this.callback = callback;
        }

        private static Intent createIntent(Context context) {
            return new Intent(context, PlaybackService.class);
        }

        private static void startService(Context context) {
            context.startService(createIntent(context));
        }

        @MainThread
        public void bind() {
            if (!bound) {
                startService(context);
                // bound records what bindService returned, so a failed bind leaves the client
                // unbound and a later bind tries again.
                bound = context.bindService(createIntent(context), connection, Context.BIND_AUTO_CREATE);
            }
        }

        @MainThread
        public void unbind() {
            if (bound) {
                bound = false;
                context.unbindService(connection);
            }
        }

        @MainThread
        public interface Callback {
            void onConnected(PlaybackService playbackService);
            void onDisconnected();
        }
    }




}
