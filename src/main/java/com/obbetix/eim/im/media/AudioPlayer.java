/*
 * Plays one local audio file at a time through a shared MediaPlayer and reports each change to a
 * PlayStateListener as an int: 1 once playback starts, 0 when the file is missing or cannot be
 * prepared, and 2 when it stops. play() decides whether a call switches clips or only stops the
 * current one, and startPlayback() builds and starts the player. stop() resets the playing flag
 * and current path. The end of a clip also runs through stop(), so listeners see 2 then.
 */
package com.obbetix.eim.im.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    public static AudioPlayer instance;
    private final Context appContext;
    private PlayStateListener listener;
    private boolean useSpeaker = true;
    private boolean playing = false;
    private String currentPath;

    private AudioPlayer(Context context) {
        // The application context is kept so the shared instance does not hold an Activity.
        this.appContext = context.getApplicationContext();
    }

    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer(context);
                }
            }
        }
        return instance;
    }


    public void play(String path, String currPlayPath, PlayStateListener listener) {
        // stop() clears currentPath, so the one that was playing is taken first.
        String playingPath = playing ? currentPath : null;
        if (playing) {
            stop();

        }

        // Set after stop(), so the previous listener gets the 2 for the clip it was following, and
        // this listener gets the new clip's states.
        this.listener = listener;

        // Plays only when currPlayPath differs from the one that was playing, so tapping the
        // playing one only stops it; nothing playing always plays.
        if (playingPath == null || !playingPath.equals(currPlayPath)) {
            currentPath = currPlayPath;
            startPlayback(path);
        }
    }

    public void startPlayback(String path) {
        if (new File(path).exists()) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();
            // Read on each playback: with the speakerphone on, the clip uses the ring stream,
            // otherwise the voice-call stream.
            useSpeaker = audioManager.isSpeakerphoneOn();
            if (useSpeaker) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }


            try {
                mediaPlayer.setDataSource(path);
                // prepare() blocks until the file is ready; a file it cannot read throws
                // IOException and is reported as 0.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Released and cleared before stop(), so stop() skips its own stop and
                        // release, only resets the state and reports 2 with a null player.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stop();
                    }

                });
                playing = true;
                mediaPlayer.start();

                if (listener != null) {
                    listener.onPlayStateChanged(mediaPlayer, 1);
                }
            } catch (IOException ex) {
                if (listener != null) {
                    listener.onPlayStateChanged(mediaPlayer, 0);
                }
            }


        } else {
            // No player is created for a missing file.
            if (listener != null) {
                listener.onPlayStateChanged(mediaPlayer, 0);
            }
        }
    }


    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (mediaPlayer != null && playing) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        playing = false;
        currentPath = null;
        if (listener != null) {
            listener.onPlayStateChanged(mediaPlayer, 2);
        }
    }


    public interface PlayStateListener {
        public void onPlayStateChanged(MediaPlayer mediaPlayer, int playState);
    }


}
