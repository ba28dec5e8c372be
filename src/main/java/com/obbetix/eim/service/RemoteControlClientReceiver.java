/*
 * Turns media buttons, play/pause intents, noisy-audio broadcasts and headset plug events into
 * playback commands, mostly by starting PlaybackService with one of the ACTION_ strings as the
 * intent action. Nothing happens while the phone is ringing or in a call. Headset plug events also
 * switch the audio mode and speakerphone, while Bluetooth headset events are only logged.
 * PlaybackService registers this class with AudioManager as the media button component and also
 * registers an instance at runtime, so both paths run the same code.
 */
package com.obbetix.eim.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import timber.log.Timber;
import com.obbetix.eim.common.MuzhiApplication;

public class RemoteControlClientReceiver extends BroadcastReceiver {
    /**
     * PlaybackService.onStartCommand handles ACTION_PLAY, ACTION_PAUSE and ACTION_PLAY_PAUSE. The
     * backward, forward and stop keys, and the dedicated pause key, are sent as plain broadcasts
     * with these action strings instead.
     */
    public static final String ACTION_PLAY = "com.obbetix.remote.Play";
    public static final String ACTION_PAUSE = "com.obbetix.remote.Pause";
    public static final String ACTION_STOP = "com.obbetix.remote.Stop";
    public static final String ACTION_BACKWARD = "com.obbetix.remote.Backward";
    public static final String ACTION_FORWARD = "com.obbetix.remote.Forward";
    public static final String ACTION_PLAY_PAUSE = "com.obbetix.remote.PlayPause";

    public static final String  ACTION_LAST_PLAYLIST = "com.obbetix.remote.LastPlaylist";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Timber.d("onReceive# %s", intentAction);

        // Every branch below, including the audio-mode switch on headset plug, is skipped while a
        // call is ringing or off-hook.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 如果处于通话状态,返回
        if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        if (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null || (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) && event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            String action = null;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    //暂停或播放
                    switch (event.getAction()) {
                        // Play/pause toggles only on key release, so one press sends one command
                        // rather than two.
                        case KeyEvent.ACTION_DOWN:
                            break;
                        case KeyEvent.ACTION_UP:
                            Intent playPauseIntent = new Intent(context, PlaybackService.class);
                            playPauseIntent.setAction(ACTION_PLAY_PAUSE);
                            context.startService(playPauseIntent);
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = ACTION_BACKWARD;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = ACTION_FORWARD;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = ACTION_STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = ACTION_PAUSE;
                    break;
                // The play key starts the service directly and returns before the broadcast is
                // aborted.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Intent playIntent = new Intent(context, PlaybackService.class);
                    playIntent.setAction(ACTION_PLAY);
                    context.startService(playIntent);
                    return;
            }

            // Aborting an ordered media button broadcast keeps lower-priority receivers from also
            // handling the key.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
            if (action != null) {
                // Only the previous, next, stop and pause keys set an action; play/pause sends
                // nothing here.
                context.sendBroadcast(new Intent(action));
            }
        } else if (intentAction.equals(ACTION_PLAY_PAUSE)) {
            Intent playPauseIntent = new Intent(context, PlaybackService.class);
            playPauseIntent.setAction(ACTION_PLAY_PAUSE);
            context.startService(playPauseIntent);
        } else if (intentAction.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent pauseIntent = new Intent(context, PlaybackService.class);
            pauseIntent.setAction(ACTION_PAUSE);
            context.startService(pauseIntent);
        }
        //过滤耳机插入广播
        else if (intentAction.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG) && intent.hasExtra("state")) {
            AudioManager audioManager = (AudioManager) MuzhiApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // A state of 0, which is also the default, means unplugged: audio returns to normal
            // mode on the speaker and playback pauses. Any other value turns the speakerphone off
            // and sets communication mode, or in-call mode before Honeycomb.
            if (intent.getIntExtra("state", 0) == 0) {
                //设置扬声器模式
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);

                Intent pauseIntent = new Intent(context, PlaybackService.class);
                pauseIntent.setAction(ACTION_PAUSE);
                context.startService(pauseIntent);
            } else {
                //设置听筒模式
                audioManager.setSpeakerphoneOn(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        }
        // 蓝牙开启,关闭或者切换的监听。
        if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(intentAction)) {
            // The command is its own extra; the arguments that follow it may be numbers or none.
            final String command = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
            // The Bluetooth checks run as a separate if after the chain above, so they are reached
            // whichever earlier branch ran, but they only log.
            Timber.d("Bluetooth: %s", command);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction) ||
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction)) {
            // A missing state extra reads as -1 and logs false, like any state other than
            // connected.
            final boolean extraState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1) == BluetoothHeadset.STATE_CONNECTED;
            Timber.d("Bluetooth: %s", extraState);
        }
    }
}
