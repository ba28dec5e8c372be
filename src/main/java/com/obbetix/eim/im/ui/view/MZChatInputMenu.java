/*
 * Builds the chat input bar: a primary menu row above a container that holds an emoji panel and an
 * extend panel, both created in code. The primary menu's callbacks are translated here, emoji
 * picks and deletes are fed back into the primary menu, and extend-panel item clicks and most
 * primary events are forwarded to an InputMenuListener. The face button cycles the container
 * between hidden, emoji panel and extend panel. The more button reaches only the separate
 * ToggleExtendClickListener, and when either listener is null its events are dropped.
 */
package com.obbetix.eim.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbetix.eim.R;
import com.obbetix.mzlibs.util.DeviceUtil;

public class MZChatInputMenu extends LinearLayout {

    private MZChatInputPrimaryMenu primaryMenu;
    private MZEmojiInputMenu emojiMenu;
    private ChatExtendMenu extendMenu;
    private FrameLayout extendContainer;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private InputMenuListener listener;
    private ToggleExtendClickListener toggleExtendListener;

    public interface ToggleExtendClickListener{
        void onClick();
    }
    /**
     * Both other constructors delegate here, so initView runs once per instance.
     */
    public MZChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    public MZChatInputMenu(Context context) {
        this(context, null);
    }

    public MZChatInputMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_input_menu, this);

        primaryMenu = (MZChatInputPrimaryMenu) findViewById(R.id.cim_primary_menu);
        extendContainer = (FrameLayout) findViewById(R.id.cim_extend_container);

        // Both panels live in the same container; their visibility alone decides which one shows.
        emojiMenu = new MZEmojiInputMenu(getContext());
        extendContainer.addView(emojiMenu);

        extendMenu = new ChatExtendMenu(getContext());
        extendContainer.addView(extendMenu);

        bindListeners();
    }
    
    private void bindListeners() {

        primaryMenu.setListener(new MZChatInputPrimaryMenu.PrimaryMenuListener() {
            // 打字发送消息
            @Override
            public void onSend(String content) {
                if (listener != null) {
                    listener.onSend(content);
                }
            }

            // 语音触摸
            @Override
            public boolean onPressToSpeakTouch(View v, MotionEvent event) {
                // Without a listener the touch is reported as not consumed.
                return listener != null && listener.onPressToSpeakTouch(v, event);
            }

            // 键盘切换语音
            @Override
            public void onModeChanged() {
                // A voice/keyboard switch collapses the container and then reports onMoreClick to
                // the outer listener.
                hideAllMenus();
                if (listener!=null){
                    listener.onMoreClick();
                }
            }

            // 更多菜单
            @Override
            public void onMoreClick() {
                // More is routed only to the toggle listener, not to InputMenuListener.
                if (toggleExtendListener!=null){
                    toggleExtendListener.onClick();
                }
            }

            // 表情菜单
            @Override
            public void onFaceClick() {
                toggleExtendMenu();
            }

            // 文本输入
            @Override
            public void onEditTextClick() {
                // Tapping the text field closes every panel.
                hideAllMenus();
            }

            // 点击发礼物
            @Override
            public void onGiftClick() {

                if (listener!=null){
                    // The gift button reports onGiftClick to the outer listener.
                    listener.onGiftClick();
                }

            }
        });

        emojiMenu.setListener(new MZEmojiInputMenu.EmojiInputListener() {
            @Override
            public void onEmojiSelected(CharSequence emoji) {
                // Emoji input goes through the primary menu, which appends to or deletes from its
                // text field.
                primaryMenu.onEmojiSelected(emoji);
            }

            @Override
            public void onDeleteClick() {
                primaryMenu.onDeleteClick();
            }
        });

        extendMenu.setListener(new ChatExtendMenu.OnExtendItemClickListener() {

            @Override
            public void onClick(View view, int itemId) {
                if (listener != null) {
                    listener.onClick(view, itemId);
                }
            }
        });
    }

    private void toggleExtendMenu() {
        // 当 Extend Container 不可见时，展示表情菜单
        if (extendContainer.getVisibility() == View.GONE) {
            // 隐藏键盘
            DeviceUtil.hideSoftInput(primaryMenu);
            // The panel is shown 50 ms after the hide-keyboard request rather than at once; the
            // extend panel is forced hidden so only the emoji panel shows.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    extendContainer.setVisibility(View.VISIBLE);
                    emojiMenu.setVisibility(View.VISIBLE);
                    extendMenu.setVisibility(View.GONE);
                }
            }, 50L);
            return;
        }
        // 当 Extend Container 展示着表情菜单时，收起整个扩展区域
        if (emojiMenu.getVisibility() == View.VISIBLE) {
            extendContainer.setVisibility(View.GONE);
            emojiMenu.setVisibility(View.GONE);
            return;
        }
        // 此时，extendContainer 展示的是多样扩展菜单，切换为表情菜单
        extendMenu.setVisibility(View.GONE);
        emojiMenu.setVisibility(View.VISIBLE);
    }
    
    public void hideAllMenus() {
        // Hiding the container and both panels means the next face click takes the first branch of
        // toggleExtendMenu and opens the emoji panel.
        extendContainer.setVisibility(View.GONE);
        extendMenu.setVisibility(View.GONE);
        emojiMenu.setVisibility(View.GONE);
    }

    public void setChatInputMenuListener(InputMenuListener listener) {
        this.listener = listener;
    }

    public void setOnToggleExtendClickListener(ToggleExtendClickListener listener) {this.toggleExtendListener = listener;}

    /**
     * The three enable setters only pass the flag on to the primary menu, which owns those
     * buttons.
     */
    public void setExtendMenuEnable(Boolean e){
        primaryMenu.setExtendMenuEnable(e);
    }

    public void setVoiceMenuEnable(Boolean e){
        primaryMenu.setVoiceMenuEnable(e);
    }

    public void setGiftMenuEnable(Boolean e){
        primaryMenu.setGiftMenuEnable(e);
    }


    public interface InputMenuListener {

        /**
         * 发送文本消息的回调方法
         */
        void onSend(String content);

        /**
         * 按住说话
         */
        boolean onPressToSpeakTouch(View v, MotionEvent event);

        void onMoreClick();

        /**
         * 扩展菜单输入项的点击时间
         */
        void onClick(View view, int itemId);

        void onGiftClick();
    }
}
