/*
 * Shows a paged list of rooms, each with its most recent news item, under a category title and
 * data source passed in the launch intent. loadNews fetches one page at a time from the
 * show_more_url extra and appends it to the rooms list the adapter displays. Pull-to-refresh
 * restarts from offset 0, and the footer loader asks for the next page. While a row is bound,
 * buildSummary turns the room's recentNews JSON into a NewsSummary according to its type, and
 * setNewsText styles that summary into the row's text. Tapping a row opens that room.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.util.SpannableBuilder;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseActivity
{
    /**
     * Plain holder for the three parts of a news line; the empty defaults give blank text for a
     * room without news.
     */
    class NewsSummary
    {
        String author = "";
        String title = "";
        String time = "";

    }

    private HeaderLayoutNew header;

    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private RecyclerLoadMore loadMore;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with the adapter and changed in place, so each load calls notifyDataSetChanged
     * instead of replacing the list.
     */
    private List<MZRoomInfo> rooms;
    /**
     * Number of rooms loaded so far, which is also the start index of the next request.
     */
    private int offset = 0;
    private int pageSize = 20;
    private String showMoreUrl;

    private DateFormatter.Builder dateFormatter = new DateFormatter.Builder();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_list);
        rooms = new ArrayList<MZRoomInfo>();
        showMoreUrl = getIntent().getStringExtra("show_more_url");
        // initViews must run first because initList and the callbacks use the recyclerView and
        // swipeRefresh it looks up. initList must precede loadNews, whose callbacks touch adapter
        // and loadMore.
        initViews();
        initList();
        loadNews(true);
        initListeners();
    }

    private void initList()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HeaderFooterAdapter<MZRoomInfo>(getContext(), rooms, R.layout.item_room_news)
        {
            @Override
            public void bindItem(BaseRecyclerAdapter.RecyclerItemViewHolder viewHolder, MZRoomInfo room, int position)
            {
                CircleImageView avatar = viewHolder.findView(R.id.room_avatar);
                ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(room.getCoverImage()), avatar);
                ((TextView) viewHolder.findView(R.id.room_name)).setText(room.getName());

                NewsSummary summary = buildSummary(room);

                TextView news = viewHolder.findView(R.id.room_news);

                setNewsText(news, summary);

            }
        };

        loadMore = new RecyclerLoadMore(getContext());
        loadMore.bindRecyclerView(recyclerView);
        loadMore.setAutoFresh(true);

        // The loader is also set as the adapter's footer view, so it sits below the last room.
        adapter.setFooterView(loadMore);
        recyclerView.setAdapter(adapter);
    }

    private void loadNews(final boolean refresh)
    {
        // Only a refresh resets the offset; the old rooms stay in the list until the request
        // succeeds.
        if (refresh)
            offset = 0;

        ApiRequests.getNewsList(this, null, null, showMoreUrl, offset, pageSize, new MyCallback<MZDataWrapper<MZRoomInfo>>()
        {
            @Override
            public void onFailure(int err, String msg)
            {
                // A failed refresh only stops the spinner and keeps the old list, while a failed
                // page load is reported to the footer loader.
                if(refresh)
                {
                    swipeRefresh.setRefreshing(false);
                }
                else
                {
                    loadMore.setLoadFailure();

                }
            }

            @Override
            public void onSuccess(MZDataWrapper<MZRoomInfo> result)
            {
                if(refresh)
                {
                    // Clearing here, only after success, means a failed refresh never empties the
                    // screen.
                    rooms.clear();
                    swipeRefresh.setRefreshing(false);
                }
                // With a null data list nothing is appended and the offset does not change.
                if (result.getData() == null)
                    return;
                rooms.addAll(result.getData());
                // With pageSize 20, a first page of 20 makes offset 20. A next page of 7 makes it
                // 27, and updateCount then receives 27 and the server's total count.
                offset += result.getData().size();
                adapter.notifyDataSetChanged();
                loadMore.updateCount(offset, result.getTotalCount());

            }
        });
    }

    private void initViews()
    {
        header = (HeaderLayoutNew) findViewById(R.id.news_list_header);
        recyclerView = (RecyclerView) findViewById(R.id.news_list_recyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.news_list_swipeLayout);
        String categoryName = getIntent().getStringExtra("category_name");
        header.setTitle(categoryName);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initListeners()
    {
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // The click position is used directly as an index into rooms.
                MZRoomInfo room = rooms.get(position);
                ((BaseActivity)getContext()).startRoomActivity(room.getId(), room.getImGroupId(), room.getName());
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {

                loadNews(true);
            }
        });

        loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadNews(false);
            }
        });

        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void setNewsText(TextView news, NewsSummary summary)
    {
        // An author equal to "none" blanks the line entirely; any other value, including an empty
        // one, builds the styled text.
        if (StringUtil.isEqual(summary.author, "none"))
        {
            news.setText("");
        }
        else
        {
            SpannableBuilder builder = new SpannableBuilder("");
            // Time and author are joined by three spaces in one colour span, and the title follows
            // directly in a second colour.
            builder.append(summary.time + "   " + summary.author, new ForegroundColorSpan(0xFF909090));
            builder.append(summary.title, new ForegroundColorSpan(0xFFE58242));

            news.setText(builder);
        }
    }

    private NewsSummary buildSummary(MZRoomInfo room)
    {
        NewsSummary summary = new NewsSummary();

        // A missing or empty recentNews object gives an all-empty summary.
        if (room.getRecentNews() == null || room.getRecentNews().size() == 0)
        {
            summary = new NewsSummary();
        }
        else
        {
            JSONObject newsJSON = room.getRecentNews();

            // The "type" string picks the parser; a type other than topic, vote or activity leaves
            // the empty summary.
            if (room.getRecentNews().getString("type").equals("topic"))
                summary = topicSummary(newsJSON);

            else if (room.getRecentNews().getString("type").equals("vote"))
                summary = voteSummary(newsJSON);
            else if (room.getRecentNews().getString("type").equals("activity"))
                summary = activitySummary(newsJSON);
        }
        return summary;
    }

    private NewsSummary topicSummary(JSONObject newsJSON)
    {
        NewsSummary summary = new NewsSummary();
        summary.author = "";
        // Reads the "data" member as an MZTopic; the author stays blank and the time is formatted
        // from the topic's creation time.
        MZTopic topic = newsJSON.getObject("data", MZTopic.class);
        summary.title = topic.getName();
        summary.time = dateFormatter.format(topic.getCreatedAt());
        return summary;
    }

    private NewsSummary voteSummary(JSONObject newsJSON)
    {
        NewsSummary summary = new NewsSummary();
        summary.author = "";
        // Vote news parses "data" as MZActivityEvent, the same class activity news uses, and fills
        // the fields the same way.
        MZActivityEvent event = newsJSON.getObject("data", MZActivityEvent.class);
        summary.title = event.getName();
        summary.time = dateFormatter.format(event.getCreatedAt());
        return summary;
    }

    private NewsSummary activitySummary(JSONObject newsJSON)
    {
        NewsSummary summary = new NewsSummary();
        summary.author = "";
        // Same effect as voteSummary; only the type value that routes news here differs.
        MZActivityEvent event = newsJSON.getObject("data", MZActivityEvent.class);
        summary.title = event.getName();
        summary.time = dateFormatter.format(event.getCreatedAt());
        return summary;
    }
}
