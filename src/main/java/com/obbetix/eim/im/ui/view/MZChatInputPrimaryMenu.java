/*
 * Provides the main row of the chat input bar: a text field with voice and keyboard mode buttons,
 * a face toggle, and more, gift and send buttons. Every button click goes through onClick, which
 * adjusts the row's own visibility and then reports to the PrimaryMenuListener. A TextWatcher
 * swaps the send button in whenever the field has text. Three enable flags decide whether the
 * more, voice and gift buttons may be shown, and the paths that show those buttons check them
 * first. Emoji panel events arrive through the EmojiInputListener methods, which edit the text
 * field directly.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.util.DeviceUtil;

/**
 * 输入法主面板   语音、键盘、表情、更多、礼品、发送键
 *
 * onClick()  各按钮点击事件，用于事件触发时回调主界面方法实现
 * onEmojiSelected()  表情点击
 * onDeleteClick()    表情删除
 *
 */
public class MZChatInputPrimaryMenu extends RelativeLayout implements View.OnClickListener,
        MZEmojiInputMenu.EmojiInputListener {

    private static final String TAG = MZChatInputPrimaryMenu.class.getSimpleName();

    /**
     * 更多
     * 礼品
     */
    private ImageView moreButton;
    private ImageView giftButton;

    private View voiceModeButton;
    private View keyboardModeButton;
    private View sendButton;

    private RelativeLayout faceLayout;
    private ImageView faceNormalIcon;
    private ImageView faceCheckedIcon;

    private RelativeLayout editTextLayout;
    private EditText inputEditText;

    private View pressToSpeakButton;

    /**
     * All three start true; the setters below change them and hide the matching button when a flag
     * is turned off.
     */
    private Boolean extendMenuEnabled = true;
    private Boolean voiceMenuEnabled = true;
    private Boolean giftMenuEnabled = true;

    private PrimaryMenuListener listener;

    public interface PrimaryMenuListener{
        /**
         * 文字消息发送
         * @param content 文本内容
         */
        void onSend(String content);

        /**
         * for SpeechButton touch
         */
        boolean onPressToSpeakTouch(View v, MotionEvent event);

        /**
         * for keyboard and SpeechButton mode switch
         * 切换键盘状态
         */
        void onModeChanged();

        /**
         * for ExtendMenu
         */
        void onMoreClick();

        /**
         * for FaceMenu
         */
        void onFaceClick();
        /**
         * EditText click
         */
        void onEditTextClick();

        /**
         * Gift Menu Click
         */
        void onGiftClick();
    }

    public MZChatInputPrimaryMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MZChatInputPrimaryMenu(Context context) {
        this(context, null);
    }

    public MZChatInputPrimaryMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Needs the inflated layout to contain every id looked up here; all clickable parts share this
     * view's onClick.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.chat_input_primary_menu, this);

        inputEditText = (EditText) findViewById(R.id.et_sendmessage);

        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        editTextLayout = (RelativeLayout) findViewById(R.id.edittext_layout);

        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        sendButton = findViewById(R.id.btn_send);

        pressToSpeakButton = findViewById(R.id.btn_press_to_speak);

        faceNormalIcon = (ImageView) findViewById(R.id.iv_face_normal);
        faceCheckedIcon = (ImageView) findViewById(R.id.iv_face_checked);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_face);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        giftButton = (ImageView) findViewById(R.id.btn_gift);

        sendButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        keyboardModeButton.setOnClickListener(this);
        pressToSpeakButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        giftButton.setOnClickListener(this);

        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange# " + hasFocus);
                if (hasFocus) {
                    // Either focus state leaves the field with a transparent background.
                    inputEditText.setBackgroundResource(android.R.color.transparent);
                } else {
                    inputEditText.setBackgroundResource(android.R.color.transparent);
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With text, send replaces more and gift; when the field empties, more and gift
                // return only if their flags allow it, and send hides. For example, clearing the
                // field after sending shows more again unless setExtendMenuEnable(false) was
                // called.
                if (!TextUtils.isEmpty(s)) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.GONE);
                } else {
                    //扩展菜单的状态
                    if (extendMenuEnabled){
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    //礼品菜单的状态
                    if (giftMenuEnabled){
                        giftButton.setVisibility(View.VISIBLE);
                    }
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        pressToSpeakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a listener the touch is not consumed here and falls through to the
                // button's own handling.
                return listener != null && listener.onPressToSpeakTouch(v, event);
            }
        });
        // Applies the initial gift flag (true), so the gift button starts visible.
        setGiftMenuEnable(giftMenuEnabled);
    }

    public void setListener(PrimaryMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the keyboard and text area and shows the hold-to-speak button. The more button is only
     * made visible when enabled; when disabled its current visibility is left as is. The gift
     * button is not touched here.
     */
    protected void showVoiceMode() {
        DeviceUtil.hideSoftInput(inputEditText);

        editTextLayout.setVisibility(View.GONE);

        voiceModeButton.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);

        sendButton.setVisibility(View.GONE);
        if (extendMenuEnabled){
            moreButton.setVisibility(View.VISIBLE);
        }

        pressToSpeakButton.setVisibility(View.VISIBLE);

        faceNormalIcon.setVisibility(View.VISIBLE);
        faceCheckedIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows and focuses the text area; more or send is chosen by whether the field already holds
     * text, matching the TextWatcher rule, and the voice button is shown only if voice is enabled.
     */
    protected void showKeyboardMode() {
        editTextLayout.setVisibility(View.VISIBLE);
        keyboardModeButton.setVisibility(View.GONE);
        if (voiceMenuEnabled){
            voiceModeButton.setVisibility(View.VISIBLE);
        }

        inputEditText.requestFocus();

        pressToSpeakButton.setVisibility(View.GONE);

        if (TextUtils.isEmpty(inputEditText.getText())) {
            if (extendMenuEnabled){
                moreButton.setVisibility(View.VISIBLE);
            }
            sendButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    protected void toggleFaceMode() {
        // The two face icons are swapped by visibility; the normal icon being visible means the
        // face state is off.
        if (faceNormalIcon.getVisibility() == View.VISIBLE) {
            showFaceChecked();
        } else {
            showFaceNormal();
        }
    }

    private void showFaceNormal() {
        faceNormalIcon.setVisibility(View.VISIBLE);
        faceCheckedIcon.setVisibility(View.INVISIBLE);
    }

    private void showFaceChecked() {
        faceCheckedIcon.setVisibility(View.VISIBLE);
        faceNormalIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            if (listener != null) {
                // The text is read before clearing, and clearing fires the TextWatcher, which
                // hides send and brings back more and gift as the flags allow. With no listener
                // the text is neither sent nor cleared.
                String s = inputEditText.getText().toString();

                inputEditText.setText("");
                listener.onSend(s);
            }
        } else if (id == R.id.btn_set_mode_voice) {
            showVoiceMode();
            showFaceNormal();
            if (listener != null) {
                listener.onModeChanged();
            }
        } else if (id == R.id.btn_set_mode_keyboard) {
            showKeyboardMode();
            showFaceNormal();
            if (listener != null) {
                listener.onModeChanged();
            }
        } else if (id == R.id.btn_more) {
            // More also returns the row to keyboard layout (text area shown, speak button hidden),
            // but it does not request focus or touch the keyboard.
            if (voiceMenuEnabled){
                voiceModeButton.setVisibility(View.VISIBLE);
            }
            keyboardModeButton.setVisibility(View.GONE);
            editTextLayout.setVisibility(View.VISIBLE);
            pressToSpeakButton.setVisibility(View.GONE);
            showFaceNormal();
            if (listener != null) {
                listener.onMoreClick();
            }
        } else if (id == R.id.et_sendmessage) {
            showFaceNormal();
            if (listener != null) {
                listener.onEditTextClick();
            }
        } else if (id == R.id.rl_face) {
            // The face icon toggles first and then the listener is told; voice, keyboard, more and
            // text-field clicks instead reset it to normal.
            toggleFaceMode();
            if (listener != null) {
                listener.onFaceClick();
            }
        } else if (id == R.id.btn_gift) {//礼品

            if (listener != null) {
                listener.onGiftClick();
            }

        }
    }

    @Override
    public void onEmojiSelected(CharSequence emoji) {
        inputEditText.append(emoji);
    }

    @Override
    public void onDeleteClick() {
        if (!TextUtils.isEmpty(inputEditText.getText())) {
            // Sends a single DEL key-down, marked as coming from the soft keyboard, so the field
            // applies its own backspace handling at the cursor; nothing is sent when the field is
            // empty.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputEditText.dispatchKeyEvent(event);
        }
    }


    //更多菜单状态
    public void setExtendMenuEnable(Boolean e){
        // Turning the flag on shows nothing right away; the more button reappears at the next text
        // change or mode switch that checks the flag.
        extendMenuEnabled = e;
        if (!extendMenuEnabled){
            moreButton.setVisibility(GONE);
        }
    }

    //键盘切换语音菜单状态
    public void setVoiceMenuEnable(Boolean e){
        voiceMenuEnabled = e;
        if (!voiceMenuEnabled){
            // Disabling voice switches to keyboard mode, which shows and focuses the text field,
            // and hides the voice button; enabling it changes no view until a later mode switch.
            showKeyboardMode();
            showFaceNormal();
            voiceModeButton.setVisibility(GONE);
        }

    }

    //礼品菜单
    public void setGiftMenuEnable(Boolean e){
        giftMenuEnabled = e;

        if (!giftMenuEnabled){
            // Unlike the other setters, this one also shows the button at once when enabled, even
            // if the field holds text.
            giftButton.setVisibility(GONE);
        } else {
            giftButton.setVisibility(VISIBLE);
        }
    }
}
