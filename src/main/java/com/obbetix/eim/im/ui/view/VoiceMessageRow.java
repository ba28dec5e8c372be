/*
 * Chat row for voice messages. bind sizes the bubble by the clip's duration and sets the duration
 * text. A tap stops any current playback, fetches the sound bytes, writes them to an .amr cache
 * file and plays that file through the shared AudioPlayer. The player's state callback starts or
 * stops the icon's frame animation, and the tap hides the unread marker.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.im.media.AudioPlayer;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.FileUtils;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

import timber.log.Timber;

public class VoiceMessageRow extends ChatRowView {
    private ImageView voiceIcon;
    private TextView durationText;
    private ImageView unreadIcon;
    private AnimationDrawable voiceAnimation;

    public VoiceMessageRow(Context context, int rowType, RecyclerView.Adapter adapter) {
        super(context, rowType, adapter);
    }

    @Override
    protected void initViews() {
        this.voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        this.unreadIcon = (ImageView) findViewById(R.id.iv_unread_voice);
        this.durationText = (TextView) findViewById(R.id.tv_length);
    }

    @Override
    protected void updateContent() {

    }

    @Override
    protected void onContentClick(TIMMessage message) {
        // Stops whatever the shared player is playing first, so two clips never play at once.
        AudioPlayer.getInstance(getContext()).stop();
        TIMElem elem = this.message.getElement(0);
        if (elem instanceof TIMSoundElem) {
            // The cache path is built from the audio directory's absolute path, the sound's uuid
            // and .amr, so a given message always writes to the same file.
            final String path = CacheDirUtils.getCacheSubDir(getContext(), "audio").getAbsolutePath() +
                    ((TIMSoundElem) elem).getUuid() + ".amr";

            ((TIMSoundElem) elem).getSound(new TIMValueCallBack<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // The bytes are fetched and written on every tap, before play, so the player
                    // always reads a complete file.
                    FileUtils.writeBytes(path, bytes);
                    // The row's message field is reached through VideoMessageRow-style outer
                    // reference VoiceMessageRow.this, because this code runs inside anonymous
                    // callbacks; its id is passed to the player along with the path.
                    AudioPlayer.getInstance(getContext()).play(path, VoiceMessageRow.this.message.getMsgId(), new AudioPlayer.PlayStateListener() {
                        @Override
                        public void onPlayStateChanged(MediaPlayer mp, int playState) {
                            Timber.d("playStateChanged # state:%d", playState);
                            // 1: playback started, 2: playback stopped
                            if (playState == 1) {
                                startVoiceAnimation();
                            } else if (playState == 2) {
                                stopVoiceAnimation();
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {
                    // On a fetch failure nothing plays and the animation is not started.
                    Timber.e("get sound fail code:%d desc: %s", code, desc);
                }
            });
        }

        // Hidden immediately on tap, before the fetch finishes and whether or not it succeeds; the
        // null check covers layouts that have no unread icon.
        if (unreadIcon != null) {
            unreadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(TIMMessage message, int position) {
        super.bind(message, position);
        TIMElem elem = message.getElement(0);
        if (elem instanceof TIMSoundElem) {
            final long duration = ((TIMSoundElem) elem).getDuration();
            // Visibility is only forced on for unread messages; read messages keep the visibility
            // from the layout or from an earlier bind.
            if (!message.isRead()) {
                durationText.setText(String.valueOf(duration + "\""));
                durationText.setVisibility(VISIBLE);
            }
            durationText.setText(String.valueOf(duration));
            ViewGroup.LayoutParams params = bubbleView.getLayoutParams();
            // Width is 50dp plus 10dp per unit of duration, for example 3 gives 80dp, with no
            // upper limit applied here.
            params.width = DensityUtil.dipToPx(getContext(), 50 + duration * 10);
            bubbleView.setLayoutParams(params);
        }

    }

    @Override
    protected void initLayout() {
        // rowType 12 inflates the received layout and rowType 5 the sent layout; other values
        // inflate nothing.
        if (rowType == 12) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.chat_row_voice_received, this);

        } else if (rowType == 5) {
            LayoutInflater.from(getContext()).inflate(R.layout.chat_row_voice_send, this);
        }

    }

    private void startVoiceAnimation() {
        // Received clips use the incoming icon and the user's own clips use the outgoing icon. The
        // cast below requires these drawables to be AnimationDrawables, and it fails otherwise.
        if (!message.isSelf()) {
            voiceIcon.setImageResource(R.drawable.chat_voice_from_icon);
        } else {
            voiceIcon.setImageResource(R.drawable.chat_voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    private void stopVoiceAnimation() {
        // The check covers a stop callback that arrives before any start, while voiceAnimation is
        // still null.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (message.isSelf()) {
            voiceIcon.setImageResource(R.drawable.btn_chat_voice);
        } else {
            voiceIcon.setImageResource(R.drawable.btn_chat_voice);
        }
    }
}
