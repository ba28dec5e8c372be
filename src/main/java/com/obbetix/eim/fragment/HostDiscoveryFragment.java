/*
 * Shows a paged, pull-to-refresh list of users fetched from the URL given in the fragment
 * arguments, and opens a user's profile when a row is tapped. onCreateView builds the views,
 * registers with EventBus and starts the first load. Swipe refresh and the load-more footer both
 * go through loadUsers, whose reply clears the list on a refresh and then appends the page. offset
 * counts the users received since the last refresh reply and sets where the next page starts. Two
 * EventBus handlers update single rows, one by list position and one by user id.
 */
package com.obbetix.eim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.event.PostEventHolder;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.cards.UserItemView;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 发现-主持人
 */
public class HostDiscoveryFragment extends BaseFragment implements RecyclerLoadMore.OnLoadMoreListener {

    /**
     * Backing list handed to the adapter in initViews; later changes clear, add to or set items in
     * this same list, so the adapter always sees them.
     */
    private List<MZUserBaseInfo> users;
    private HeaderFooterAdapter<MZUserBaseInfo> adapter;

    private RecyclerLoadMore loadMoreView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Number of users appended since the last refresh reply, used as the start index of the next
     * load-more page.
     */
    private int offset = 0;
    /**
     * Endpoint for the user list, read from the "url" argument; while it is null loadUsers returns
     * at once, so nothing is ever requested and the list stays empty.
     */
    private String url = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_host_discovery, container, false);

        initViews();
        initEvents();

        // The arguments must be set, because getArguments() is dereferenced here; url has to be
        // read before the first loadUsers call below.
        url = getArguments().getString("url", null);
        // The first load is a refresh, so it asks for the page starting at 0.
        loadUsers(true);
        return rootView;
    }

    private void initViews() {
        users = new ArrayList<>();
        loadMoreView = new RecyclerLoadMore(getContext());

        RecyclerView recyclerView = findView(R.id.host_rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built around the users list with loadMoreView as its footer; content rows
        // are UserItemView instances built in code rather than inflated from a layout.
        adapter = new HeaderFooterAdapter<MZUserBaseInfo>(getContext(), users, 0) {

            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZUserBaseInfo item, int position) {
                bindUserItem(holder, item, position);

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routing onCreateViewHolder through createHolder is what makes the TYPE_CONTENT
                // override below take effect.
                return createHolder(parent, viewType);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                // Only TYPE_CONTENT gets a UserItemView; every other type, including the footer, is
                // left to the base adapter.
                if (viewType == TYPE_CONTENT) {
                    UserItemView userView = new UserItemView(HostDiscoveryFragment.this.getContext());
                    return new RecyclerItemViewHolder(userView);
                } else {
                    return super.createHolder(parent, viewType);
                }
            }

            public void bindUserItem(RecyclerItemViewHolder holder, final MZUserBaseInfo userInfo, final int position) {
                // The cast holds because createHolder gives every content row a UserItemView root.
                UserItemView userView = (UserItemView) holder.getRootView();
                userView.setPosition(position);
                userView.setUserInfo(userInfo);
                // A fresh listener is set on each bind and captures this row's userInfo, so a
                // recycled view opens the user it now shows.
                userView.setOnItemClickListener(new UserItemView.ItemClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HostDiscoveryFragment.this.getContext(), OtherUserInfoActivity.class);
                        intent.putExtra("other_user_id", userInfo.getId());
                        startActivity(intent);
                    }
                });
            }

        };
        adapter.setFooterView(loadMoreView);
        recyclerView.setAdapter(adapter);
        loadMoreView.bindRecyclerView(recyclerView);
        loadMoreView.setAutoFresh(true);

        swipeRefresh = findView(R.id.discovery_swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initEvents() {
        // onCreateView runs again when the view is rebuilt for the same fragment; the check avoids
        // a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers(true);
            }
        });
        // The fragment itself handles load-more; onLoadMore calls loadUsers(false), which starts
        // at the current offset.
        loadMoreView.setListener(this);
    }

    private void loadUsers(final boolean refresh) {

        if(url == null) return;

        // Pages of 20 users starting at offset. A refresh asks for the first page; offset is reset
        // in resetList when its reply arrives, so a failed refresh leaves it as it was.
        ApiRequests.getUserList(getContext(), url, refresh ? 0 : offset, 20, new MyCallback<MZDataWrapper<MZUserBaseInfo>>() {
            @Override
            public void onCache(MZDataWrapper<MZUserBaseInfo> result) {
                handleCache(result);
            }

            @Override
            public void onSuccess(MZDataWrapper<MZUserBaseInfo> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failure touches only the indicator for that kind of load; the list and offset
                // keep their values.
                finishLoading(refresh);
            }

            // Network and cached replies run the same steps, so on a refresh the network page
            // clears the cached page before being appended.
            public void handleResult(MZDataWrapper<MZUserBaseInfo> result) {
                resetList(refresh);
                appendUsers(result);
            }

            public void handleCache(MZDataWrapper<MZUserBaseInfo> result) {
                resetList(refresh);
                appendUsers(result);
            }
        });
    }

    public void onEventMainThread(PostEventHolder.PostResult result) {
        // result.position is taken as a list index, so it must still point to the same user; a
        // refresh between the post and this event can change or invalidate it.
        users.get(result.position).setAlreadyFollowed(result.followed);
        adapter.notifyItemChanged(result.position);
    }

    /**
     * Every row with a matching id is replaced, not only the first, and each replaced index is
     * redrawn on its own.
     */
    public void onEventMainThread(MZUserBaseInfo userInfo) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId().equals(userInfo.getId())) {
                users.set(i, userInfo);
                adapter.notifyItemChanged(i);
            }
        }
    }


    private void appendUsers(MZDataWrapper<MZUserBaseInfo> result) {
        users.addAll(result.getData());
        adapter.notifyDataSetChanged();
        // offset grows by the page size actually returned; for example pages of 20 and 13 leave it
        // at 33, which goes to updateCount together with the server's total.
        offset += result.getData().size();
        loadMoreView.updateCount(offset, result.getTotalCount());
    }

    @Override
    public void onLoadMore() {
        loadUsers(false);
    }


    private void finishLoading(boolean refresh) {
        if (refresh) {
            swipeRefresh.setRefreshing(false);
        } else {
            // A failed load-more marks the footer as failed instead of touching the swipe
            // indicator.
            loadMoreView.setLoadFailure();
        }
    }

    /**
     * The list and offset are reset only when the reply arrives, not when the refresh starts, so
     * old rows stay visible until then.
     */
    private void resetList(boolean refresh) {
        if (refresh) {
            users.clear();
            offset = 0;
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initEvents.
        EventBus.getDefault().unregister(this);
    }
}
