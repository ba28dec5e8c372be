/*
 * Shows a paged, pull-to-refresh list of rooms for the category named in the launch intent, and
 * opens a room when an item is tapped. onCreate first builds the views and the shared room list,
 * then builds the adapter over that same list, then requests the first page. Swipe refresh and the
 * load-more footer both go through loadRooms. It sends the current offset, merges each returned
 * page into the list in its callback and then notifies the adapter.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.cards.RecommendRoomView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.PrefsUtils;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;
import java.util.List;

public class RoomListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerLoadMore.OnLoadMoreListener, BaseRecyclerAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private HeaderLayoutNew header;
    private HeaderFooterAdapter<MZRoomInfo> adapter;
    private RecyclerLoadMore loadMore;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with the adapter. It is created in initViews and must exist before
     * setupListeners builds the adapter around it; after that it is only cleared and appended in
     * place, never replaced.
     */
    private List<MZRoomInfo> rooms;
    /**
     * Number of rooms received since the last refresh, sent as the paging start of the next
     * request; reset to 0 when a refresh begins.
     */
    private int offset = 0;
    private final int pageSize = 20;
    /**
     * Request path from the launch intent; loadRooms calls equals on it, so the activity must be
     * started with this extra.
     */
    private String showMoreUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomlist);
        // initViews must run first, since it creates the loader, the list and the views that
        // setupListeners wires together.
        initViews();
        setupListeners();
        loadRooms(true);
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // Queued with post instead of set directly, so the spinner is switched on in a later pass
        // of the UI loop, after this setup; the first load started in onCreate turns it off in its
        // callback.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        loadMore.setListener(this);
        adapter = new HeaderFooterAdapter<MZRoomInfo>(getContext(), rooms, R.layout.item_chat_room){
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZRoomInfo item, int pos) {
                bindRoomItem(holder, item, pos);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
                return createHolder(parent, layoutId);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int layoutId) {
                switch (layoutId) {
                    // Layout id 20001 gets a card view built in code instead of an inflated
                    // layout; any other id falls back to the base adapter.
                    case 20001:
                        return new RecyclerItemViewHolder(new RecommendRoomView(getContext()));
                }
                return super.createHolder(parent, layoutId);
            }

            public void bindRoomItem(RecyclerItemViewHolder holder, MZRoomInfo room, int pos) {
                // Binding assumes every item holder's root is a RecommendRoomView. The flag passed
                // to bind is whether the category_name extra contains the fixed substring, so that
                // extra must be present.
                RecommendRoomView roomCardView = (RecommendRoomView) holder.getRootView();
                roomCardView.bind(room, getIntent().getStringExtra("category_name").contains("最新直播"));
            }
        };
        // The same RecyclerLoadMore instance is the footer view and, through setListener, the
        // source of onLoadMore calls.
        adapter.setFooterView(loadMore);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        showMoreUrl = getIntent().getStringExtra("show_more_url");
        String title = getIntent().getStringExtra("category_name");
        loadMore = new RecyclerLoadMore(getContext());
        rooms = new ArrayList<MZRoomInfo>();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        header = (HeaderLayoutNew) findViewById(R.id.room_list_header);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(getContext()).size(
                DensityUtil.dip2px(getContext(), 0.5f))
                .color(getResources().getColor(R.color.white_six)).build();
        recyclerView.addItemDecoration(divider);
        loadMore.bindRecyclerView(recyclerView);
        loadMore.setAutoFresh(true);
        header.setTitle(title);
    }

    @Override
    public void onRefresh() {
        loadRooms(true);
    }

    @Override
    public void onLoadMore() {
        loadRooms(false);
    }

    private void loadRooms(final boolean isRefresh) {
        if (isRefresh) {
            offset = 0;
        }
        // cityId is sent only for the local-rooms path, read from the stored preference with a
        // fixed fallback; categoryId is sent only when the intent carries one. Both stay null
        // otherwise.
        String cityId = null;
        String categoryId = null;
        if (showMoreUrl.equals("/localLiveRooms")) {
            cityId = PrefsUtils.getString(getContext(), "city_id", "30");
        }
        if (getIntent().getStringExtra("category_id") != null) {
            categoryId = getIntent().getStringExtra("category_id");
        }
        ApiRequests.getRoomList(this, cityId, categoryId, showMoreUrl, offset, pageSize, new MyCallback<MZDataWrapper<MZRoomInfo>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZRoomInfo> object) {
                handleResult(object);
            }

            public void handleResult(MZDataWrapper<MZRoomInfo> wrapper) {
                // The old list is cleared only when the refresh response arrives, so the existing
                // rows stay visible while the request is in flight.
                if (isRefresh) {
                    rooms.clear();
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (wrapper.getData() != null) {
                    addRooms(wrapper.getData());
                    // The offset grows by what was actually received, not by pageSize; e.g. pages
                    // of 20 and 13 give 33, and updateCount compares that with the total
                    // count.
                    offset += wrapper.getData().size();
                    loadMore.updateCount(offset, wrapper.getTotalCount());
                }
                // Also after a refresh that cleared the list and brought no data.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed refresh only stops the spinner and keeps the old rows. A failed page is
                // reported to the footer, and the offset stays unchanged, so the next load asks
                // for the same page again.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    loadMore.setLoadFailure();
                }
            }
        });
    }

    /**
     * Appends each room after removing an equal one already in the list, so a room repeated across
     * pages appears once, at its newest position: list [A, B, C] with page [B, D] becomes [A, C,
     * B, D]. contains and remove rely on MZRoomInfo's equals.
     */
    private void addRooms(List<MZRoomInfo> roomInfos) {
        for (int i = 0; i < roomInfos.size(); i++) {
            MZRoomInfo room = roomInfos.get(i);
            if (rooms.contains(room)) {
                rooms.remove(room);
            }
            rooms.add(room);
        }
    }

    @Override
    public void onClick(View v, int position) {
        // Looks the room up through the adapter and opens it with its id, IM group id and name.
        MZRoomInfo room = adapter.getItem(position);
        startRoomActivity(room.getId(), room.getImGroupId(), room.getName());
    }
}
