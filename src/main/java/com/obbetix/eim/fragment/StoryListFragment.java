/*
 * Lists story objects (votes, activities, topics and programs), either as a room's news feed when
 * an "extra_room_id" argument is present, or as one category of a user's favourites chosen by
 * boolean arguments. loadData picks the request for each refresh or load-more, and each request
 * asks for 50 items from offset. Each reply handler clears stories and offset on a refresh,
 * switches between the list and an empty-state text, appends the page and updates the load-more
 * footer. Rows use an activity or a general layout, and a tap opens StoryActivity, or for programs
 * a viewer chosen by av type.
 */
package com.obbetix.eim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.activity.InfoPlayerActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.DateFormatType;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZStoryObject;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.manager.ApiClient;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.manager.PlaybackManager;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题、活动、节目、专题、录播、我的关注 列表
 * 包含 vote activity program topic
 */
public class StoryListFragment extends BaseFragment {

    /**
     * Indices into typeIcons, in the same order as the drawables listed there; typePicture,
     * typeMusic and typeVideo cover the three program av types.
     */
    public final int typeVote = 0;
    public final int typeActivity = 1;
    public final int typeTopic = 2;
    public final int typePicture = 3;
    public final int typeMusic = 4;
    public final int typeVideo = 5;

    private int[] typeIcons = new int[]{
            R.drawable.icon_type_vote, R.drawable.icon_type_act,
            R.drawable.icon_type_topic, R.drawable.icon_type_pic,
            R.drawable.icon_type_music, R.drawable.icon_type_video
    };

    /**
     * Shared with the adapter and changed in place by every reply handler; a refresh reply clears
     * it before appending.
     */
    private List<MZStoryObject> stories = new ArrayList<>();

    private RecyclerLoadMore loadMoreView;

    private SwipeRefreshLayout swipeRefresh;
    private HeaderFooterAdapter<MZStoryObject> adapter;
    private TextView stateText;
    private RecyclerView recyclerView;

    /**
     * Set once in onCreateView: true when a room id was passed, which sends loadData to the room
     * feed instead of the favourite lists.
     */
    private boolean fromRoom = false;
    private String roomId;

