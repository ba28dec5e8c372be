/*
 * Paged list of host users. onCreateView builds the list with HostView rows and a footer holding a
 * RecyclerLoadMore, registers for EventBus, and loads the first page. Pull-to-refresh reloads from
 * offset 0. Reaching the bottom calls onLoadMore, which asks for the next page starting at offset.
 * offset counts the rows received and is reported to the footer together with the server's total.
 * MZUser events replace matching rows in place.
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

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.cards.HostView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter.RecyclerItemViewHolder;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DensityUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HostListFragment extends BaseFragment implements RecyclerLoadMore.OnLoadMoreListener {

    private HeaderFooterAdapter<MZUser> adapter;
    /**
     * Created in initRecyclerView and shared with the adapter, so changes need only a notify.
     */
    private List<MZUser> users;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private RecyclerLoadMore loadMoreView;
    /**
     * Number of hosts asked for per request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Count of rows loaded so far: after pages of 10 and 7 it is 17, so the next request starts at
     * 17.
     */
    private int offset = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView =
                inflater.inflate(R.layout.fragment_host_discovery, container, false);
        initRecyclerView();
        initListeners();
        loadHosts(true);
        return rootView;
    }

    private void initRecyclerView() {
        users = new ArrayList<>();
        footerView =
                LayoutInflater.from(getContext()).inflate(R.layout.item_main_tab_bottom_layout, null);
        loadMoreView = (RecyclerLoadMore) footerView.findViewById(R.id.main_tab_bottom_view);
        RecyclerView recyclerView = findView(R.id.host_rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).margin(DensityUtil.dipToPx(getContext()
                        , 15))
                .color(getResources().getColor(R.color.white_five))
                .build());
        // The layout id is 0 because content rows are built in code by createHolder rather than
        // inflated.
        adapter = new HeaderFooterAdapter<MZUser>(getContext(), users, 0) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZUser user, int position) {
                bindUser(holder, user, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Routes holder creation through createHolder below, so HostView rows are used for
                // content.
                return createHolder(parent, viewType);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                RecyclerItemViewHolder holder;
                // item view type of the base adapter
                if (viewType == TYPE_CONTENT) {
                    // Content rows are a HostView made in code; footer and any other view types
                    // come from the base adapter.
                    HostView hostView = new HostView(getContext());
                    holder = new RecyclerItemViewHolder(hostView);
                } else {
                    holder = super.createHolder(parent, viewType);
                }
                return holder;
            }

            public void bindUser(RecyclerItemViewHolder holder, final MZUser user, int position) {
                // The cast holds because createHolder makes a HostView for every content row.
                HostView view = (HostView) holder.getRootView();
                view.setPosition(position);
                view.setUserInfo(user);
                // The listener is replaced on each bind and captures this bind's user, so a
                // recycled view opens the right profile.
                view.setOnItemClickListener(new HostView.OnHostClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), OtherUserInfoActivity.class);
                        //传递userId
                        intent.putExtra("other_user_id", user.getId());
                        startActivity(intent);
                    }
                });
            }

        };
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);
        // The load-more view watches this list's scrolling to trigger onLoadMore.
        loadMoreView.bindRecyclerView(recyclerView);
        //滚动到底 自动加载更多
        loadMoreView.setAutoFresh(true);
        refreshLayout = findView(R.id.discovery_swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }


    private void initListeners() {
        // This registration is undone in onDestroy. It delivers MZUser updates to
        // onEventMainThread. onCreateView runs again when the view is rebuilt for the same
        // fragment; the check avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHosts(true);
            }
        });
        // This fragment receives the footer's load-more calls in onLoadMore.
        loadMoreView.setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MZUser userChange) {
        // Matching uses MZUser equality; the incoming object replaces the old entry at the same
        // index.
        if (userChange != null && users.contains(userChange)) {
            int index = users.indexOf(userChange);
            users.set(index, userChange);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadHosts(final boolean refresh) {
        // A refresh asks for the first page. The list and offset are reset only when the response
        // arrives, so old rows stay visible meanwhile and a failed refresh keeps the offset.
        ApiRequests.getHosts(getContext(),refresh ? 0 : offset, PAGE_SIZE, new MyCallback<MZDataWrapper<MZUser>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZUser> result) {
                handleHosts(result);
            }

            public void handleHosts(MZDataWrapper<MZUser> result) {
                if (refresh) {
                    users.clear();
                    offset = 0;
                    refreshLayout.setRefreshing(false);
                }
                // offset grows by the number of rows returned, so a short last page still counts
                // correctly: 10 plus 7 gives 17.
                users.addAll(result.getData());
                offset += result.getData().size();
                adapter.notifyDataSetChanged();
                // Gives the footer the loaded count and the server total.
                loadMoreView.updateCount(offset, result.getTotalCount());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed refresh only stops the spinner; a failed page load is shown on the
                // footer instead.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadMoreView.setLoadFailure();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadHosts(false);
    }
}
