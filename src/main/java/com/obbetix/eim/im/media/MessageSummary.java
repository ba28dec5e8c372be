/*
 * Builds a one-line summary of an instant message from its first element. Text gives the text
 * itself, and image, voice, file and video give a localized label. A location gives a
 * received-from string filled with the sender, or a plain label for the user's own message. Custom
 * elements and unknown types leave the summary empty and are only logged.
 */
package com.obbetix.eim.im.media;

import android.content.Context;

import com.obbetix.eim.R;
import util.log.Logger;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class MessageSummary {

    private static final String tag = MessageSummary.class.getSimpleName();

    /**
     * 生成消息摘要
     *
     * @param timMsg
     * @param context
     */
    public static String getDigest(TIMMessage timMsg, Context context) {
        String digest = "";
        // Only element 0 is read; later elements of a multi-element message do not change the
        // summary.
        TIMElem elem = timMsg.getElement(0);
        switch (elem.getType()) {
            // 文本
            case Text:
                TIMTextElem e = (TIMTextElem) elem;
                digest = e.getText();
                break;
            // 图片
            case Image:
                digest = getString(context, R.string.picture);
                break;
            // 语音
            case Sound:
                digest = getString(context, R.string.voice_prefix);
                break;
            // 位置
            case Location:
                if (!timMsg.isSelf()) {
                    // String.format puts the sender into the location_recv resource, so that
                    // string needs one format placeholder.
                    digest = String.format(getString(context, R.string.location_recv), timMsg.getSender());
                } else {
                    digest = getString(context, R.string.location_prefix);
                }
                break;
            // 自定义
            case Custom:
                Logger.info("getMessageDigest# custom");
                break;
            // 文件
            case File:
                digest = getString(context, R.string.file);
                break;
            case Video:
                digest = getString(context, R.string.video);
                break;
            default:
                Logger.warn("getMessageDigest# unknown type: %s", elem.getType());
        }
        return digest;
    }

    static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