    /**
     * Count of entries received since the last refresh reply and the start index of the next
     * load-more request; for the room feed it counts raw JSON entries, including ones that
     * parseStories drops.
     */
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_stories, container, false);

        // getArguments() must be non-null here; a missing "extra_room_id" leaves roomId null and
        // fromRoom false.
        roomId = getArguments().getString("extra_room_id");
        if (roomId != null) {
            fromRoom = true;
        }

        initAdapter();
        initListeners();

        loadData(true);

        return rootView;
    }

    /**
     * The favourite flags are tested in the order vote, topic, activity, program, so the first
     * true one wins; with no room id and no flag set, no request is made and the list stays empty.
     */
    private void loadData(boolean refresh) {
        if (fromRoom) {
            loadRoomNews(refresh);
        } else {
            // Arguments are read again on every load, so refresh and load-more always use the same
            // user id and category as the first load.
            String userId = getArguments().getString("user_id");

            boolean vote = getArguments().getBoolean("vote");
            boolean topic = getArguments().getBoolean("topic");
            boolean activity = getArguments().getBoolean("activity");
            boolean program = getArguments().getBoolean("program");

            if (vote) {
                loadFavoriteVotes(userId, refresh);
            } else if (topic) {
                loadFavoriteTopics(userId, refresh);
            } else if (activity) {
                loadFavoriteActivities(userId, refresh);
            } else if (program) {
                loadFavoritePrograms(userId, refresh);
            }
        }
    }

    private void initAdapter() {
        // One DateFormatter.Builder is shared by every bind in this adapter.
        final DateFormatter.Builder builder = new DateFormatter.Builder();

        loadMoreView = new RecyclerLoadMore(getContext());

        stateText = findView(R.id.story_state_layout);
        recyclerView = findView(R.id.story_rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter reads the stories list directly, and its view types decide which of the two
        // row layouts each story gets.
        adapter = new HeaderFooterAdapter<MZStoryObject>(getContext(), stories, 0) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZStoryObject item, int position) {
                bindStoryItem(holder, item, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                int type = TYPE_CONTENT;
                // The last adapter position is always the footer while a load-more view exists, so
                // it gets TYPE_FOOTER and is never looked up in stories; indexing stories
                // there would run one past the end.
                if (position == getItemCount() - 1 && loadMoreView != null) {
                    type = TYPE_FOOTER;
                } else {
                    // Votes and every non-activity story share TYPE_CONTENT; only MZActivityEvent
                    // items get the separate activity layout 20000.
                    if (stories.get(position) instanceof MZVote) {
                        type = TYPE_CONTENT;
                    } else if (stories.get(position) instanceof MZActivityEvent) {
                        type = 20000;
                    } else {
                        type = TYPE_CONTENT;
                    }
                }
                return type;
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                // Both content view types are inflated from XML with the parent given but not
                // attached; the footer view is created in code.
                View v = null;
                switch (viewType) {
                    case TYPE_FOOTER:
                        // TYPE_FOOTER reuses the single load-more view as the footer holder,
                        // so only one footer holder can exist at a time.
                        v = loadMoreView;
                        break;
                    case 20000:
                        v = LayoutInflater.from(StoryListFragment.this.getContext()).inflate(R.layout.item_story_activity, parent, false);
                        break;
                    case TYPE_CONTENT:
                        v = LayoutInflater.from(StoryListFragment.this.getContext()).inflate(R.layout.item_story, parent, false);
                        break;
                    // An unknown view type leaves v null and the holder is built around no view;
                    // getItemViewType only returns 20000, TYPE_CONTENT or TYPE_FOOTER.
                    default:
                        break;
                }
                return new RecyclerItemViewHolder(v);
            }


            // Both row layouts are bound by this single method, so each must contain all of the
            // views looked up here.
            public void bindStoryItem(RecyclerItemViewHolder holder, MZStoryObject storyObject, int position) {
                CircleImageView owner_avatar = holder.findView(R.id.story_owner_avatar);
                TextView story_title = holder.findView(R.id.story_title);
                ImageView story_thumb = holder.findView(R.id.story_item_poster);
                TextView story_desc = holder.findView(R.id.story_item_desc);
                TextView story_comment = holder.findView(R.id.story_chat_count_tv);
                TextView story_collect = holder.findView(R.id.story_collect_count_tv);
                TextView story_date = holder.findView(R.id.story_create_time_tv);
                ImageView story_type_icon = holder.findView(R.id.story_tag_img);

                //bind owner:
                try {
                    // The owner comes as raw JSON and is parsed again on every bind; a parse error
                    // or a null owner throws inside the try and is only logged, and the avatar
                    // view is left unchanged.
                    MZUserBaseInfo owner = JSON.parseObject(storyObject.getOwnerRaw(), MZUserBaseInfo.class);
                    if (!StringUtil.isEmpty(owner.getAvatar())) {
                        String path = OssUploader.getAbsoluteUrl(owner.getAvatar());
                        ImageLoader.getInstance().displayImage(path, owner_avatar);
                    }
                } catch (Exception e) {
                    Log.d(tag, "parse owner fail");
                }

                //bind item picture
                if (storyObject instanceof MZVote) {
                    // Votes never show a poster; other stories show one only when they have an
                    // image, and the view is hidden otherwise so a recycled row drops the old
                    // picture.
                    story_thumb.setVisibility(View.GONE);
                } else {
                    if (storyObject.getImage() != null) {
                        story_thumb.setVisibility(View.VISIBLE);
                        String path = OssUploader.getAbsoluteUrl(storyObject.getImage());
                        ImageLoader.getInstance().displayImage(path, story_thumb);
                    } else {
                        story_thumb.setVisibility(View.GONE);
                    }
                }

                //bind content_title
                story_title.setText(storyObject.getName());

                //bind desc
                story_desc.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(storyObject.getDesc())) {
                    story_desc.setVisibility(View.VISIBLE);
                    story_desc.setText(storyObject.getDesc());
                }

                //bind comments and collections
                story_comment.setText(String.valueOf(storyObject.getCommentsCount()));
                story_collect.setText(String.valueOf(storyObject.getFavoriteUsersCount()));

                //bind createdAt
                story_date.setText(builder.format(storyObject.getCreatedAt(), DateFormatType.MONTH));

                //type_icon
                setTypeIcon(storyObject, story_type_icon);
            }
        };
        adapter.setFooterView(loadMoreView);
        recyclerView.setAdapter(adapter);
        loadMoreView.bindRecyclerView(recyclerView);
        loadMoreView.setAutoFresh(true);
    }

    private void setTypeIcon(MZStoryObject storyObject, ImageView story_type_icon) {

        //bind story icon
        int iconResId = -1;
        if (storyObject instanceof MZVote) {
            iconResId = typeIcons[typeVote];
        } else if (storyObject instanceof MZActivityEvent) {
            iconResId = typeIcons[typeActivity];
        } else if (storyObject instanceof MZTopic) {
            iconResId = typeIcons[typeTopic];
        } else if (storyObject instanceof MZProgram) {
            // The av type goes into a String switch, so a null value would throw a
            // NullPointerException.
            String type = ((MZProgram) storyObject).getAvType();
            int index = -1;
            switch (type) {
                case "pic":
                    index = 0;
                    break;

                case "audio":
                    index = 1;
                    break;

                case "video":
                    index = 2;
                    break;

                default:
                    break;
            }
            // The av type is first reduced to 0, 1 or 2 and then mapped to the picture, music or
            // video icon; any other av type such as "doc" leaves iconResId at -1.
            switch (index) {
                case 0:
                    iconResId = typeIcons[typePicture];
                    break;

                case 1:
                    iconResId = typeIcons[typeMusic];
                    break;

                case 2:
                    iconResId = typeIcons[typeVideo];
                    break;

                default:
                    Log.d(tag, "programs type error !");
                    break;
            }
        }

        if (iconResId != -1)
            story_type_icon.setImageResource(iconResId);
    }

    private void initListeners() {
        swipeRefresh = findView(R.id.story_swipe_refresh);
        // Pull to refresh reloads the current source from offset 0 through loadData(true).
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        loadMoreView.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses the same source as the first load, passing refresh=false so the
                // request starts at offset.
                loadData(false);
            }
        });

        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The clicked position is used directly as an index into stories.
                openStory(stories.get(position));
            }
        });
    }

    /**
     * 打开问题，活动，话题
     * 跳转到 StoryActivity
     */
    private void openStory(MZStoryObject story) {
        // For votes, activities and topics, the story's raw room value becomes extra_room_id; any
        // other non-program type keeps the empty string.
        String roomId = "";
        Intent intent = new Intent(getContext(), StoryActivity.class);
        if (story instanceof MZVote) {
            roomId = ((MZVote) story).getRoomRaw();
            intent.putExtra("extra_story_type", "vote");
        } else if (story instanceof MZActivityEvent) {
            roomId = ((MZActivityEvent) story).getRoomRaw();
            intent.putExtra("extra_story_type", "activity");
        } else if (story instanceof MZTopic) {
            roomId = ((MZTopic) story).getRoomRaw();
            intent.putExtra("extra_story_type", "topic");
        } else if (story instanceof MZProgram) {
            openProgram((MZProgram) story);
            return;
        }

        intent.putExtra("extra_story_name", story.getName());
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_story_id", story.getId());

        startActivity(intent);
    }

    private void openProgram(MZProgram program) {
        // Programs open by av type: pic and audio in StoryActivity as a program, video in
        // InfoPlayerActivity, doc and unknown types only show a toast.
        switch (program.getAvType()) {
            case "pic":
            case "audio":
                Intent intent = new Intent(getContext(), StoryActivity.class);
                String roomId = program.getRoomRaw();
                intent.putExtra("extra_story_type", "vote");
                intent.putExtra("extra_story_type", "program");
                intent.putExtra("extra_story_name", program.getName());
                intent.putExtra("extra_room_id", roomId);
                intent.putExtra("extra_story_id", program.getId());
                startActivity(intent);
                break;

            case "video":
                // Any player held by PlaybackManager is released before the video activity starts.
                if (PlaybackManager.getInstance().getPlayer() != null) {
                    PlaybackManager.getInstance().getPlayer().release();
                }

                // The program's stored URL is turned into an absolute one before it is passed to
                // the player.
                InfoPlayerActivity.start(getContext(), OssUploader.getAbsoluteUrl(program.getUrl()));
                break;

            case "doc":
                ToastUtil.show(getContext(), "start Open doc");
                break;

            default:
                ToastUtil.show(getContext(), "unknown avtype:" + program.getAvType());
                break;
        }
    }

    /**
     * 加载‘我的关注’问题
     */
    private void loadFavoriteVotes(String uid, final boolean refresh) {
        // Each page asks for 50 items starting at offset. Example: after two full pages offset is
        // 100, so the next request starts at 100. A refresh asks from 0 and resets offset only when
        // its reply arrives, so a failed refresh keeps it.
        ApiRequests.getFavoriteVotes(getContext(), uid, refresh ? 0 : offset, 50, new MyCallback<MZDataWrapper<MZVote>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZVote> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure clears both indicators whatever kind of load it was, and keeps the list
                // and offset as they were.
                swipeRefresh.setRefreshing(false);
                loadMoreView.setLoadFailure();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            // Votes are added as stories without conversion, so the instanceof checks in the
            // adapter see MZVote.
            public void handleResult(MZDataWrapper<MZVote> result) {
                if (refresh) {
                    stories.clear();
                    offset = 0;
                    // The empty-state text is shown only for an empty first page, and a later
                    // refresh with items shows the recycler again. A null data list leaves the old
                    // view as it is.
                    if (result.getData() != null && result.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        stateText.setText(getString(R.string.favorite_nothing));
                        stateText.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    }
                }
                // A null data list appends nothing and leaves offset unchanged, yet the adapter is
                // still notified and the footer gets the new total.
                if (result.getData() != null) {
                    stories.addAll(result.getData());
                    offset += result.getData().size();
                }
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                // updateCount gets the running offset and the server total, for example 100 of 130
                // after two full pages.
                loadMoreView.updateCount(offset, result.getTotalCount());
            }
        });
    }

    /**
     * 加载 ‘我的关注页面’ 话题
     */
    private void loadFavoriteTopics(String uid, final boolean refresh) {
        // Same paging and reply handling as loadFavoriteVotes, with topics stored as MZTopic.
        ApiRequests.getFavoriteTopics(getContext(), uid, refresh ? 0 : offset, 50, new MyCallback<MZDataWrapper<MZTopic>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZTopic> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                swipeRefresh.setRefreshing(false);
                loadMoreView.setLoadFailure();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            public void handleResult(MZDataWrapper<MZTopic> result) {
                if (refresh) {
                    stories.clear();
                    offset = 0;
                    if (result.getData() != null && result.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        stateText.setText(getString(R.string.favorite_nothing));
                        stateText.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    }
                }

                if (result.getData() != null) {
                    stories.addAll(result.getData());
                    offset += result.getData().size();
                }
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                loadMoreView.updateCount(offset, result.getTotalCount());
            }
        });
    }

    /**
     * 加载 ‘我的关注’ 的活动
     */
    private void loadFavoriteActivities(String uid, final boolean refresh) {
        // Same paging and reply handling as the other favourite loaders, with MZActivityEvent
        // items, which the adapter gives the separate activity layout.
        ApiRequests.getFavoriteActivities(getContext(), uid, refresh ? 0 : offset, 50, new MyCallback<MZDataWrapper<MZActivityEvent>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZActivityEvent> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                swipeRefresh.setRefreshing(false);
                loadMoreView.setLoadFailure();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            public void handleResult(MZDataWrapper<MZActivityEvent> result) {
                if (refresh) {
                    stories.clear();
                    offset = 0;
                    if (result.getData() != null && result.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        stateText.setText(getString(R.string.favorite_nothing));
                        stateText.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    }
                }

                if (result.getData() != null) {
                    stories.addAll(result.getData());
                    offset += result.getData().size();
                }
                adapter.notifyDataSetChanged();

                loadMoreView.updateCount(offset, result.getTotalCount());
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 加载 ‘我的关注页面’ 的录播
     */
    private void loadFavoritePrograms(String uid, final boolean refresh) {
        // Same paging and reply handling as the other favourite loaders; programs later open
        // through openProgram by their av type.
        ApiRequests.getFavoritePrograms(getContext(), uid, refresh ? 0 : offset, 50, new MyCallback<MZDataWrapper<MZProgram>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZProgram> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
                loadMoreView.setLoadFailure();
            }

            public void handleResult(MZDataWrapper<MZProgram> result) {
                if (refresh) {
                    stories.clear();
                    offset = 0;
                    if (result.getData() != null && result.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        stateText.setText(getString(R.string.favorite_nothing));
                        stateText.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    }
                }

                if (result.getData() != null) {
                    stories.addAll(result.getData());
                    offset += result.getData().size();
                }
                adapter.notifyDataSetChanged();
                loadMoreView.updateCount(offset, result.getTotalCount());
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 加载 房间最新消息
     */
    private void loadRoomNews(final boolean refresh) {

        // The room feed returns each item as a raw JSON string, which parseStories turns into
        // typed stories.
        ApiRequests.getActivityFeed(getContext(), roomId, refresh ? 0 : offset, 50, new MyCallback<MZDataWrapper<String>>() {
            @Override
            public void onSuccess(MZDataWrapper<String> result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                swipeRefresh.setRefreshing(false);
                loadMoreView.setLoadFailure();
                Toast.makeText(getContext(), strMsg, Toast.LENGTH_SHORT).show();
            }

            public void handleResult(MZDataWrapper<String> result) {
                // The swipe indicator is cleared before any list work, whether or not this was a
                // refresh.
                swipeRefresh.setRefreshing(false);
                if (refresh) {
                    stories.clear();
                    offset = 0;
                    if (result.getData() != null && result.getData().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        // The room feed uses its own empty-state string, not the favourites one.
                        stateText.setText(getString(R.string.news_nothing));
                        stateText.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    }
                }

                if (result.getData() != null) {
                    stories.addAll(parseStories(result.getData()));
                    // offset moves by the raw count: a page of 50 strings with 2 of unknown type
                    // adds 48 stories but moves offset from 50 to 100.
                    offset += result.getData().size();
                    // Unlike the favourite loaders, the footer count is updated only when the
                    // reply carries a data list.
                    loadMoreView.updateCount(offset, result.getTotalCount());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each string is parsed twice, first as the base type to read its type field and then as the
     * matching subclass so later instanceof checks work; a type other than program, activity,
     * topic or vote is skipped, and a null type makes the String switch throw.
     */
    private List<MZStoryObject> parseStories(List<String> jsons) {
        List<MZStoryObject> objects = new ArrayList<>();
        for (int i = 0; i < jsons.size(); i++) {
            MZStoryObject story = JSON.parseObject(jsons.get(i), MZStoryObject.class);
            MZStoryObject typedStory = null;
            switch (story.getType()) {
                case "program":
                    typedStory = JSON.parseObject(jsons.get(i), MZProgram.class);
                    break;

                case "activity":
                    typedStory = JSON.parseObject(jsons.get(i), MZActivityEvent.class);
                    break;

                case "topic":
                    typedStory = JSON.parseObject(jsons.get(i), MZTopic.class);
                    break;

                case "vote":
                    typedStory = JSON.parseObject(jsons.get(i), MZVote.class);
                    break;

                default:
                    break;
            }
            if (typedStory != null) {
                objects.add(typedStory);
            }
        }
        return objects;
    }

    @Override
    public void onDestroy() {
        // Requests registered with ApiClient under this fragment's context are cancelled before
        // the base teardown runs.
        ApiClient.getInstance().cancel(getContext());
        super.onDestroy();
    }
}
