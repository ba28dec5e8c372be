/*
 * Shows a red packet's details. start serializes the packet to JSON, and onCreate parses it back
 * and builds a RecyclerView of grabbers with a RedPacketHeaderView attached to the adapter.
 * loadGrabbers then asks the server for the grabbers of the packet's room and id. On success it
 * binds the header with the packet and the current user's share, and appends the grabbers to the
 * users list that the adapter reads. On failure it logs the code and toasts the server message.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRedPacketUser;
import com.obbetix.eim.bean.MZRedPacketWrapper;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.RedPacketHeaderView;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

/**
 * 红包详情：发红包的人、自己抢到的金币和抢到红包的人
 */
public class UnpackActivity extends BaseActivity {

    /** MZRedPacket 不能放进 Intent，以 JSON 文本传递 */
    public static void start(Context context, MZRedPacket redPacket) {
        Intent intent = new Intent(context, UnpackActivity.class);
        // The key must match the one read back in onCreate.
        intent.putExtra("extra_red_packet", JSON.toJSONString(redPacket));
        context.startActivity(intent);
    }

    private MZRedPacket redPacket;
    private RedPacketHeaderView headerView;
    private HeaderFooterAdapter<MZRedPacketUser> adapter;
    /**
     * The adapter is built on this very list object, so results are added into it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<MZRedPacketUser> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpack);
        // Reads back the text written by start, so both must agree on the key and on the fastjson
        // mapping of MZRedPacket.
        redPacket = JSON.parseObject(getIntent().getStringExtra("extra_red_packet"), MZRedPacket.class);

        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.unpack_header);
        header.setTitle("红包详情");
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView = new RedPacketHeaderView(getContext());
        // Each row shows the avatar, resolved to a full address through OssUploader, the nickname
        // and the coins, e.g. a coin value of 12 shows as "12 金币".
        adapter = new HeaderFooterAdapter<MZRedPacketUser>(getContext(), users, R.layout.item_red_packet_user) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZRedPacketUser user, int position) {
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(user.getAvatar()),
                        (CircleImageView) holder.findView(R.id.red_packet_user_avatar));
                ((TextView) holder.findView(R.id.red_packet_user_name)).setText(user.getNickname());
                ((TextView) holder.findView(R.id.red_packet_user_coin)).setText(String.format("%d 金币", user.getCoin()));
            }
        };
        // The header is handed to the adapter before any data arrives; it is filled only later, in
        // the success callback of loadGrabbers.
        adapter.setHeaderView(headerView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.unpack_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Must come after headerView and adapter exist, because the callback binds the one and
        // notifies the other.
        loadGrabbers();
    }

    private void loadGrabbers() {
        // The inner packet's room and id select whose grabbers the server returns.
        MZRedPacket.RedPacket packet = redPacket.getRedpacket();
        ApiRequests.getRedPacketGrabbers(getContext(), packet.getRoom(), packet.getId(), new MyCallback<MZRedPacketWrapper>() {
            @Override
            public void onSuccess(MZRedPacketWrapper wrapper) {
                // my 为空表示自己没有抢到，头部显示 0 金币
                headerView.bind(redPacket, wrapper.getMy());
                // The grabber list may be absent; then the list stays empty and only the header
                // changes.
                if (wrapper.getAll() != null) {
                    users.addAll(wrapper.getAll());
                }
                // A full refresh covers both the appended rows and the rebound header.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("getRedPacketGrabbers# code: %d, msg: %s", code, msg);
                // The user sees the server's message as is; the code appears only in the log.
                ToastUtil.show(getContext(), msg);
            }
        });
    }
}
