/*
 * Shows queued gift notifications in three stacked GiftNotifyView slots, treating an INVISIBLE
 * slot as idle. enqueueGift adds the gift to a bounded queue and, if some slot is idle, sends a
 * message to the handler, which moves the queue head into the first idle slot. Each slot reports
 * the end of its animation with another message, so waiting gifts are drained one per finished
 * animation.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import util.log.Logger;
import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZGiftNotify;
import com.obbetix.mzlibs.base.SafeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class GiftNotifyLayout extends LinearLayout {
    /**
     * Filled in layout order, so view1 is always tried before view2 and view3.
     */
    private List<GiftNotifyView> notifyViews = new ArrayList<>();
    /**
     * Capacity 100; offer() drops a gift that arrives when full.
     */
    private Queue<MZGiftNotify> pendingGifts = new ArrayBlockingQueue<>(100);//待展示的礼物
    /**
     * Every gift shown from the queue passes through this handler's callback.
     */
    private SafeHandler queueHandler;

    public GiftNotifyLayout(Context context) {
        this(context, null);
    }

    public GiftNotifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftNotifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each message shows at most one gift, taken from the queue head; msg.obj is not read. An
        // empty queue or no idle slot makes the message a no-op, and the gift waits for the next
        // finished animation.
        queueHandler = new SafeHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Logger.debug("handleMessage# %s", msg);
                if (!pendingGifts.isEmpty() && hasIdleView()) {
                    MZGiftNotify mzGiftNotify = pendingGifts.remove();
                    showNotify(mzGiftNotify.getSenderAvatar(),
                            mzGiftNotify.getSenderNickname(),
                            mzGiftNotify.getGift().getImage(),
                            mzGiftNotify.getGift().getName());
                }
                return true;
            }
        });
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_gift_notify_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        // The casts assume the inflated layout declares these three ids as GiftNotifyView.
        notifyViews.add((GiftNotifyView) findViewById(R.id.view1));
        notifyViews.add((GiftNotifyView) findViewById(R.id.view2));
        notifyViews.add((GiftNotifyView) findViewById(R.id.view3));
        for (GiftNotifyView v : notifyViews) {
            v.setOnAnimDone(new GiftNotifyView.OnAnimDoneListener() {
                @Override
                public void onAnimationDone() {
                    // The callback ignores the message's what value; the message only triggers
                    // another attempt to show the queue head.
                    queueHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * @param giftCover 礼物封面图
     */
    public void showNotify(String avatar, String user, String giftCover, String gift) {
        Logger.debug("notifyShow");
        for (GiftNotifyView notifyView : notifyViews) {
            if (notifyView.getVisibility() == INVISIBLE) {
                notifyView.bindGift(avatar, user, giftCover, gift);
                notifyView.playShowAnimation();
                break;
            }
        }
    }

    public void enqueueGift(MZGiftNotify giftNotify) {
        pendingGifts.offer(giftNotify);
        // With no idle slot no message is sent, and the gift stays queued until a slot's animation
        // finishes.
        if (hasIdleView()) {
            Message m = new Message();
            m.obj = giftNotify;
            queueHandler.sendMessage(m);
        }
    }

    private boolean hasIdleView() {
        for (GiftNotifyView notifyView : notifyViews) {
            if (notifyView.getVisibility() == INVISIBLE) {
                return true;
            }
        }
        return false;
    }
}
