/*
 * Shows a paged feed of news items in a RecyclerView with pull-to-refresh and a load-more footer,
 * and lets the user publish pictures or a video. loadNews asks for pages of 20 starting at offset,
 * and offset grows by the number of items each successful page returns; a refresh resets offset
 * and replaces the shared news list instead of appending to it. The adapter chooses a view for
 * each item from its type and url type, and each item's delete action removes it from the list
 * once the server reports success. Picked photos or a recorded video are handed to
 * PostPhotoActivity. PostEvent messages on the main thread then insert a placeholder item, show or
 * dismiss the loading dialog, and reload the feed or reopen the post screen.
 */
package com.obbetix.eim.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZBaseRes;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.im.ui.VideoRecordActivity;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.news.NewsActivityView;
import com.obbetix.eim.view.news.NewsAudioView;
import com.obbetix.eim.view.news.NewsItemView;
import com.obbetix.eim.view.news.NewsPhotoView;
import com.obbetix.eim.view.news.NewsStoryView;
import com.obbetix.eim.view.news.NewsVideoView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.DeviceUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.ListDialogBuilder;
import com.obbetix.photopicker.PhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleActivity extends BaseActivity {

    /**列表*/
    private RecyclerView newsList;

    /**适配器*/
    private HeaderFooterAdapter<MZNews> adapter;

    /**加载更多*/
    private RecyclerLoadMore loadMore;

    /**偏移*/
    private int offset = 0;

    /**数据*/
    private List<MZNews> news = new ArrayList<>();

    /**刷新*/
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The order of these calls matters: initViews creates loadMore, newsList and swipeRefresh, and
     * setupAdapter and bindListeners both use them. The isRegistered check keeps the activity from
     * being registered on the EventBus a second time.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle);
        overridePendingTransition(0, 0);

        initViews();
        setupToolbar();
        setupAdapter();
        // The first page is requested with refresh set to true, so it starts at offset 0.
        loadNews(true);
        bindListeners();

        // Registration is what lets onEventMainThread receive PostEvent messages from the upload
        // flow.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**事件*/
    private void bindListeners() {
        // Pull-to-refresh reloads from offset 0 and replaces the list, while load-more appends the
        // next page from the current offset.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadNews(true);
            }
        });
        loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                FriendCircleActivity.this.loadNews(false);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.friend_circle_toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar())
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_publish_news, menu);

        // Posted to run after the menu has been inflated into the toolbar, because the action view
        // may not exist yet at this point; the null check covers the case where it still isn't
        // there. The long-click listener returns false, so it does not consume the long press.
        new Handler().post(new Runnable() {
            @Override public void run() {
                View menuItemView = findViewById(R.id.action_publish_news);
                if (menuItemView != null) {
                    menuItemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                }
            }
        });
        return true;
    }

    /**
     * The publish item opens the dialog and reports the event as handled; every other item is left
     * to the superclass, whose result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_publish_news:
                showPublishDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * 显示发布动态对话框
     */
    private void showPublishDialog() {
        // The click handler relies on these indices: position 0 is pictures and position 1 is
        // video.
        String[] items = new String[] { "图片", "视频" };
        ListDialogBuilder builder =
            new ListDialogBuilder(getContext()).setItems(items).setCancelable(true);
        builder.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override public void onClick(View v, int position) {
                switch (position) {
                    case 0:     //图片
                        Intent intent =
                            PhotoPickerActivity.createIntent(getContext(), true, null);
                        // Request codes 1 and 2 are the ones onActivityResult matches to decide
                        // between a photo post and a video post.
                        startActivityForResult(intent, 1);
                        break;
                    case 1:     //视频
                        // Below API 23 the camera and audio permissions are checked here, and a
                        // toast is shown and nothing starts if either is missing; on API 23 and
                        // above the recorder is started directly.
                        if (Build.VERSION.SDK_INT < 23) {   //拍照需要手动检查权限
                            if (!DeviceUtil.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                                ToastUtil.show(getApplicationContext(), "没有权限使用摄像头，请开启摄像头权限");
                                return;
                            }
                            if (!DeviceUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                                ToastUtil.show(getApplicationContext(), "没有权限使用录音，请开启录音权限");
                                return;
                            }
                        }
                        Intent videoIntent = new Intent(getContext(), VideoRecordActivity.class);
                        startActivityForResult(videoIntent, 2);
                        break;

                }
            }
        });
        builder.create().show();
    }

    /**
     * Back presses are forwarded to the parent activity instead of finishing this one.
     */
    @Override public void onBackPressed() {
        getParent().onBackPressed();
    }

    /**
     * The adapter is built over the same news list that loadNews and the event handler change, so
     * every change is followed by a notify call.
     */
    private void setupAdapter() {
        adapter = new HeaderFooterAdapter<MZNews>(getContext(), news, 0) {
            @Override public void bindItem(BaseRecyclerAdapter.RecyclerItemViewHolder holder, MZNews item, int position) {
                bindNews(holder, item, position);
            }

            // Every view holder goes through createHolder, so the news types below get their own
            // views and any other type falls back to the base adapter.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public BaseRecyclerAdapter.RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                BaseRecyclerAdapter.RecyclerItemViewHolder holder;
                // These type numbers come from getItemViewType: 1 story, 2 video, 3 photo, 4
                // audio, 5 activity.
                switch (viewType) {
                    case 1:
                        holder = new BaseRecyclerAdapter.RecyclerItemViewHolder(new NewsStoryView(getContext()));
                        break;
                    case 2:
                        holder = new BaseRecyclerAdapter.RecyclerItemViewHolder(new NewsVideoView(getContext()));
                        break;
                    case 3:
                        holder = new BaseRecyclerAdapter.RecyclerItemViewHolder(new NewsPhotoView(getContext()));
                        break;
                    case 4:
                        holder = new BaseRecyclerAdapter.RecyclerItemViewHolder(new NewsAudioView(getContext()));
                        break;
                    case 5:
                        holder = new BaseRecyclerAdapter.RecyclerItemViewHolder(new NewsActivityView(getContext()));
                        break;
                    default:
                        holder = super.createHolder(parent, viewType);
                }
                return holder;
            }

            public void bindNews(final BaseRecyclerAdapter.RecyclerItemViewHolder holder, final MZNews news, int position) {
                // The cast depends on the root view being a NewsItemView, which holds for the five
                // views that createHolder builds.
                NewsItemView itemView = (NewsItemView)holder.getRootView();
                itemView.setNews(news);
                itemView.setOnItemClickedListener(new NewsItemView.OnDeleteListener() {
                    @Override public void onDelete() {
                        // Logs the id captured at bind time next to the id of the item now at the
                        // holder's layout position.
                        timber.log.Timber.d("onDeleteClicked:%s %s", news.getId(),
                            FriendCircleActivity.this.news.get(holder.getLayoutPosition()).getId());
                        // The request uses the id captured at bind time, and the removal on
                        // success takes out that same item, wherever it is in the list by then.
                        ApiRequests.deleteResource(getContext(),
                            UserSession.getInstance(getContext()).getUserId(),
                            news.getId(), new MyCallback<String>() {
                                @Override public void onSuccess(String o) {
                                    onDeleteSuccess(o);
                                }

                                public void onDeleteSuccess(String result) {
                                    FriendCircleActivity.this.news.remove(news);
                                    // The whole list is rebound after the removal, not just the
                                    // removed row.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    }
                });
            }

            // Only items that the base adapter reports as content (20001) are remapped, and any
            // other type is returned unchanged. The position indexes the news list directly. For
            // example, a "resource" with url type "sound" becomes 4 (audio view), a "program" with
            // any other url type becomes 1, and an "activity" becomes 5.
            @Override public int getItemViewType(int position) {
                int viewType = super.getItemViewType(position);
                // 20001: content item type from the base adapter
                if (20001 == viewType) {
                    MZNews news = FriendCircleActivity.this.news.get(position);
                    if (news.getType().equals("resource") || news.getType().equals("program")) {
                        switch (news.getUrlType()) {
                            case "video":
                                viewType = 2;
                                break;
                            case "audio":
                            case "sound":
                                viewType = 4;
                                break;
                            case "pic":
                                viewType = 3;
                                break;
                            default:
                                viewType = 1;
                                break;
                        }
                    } else if (news.getType().equals("activity")) {
                        viewType = 5;
                    } else {
                        viewType = 1;
                    }
                }
                return viewType;
            }
        };
        // loadMore serves as the footer and is bound to newsList so it can call onLoadMore as the
        // list scrolls.
        adapter.setFooterView(loadMore);
        loadMore.bindRecyclerView(newsList);
        loadMore.setAutoFresh(true);
        newsList.setAdapter(adapter);
        // The divider is 0.5dp thick, converted to whole pixels for the current screen.
        newsList.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
            .colorResId(R.color.pinkish_grey_two).size(DensityUtil.dpToPxInt(getContext(), 0.5f)).build());
    }

    /**加载最新动态*/
    private void loadNews(final boolean refresh) {
        // offset advances only in handleNews. For example, a refresh asks for 0..20; if 20 come
        // back, offset becomes 20; the next load-more asks from 20, and if 7 come back, offset
        // becomes 27, which is passed to updateCount with the server total.
        if (refresh) offset = 0;
        ApiRequests.getNewActivities(getContext(), offset, 20, new MyCallback<MZDataWrapper<MZNews>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZNews> o) {
                handleNews(o);
            }
            public void handleNews(MZDataWrapper<MZNews> data) {
                // The old list is cleared only when the new page has arrived, so a failed refresh
                // leaves the current items in place.
                if (refresh) news.clear();
                // A page with null data leaves offset and the list unchanged but still stops the
                // spinner and updates the footer count.
                if (null != data.getData()) {
                    offset += data.getData().size();
                    news.addAll(data.getData());
                }
                adapter.notifyDataSetChanged();
                loadMore.updateCount(offset, data.getTotalCount());
                swipeRefresh.setRefreshing(false);
            }

            // offset is not changed on failure, so the next load-more or refresh asks for the same
            // page again.
            @Override public void onFailure(int code, String msg) {
                loadMore.setLoadFailure();
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        loadMore = new RecyclerLoadMore(getContext());
        newsList = (RecyclerView) findViewById(R.id.rv_person_news);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.recent_news_swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light, android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
    }

    /**
     * Only results with RESULT_OK and a data intent are handled. Code 1 passes the picked photo
     * paths to a photo post, and code 2 passes the recorded video path, its duration (0 if the
     * extra is missing) and its thumbnail path to a video post; both start with an empty name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode) {
                case 1: //图片
                    ArrayList<String> paths = data
                        .getStringArrayListExtra("extra_selected_photo_paths");
                    if (paths != null) {
                        PostPhotoActivity.startPhotoPost(getContext(), "", paths);
                    }
                    break;
                case 2: //视频
                    String path = data.getStringExtra("extra_video_output_path");
                    long duration = data.getLongExtra("extra_video_output_dur", 0);
                    String thumbPath = data.getStringExtra("extra_thumb_path");
                    PostPhotoActivity.startVideoPost(getContext(), "", path, duration, thumbPath);
                    break;
            }
        }
    }

    /**
     * START builds a placeholder item from the upload payload with type "resource", so
     * getItemViewType picks its view from the payload's av type (for example, "video" gives 2). It
     * is put at the top, the list scrolls there, and the loading dialog is shown. DONE reloads
     * from offset 0, so the server's list takes the placeholder's place. FAIL reopens the post
     * screen with the same name, media and duration so the user can retry.
     */
    public void onEventMainThread(PostEvent event) {
        if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_DONE) {
            loadNews(true);
            getLoadingDialog().dismiss();
        } else if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_START) {
            MZBaseRes baseRes = (MZBaseRes)event.getPayload();
            MZNews news = new MZNews();
            news.setName(baseRes.getName());
            news.setType("resource");
            news.setUrlType(baseRes.getAvType());
            news.getPicUrls().addAll(baseRes.getPicUrls());
            news.setUrl(baseRes.getUrl());
            news.setImage(baseRes.getImage());
            news.setAddress(baseRes.getAddress());
            MZUserBase current = UserSession.getInstance(getContext()).toUserBase();
            news.setOwner(UserSession.getInstance(getContext()).getUserId());
            news.setOwnerAvatar(current.getAvatar());
            news.setOwnerNickname(current.getNickname());
            this.news.add(0, news);
            adapter.notifyItemInserted(0);

            newsList.smoothScrollToPosition(0);

            getLoadingDialog().setMessage("正在上传,请稍等");
            getLoadingDialog().show();
        } else if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_FAIL) {
            getLoadingDialog().dismiss();
            showToast("上传失败,请重试");
            MZBaseRes baseRes = (MZBaseRes)event.getPayload();
            if (baseRes.getAvType().equals("video")) {
                PostPhotoActivity.startVideoPost(getContext(), baseRes.getName(), baseRes.getUrl(),
                    baseRes.getDuration(), baseRes.getImage());
            } else if (baseRes.getAvType().equals("pic")) {
                PostPhotoActivity.startPhotoPost(getContext(), baseRes.getName(), (ArrayList<String>)baseRes.getPicUrls());
            }
        }
    }

}
