/*
 * Horizontal strip of member avatars for a room, backed by a list the adapter reads directly.
 * setup fetches the room's members for a course id, drops the signed-in user from the result and
 * passes the rest to setMembers, which replaces the list contents. addMember and removeMember then
 * apply single changes. Each change mutates the shared members list first and then calls
 * notifyDataSetChanged, so the adapter always redraws from that same list instance.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.mzlibs.view.CircleImageView;
import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MembersView extends RecyclerView {

    /**
     * The adapter receives this exact list, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<MZUserBase> members = new ArrayList<>();
    private BaseRecyclerAdapter<MZUserBase> adapter;


    public MembersView(Context context) {
        this(context, null);
    }

    public MembersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MembersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initRecycler();
    }

    private void initRecycler() {
        // A grid with span count 1 laid out horizontally gives a single row of avatars that
        // scrolls sideways.
        setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        addItemDecoration(new GridSpacingDecoration(5));

        adapter = new BaseRecyclerAdapter<MZUserBase>(getContext(), members, R.layout.item_member_view_member) {

            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZUserBase user, int position) {
                // The item layout's root view must itself be the CircleImageView, because the
                // holder's root is cast directly.
                CircleImageView imageView = (CircleImageView) holder.getRootView();
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(user.getAvatar()), imageView);
            }
        };

        setAdapter(adapter);

    }

    // 设置观众列表
    public void setMembers(List<MZUserBase> userBases) {
        // A null list throws here, before the current contents are touched.
        Logger.debug("setMembers# user size:%d", userBases.size());
        members.clear();
        members.addAll(userBases);
        adapter.notifyDataSetChanged();
    }

    public void addMember(MZUserBase user) {
        Logger.debug("addMember# user:%s", user);
        // Duplicates are found with equals through contains, so adding the same user twice leaves
        // one entry.
        if (!members.contains(user)) {
            members.add(user);
            adapter.notifyDataSetChanged();
        }

    }

    public void removeMember(MZUserBase user) {
        Logger.debug("removeMember# user:%s", user);
        if (members.contains(user)) {
            Logger.debug("removeMember# do remove user:%s", user);
            members.remove(user);
            adapter.notifyDataSetChanged();
        }


    }

    public void setup(String courseId) {
        ApiRequests.getRoomMembers(getContext(), courseId, new MyCallback<MZDataWrapper<MZUserBase>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZUserBase> data) {
                handleData(data);
            }

            public void handleData(MZDataWrapper<MZUserBase> data) {
                try {
                    if (data.getData() != null) {
                        // The signed-in user is removed by equals against its MZUserBase form, so
                        // they do not appear among their own audience.
                        data.getData().remove(UserSession.getInstance(getContext()).toUserBase());
                    }
                } catch (Exception ignore) {
                    // the current user is simply left in the list
                }
                // Runs even when the data is null; then the strip is emptied.
                setMembers(data.getData() != null ? data.getData() : new ArrayList<MZUserBase>());
            }
        });
    }

}
