/*
 * Red packet pop-up that shows who sent the packet, with controls to open it, close the dialog or
 * view the claim list. Opening calls unpackRedPacket with the packet's room and id behind a
 * loading dialog. On success the dialog closes and UnpackActivity starts; on failure a toast shows
 * the server message or a fallback. showUnpack decides whether the open button or the empty notice
 * is visible. Every click first passes a fast-click check.
 */
package com.obbetix.eim.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.UnpackActivity;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.LoadingDialog;

import util.log.Logger;

import java.text.MessageFormat;

public class RedPacketDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ImageView dismissButton;
    private ImageView unpackButton;
    private RoundTextView ownerText;
    private TextView listButton, emptyText;
    private MZRedPacket redPacket;

    public RedPacketDialog(@NonNull Context context, MZRedPacket redPacket) {
        super(context, R.style.BaseDialogStyle);

        this.context = context;
        // The packet must be non-null and have a user at construction, because initViews reads the
        // sender's nickname straight away.
        this.redPacket = redPacket;

        setContentView(R.layout.layout_open_red_packet);

        initViews();
        bindListeners();
    }

    private void initViews() {

        ownerText = findViewById(R.id.rtv_red_packet_come_owner);
        unpackButton = findViewById(R.id.img_red_packet_come_unpack);
        dismissButton = findViewById(R.id.img_red_packet_come_dismiss);
        listButton = findViewById(R.id.tv_look_red_packet_list);
        emptyText = findViewById(R.id.tv_no_red_packet);
        // The sender's nickname fills placeholder {0} of the MessageFormat pattern.
        ownerText.setText(MessageFormat.format("{0} 发了一个红包", redPacket.getUser().getNickname()));
    }

    private void bindListeners() {
        unpackButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Returns when ClickUtils.isFastClick reports a rapid repeat tap, so one burst of taps
        // sends at most one unpack request.
        if (ClickUtils.isFastClick())
            return;
        if (redPacket == null)
            return;

        switch (view.getId()){

            case R.id.img_red_packet_come_unpack:

                // A new loading dialog is made for each tap and dismissed in both callbacks, so it
                // never stays on screen after the request ends.
                final LoadingDialog loading = new LoadingDialog(getContext(), null);
                loading.show();

                ApiRequests.unpackRedPacket(context, redPacket.getRedpacket().getRoom(),
                        redPacket.getRedpacket().getId(), new MyCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                loading.dismiss();
                                Logger.log(s);
                                // The dialog closes before UnpackActivity starts, so it is not
                                // left on top when the user returns.
                                RedPacketDialog.this.dismiss();
                                UnpackActivity.start(context, redPacket);
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                loading.dismiss();
                                // TextUtils.isEmpty covers both null and empty, and either one is
                                // replaced by the fallback network error text.
                                message = TextUtils.isEmpty(message) ? "网络异常" : message;
                                ToastUtil.show(context, message);
                            }
                        });
                break;

            case R.id.img_red_packet_come_dismiss:

                dismiss();

                break;

            case R.id.tv_look_red_packet_list:

                // Closes the dialog and opens the same UnpackActivity without making the unpack
                // request.
                dismiss();

                UnpackActivity.start(context, redPacket);
                break;
        }
    }

    /**
     * 是否可以打开红包
     * true 可以
     * false 不行
     * @param canUnpack
     */
    public void showUnpack(boolean canUnpack){
        // Exactly one of the open button and the empty notice is visible after each call.
        if (canUnpack){
            unpackButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else{
            unpackButton.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
