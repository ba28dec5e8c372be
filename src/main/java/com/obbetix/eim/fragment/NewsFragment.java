/*
 * Shows a paged activity feed for one room, fetched 20 items at a time by offset. Swipe-to-refresh
 * reloads from the start, and the load-more footer appends the next page. Each item is drawn by a
 * view class chosen from its type and media kind. The fragment subscribes to post events: it puts
 * a placeholder at the top when a post starts and reloads when the post is done. Photo and video
 * results returned to it are forwarded to the post screen.
 */
package com.obbetix.eim.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.PostPhotoActivity;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZBaseRes;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.news.NewsActivityView;
import com.obbetix.eim.view.news.NewsAudioView;
import com.obbetix.eim.view.news.NewsItemView;
import com.obbetix.eim.view.news.NewsPhotoView;
import com.obbetix.eim.view.news.NewsStoryView;
import com.obbetix.eim.view.news.NewsVideoView;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
    private RecyclerView newsList;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerLoadMore loadMoreView;
    private HeaderFooterAdapter<MZNews> newsAdapter;
    /**
     * Count of items already loaded. It is the start index of the next load-more request.
     */
    private int offset = 0;
    private List<MZNews> news = new ArrayList<>();
    /**
     * Taken from the "extra_room_id" argument and sent with every feed request.
     */
    private String roomId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Requires arguments to be set; without them getArguments returns null and this throws.
        roomId = getArguments().getString("extra_room_id");

        // initViews creates the load-more view and finds the list and refresh layout. setListeners
        // and setupAdapter use these, so this order is required.
        initViews();
        setListeners();
        setupAdapter();

        // The first fetch runs only after the adapter exists, because its callback redraws that
        // adapter.
        fetchNews(true);

        // The check keeps a recreated view from registering the fragment twice, which EventBus
        // rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNews(true);
            }
        });

        loadMoreView.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchNews(false);
            }
        });
    }


    private void setupAdapter() {
        newsAdapter = new HeaderFooterAdapter<MZNews>(getContext(), news, 0) {

            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZNews item, int pos) {
                bindNewsItem(holder, item, pos);
            }

            // Routed to createHolder so content types get the custom news views.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                RecyclerItemViewHolder holder;
                switch (viewType) {
                    case 1:
                        holder = new RecyclerItemViewHolder(new NewsStoryView(getContext()));
                        break;
                    case 2:
                        holder = new RecyclerItemViewHolder(new NewsVideoView(getContext()));
                        break;
                    case 3:
                        holder = new RecyclerItemViewHolder(new NewsPhotoView(getContext()));
                        break;
                    case 4:
                        holder = new RecyclerItemViewHolder(new NewsAudioView(getContext()));
                        break;
                    case 5:
                        holder = new RecyclerItemViewHolder(new NewsActivityView(getContext()));
                        break;
                    case 6:
                        holder = new RecyclerItemViewHolder(new NewsStoryView(getContext()));
                        break;
                    default:
                        // Header, footer and other unknown types are left to the base adapter.
                        holder = super.createHolder(parent, viewType);
                        break;
                }
                return holder;
            }

            private void bindNewsItem(RecyclerItemViewHolder holder, MZNews item, int pos) {
                // Every holder reaching here must wrap a NewsItemView, as all six content types in
                // createHolder do.
                NewsItemView view = (NewsItemView) holder.getRootView();
                view.setNews(item);
                String name = getActivity().getClass().getSimpleName();
                // The room-name label is hidden when the host activity's simple class name matches
                // RoomActivity.
                if (name.equals(RoomActivity.class.getSimpleName())) {
                    View nameText = view.findViewById(R.id.tv_room_name);
                    if (nameText != null) {
                        nameText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                int itemType = 1;
                int type = super.getItemViewType(position);
                // TYPE_CONTENT marks a normal item; header and footer types pass through
                if (TYPE_CONTENT == type) {
                    // Content positions are used directly as indexes into news.
                    MZNews item = news.get(position);

                    // For "resource" and "program" items the media kind picks the view. For
                    // example, urlType "pic" gives 3, a photo view, while "sound" and "audio" both
                    // give 4. An unknown kind stays 1, a story view.
                    if (item.getType().equals("resource") || item.getType().equals("program")) {
                        String urlType = item.getUrlType();
                        switch (urlType) {
                            case "video":
                                itemType = 2;
                                break;
                            case "pic":
                                itemType = 3;
                                break;
                            case "sound":
                            case "audio":
                                itemType = 4;
                                break;
                            default:
                                itemType = 1;
                        }
                    } else if (item.getType().equals("activity")) {
                        itemType = 5;
                    } else if (item.getType().equals("redpacket")) {
                        // Red packets use type 6, which createHolder also draws with a story view.
                        // Any other item type keeps the initial 1.
                        itemType = 6;
                    }
                } else {
                    itemType = type;
                }
                return itemType;
            }
        };
        // The footer view must be set on the adapter before it is bound to the list, so it can
        // react to scrolling.
        newsAdapter.setFooterView(loadMoreView);
        loadMoreView.bindRecyclerView(newsList);
        loadMoreView.setAutoFresh(true);

        newsList.setAdapter(newsAdapter);
        newsList.addItemDecoration(
                new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.pinkish_grey_two)
                        .size(DensityUtil.dip2px(getContext(), 0.5f))
                        .build());
    }

    /**
     * A refresh asks from 0 and replaces the list and offset when the reply arrives. Otherwise the
     * next 20 are appended.
     */
    private void fetchNews(final boolean refresh) {
        // Load more asks from the current offset. For example, after two full pages offset is 40,
        // the next request starts at 40, and a full reply moves offset to 60.
        ApiRequests.getAllActivities(getContext(), roomId, refresh ? 0 : offset, 20, new MyCallback<MZDataWrapper<MZNews>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZNews> res) {
                onNewsLoaded(res);
            }

            public void onNewsLoaded(MZDataWrapper<MZNews> res) {
                // The list and offset are reset only on success, so a failed refresh keeps the old
                // items on screen and load more goes on after them.
                if (refresh) {
                    news.clear();
                    offset = 0;
                }
                if (res.getData() != null) {
                    offset += res.getData().size();
                    news.addAll(res.getData());
                }
                newsAdapter.notifyDataSetChanged();
                // Giving the footer the loaded count and the server total lets it tell whether
                // more pages remain.
                loadMoreView.updateCount(offset, res.getTotalCount());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String e) {
                // A failed request clears the refresh spinner and shows the error. The footer is
                // marked failed, so it can offer another attempt.
                loadMoreView.setLoadFailure();
                refreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        loadMoreView = new RecyclerLoadMore(getContext());
        newsList = findView(R.id.rv_person_news);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout = findView(R.id.recent_news_swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request 1 returns picked photo paths, which are posted only when the list is
                // present.
                case 1: {
                    ArrayList<String> photos = data.getStringArrayListExtra("extra_selected_photo_paths");
                    if (photos != null) {
                        PostPhotoActivity.startPhotoPost(getContext(), "", photos);
                    }
                    break;
                }
                case 2: {
                    String videoPath = data.getStringExtra("extra_video_output_path");
                    // A missing duration extra reads as 0.
                    long duration = data.getLongExtra("extra_video_output_dur", 0);
                    String imgPath = data.getStringExtra("extra_thumb_path");
                    PostPhotoActivity.startVideoPost(getContext(), "", videoPath, duration, imgPath);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the main thread for each PostEvent, following EventBus's onEventMainThread naming.
     */
    public void onEventMainThread(PostEvent event) {
        if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_DONE) {
            // A finished post reloads from the start, so the server list replaces the placeholder.
            fetchNews(true);
        } else if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_START) {
            // Assumes a start event carries an MZBaseRes payload; the cast throws otherwise.
            MZBaseRes resource = (MZBaseRes) event.getPayload();
            MZNews postingNews = new MZNews();
            postingNews.setName(resource.getName());
            // Typed as "resource", so getItemViewType picks its view from the payload's media
            // kind.
            postingNews.setType("resource");
            postingNews.setUrlType(resource.getAvType());
            postingNews.getPicUrls().addAll(resource.getPicUrls());
            postingNews.setUrl(resource.getUrl());
            postingNews.setImage(resource.getImage());
            postingNews.setAddress(resource.getAddress());
            postingNews.setOwner(UserSession.getInstance(getContext()).getUserId());
            postingNews.setOwnerAvatar(UserSession.getInstance(getContext()).toUserBase().getAvatar());
            postingNews.setOwnerNickname(UserSession.getInstance(getContext()).toUserBase().getNickname());

            // The placeholder is inserted at the top without changing offset, so load-more paging
            // is not shifted by it.
            news.add(0, postingNews);
            newsAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here because registration happened in onCreateView. Without this, events
        // would still reach the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
