/*
 * Card for a vote showing its title, popularity, end time, an open or expired status and a list of
 * options. setVote fills the header and copies the options into the adapter's list. Each row uses
 * a plain voting layout until the vote is voted or expired, then a results layout with a count and
 * a percentage. Tapping a row submits that single option for the vote's room and, on success,
 * raises the local totals and redraws every row so they switch to results. The adapter and the
 * click handler both read the stored vote, so setVote must run before rows are shown or tapped.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.util.DateFormatter;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.LoadingDialog;
import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class StoryVoteView extends LinearLayout implements BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = StoryVoteView.class.getSimpleName();

    private TextView titleView, hotView, endTimeView, passedView;

    private LayoutInflater inflater;
    private BaseRecyclerAdapter<MZVote.MZVoteOption> optionsAdapter;

    /**
     * Backing list for the adapter, holding the same option objects as the vote, so counts raised
     * through vote.getOptions() are seen here. It starts empty, so no row is bound, and vote is
     * not read, before setVote.
     */
    private List<MZVote.MZVoteOption> options;

    private MZVote vote;
    private String roomId;

    public StoryVoteView(Context context) {
        this(context, null);
    }

    public StoryVoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Log.d(TAG, "init");
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_vote_view, this, true);
        options = new ArrayList<>();
        hotView = (TextView) findViewById(R.id.room_event_tag_hot);
        titleView = (TextView) findViewById(R.id.vote_tv_desc);
        endTimeView = (TextView) findViewById(R.id.room_event_tag_end_time);
        passedView = (TextView) findViewById(R.id.room_event_tag_is_passed);
        initOptionsList();

        setOrientation(LinearLayout.VERTICAL);
    }

    private void initOptionsList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.vote_rv_options);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(getContext(), 3)));

        // The layout passed here is only a default; createHolder below picks the actual layout for
        // each view type.
        optionsAdapter = new BaseRecyclerAdapter<MZVote.MZVoteOption>(getContext(), options, R.layout.item_voting_options) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZVote.MZVoteOption data, int position) {
                convert(holder, data, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public void convert(RecyclerItemViewHolder holder, MZVote.MZVoteOption item, int position) {
                ((TextView) holder.findView(R.id.option_tv_title)).setText(item.getName());

                // Results are filled only for voted or expired votes; in the voting layout a row
                // shows just the option name.
                if (vote.isVoted() || vote.isPassed()) {

                    Logger.log("convert# memberCount: %d, itemCount:%d", vote.getMemberCount(), item.getMemberCount());
                    // Share of all votes for this option, left at 0 when nobody has voted so no
                    // division by zero happens. With 8 votes in total and 3 for this option,
                    // percent is 0.375, cast to 37 and padded by %3d to " 37%".
                    float percent = 0;
                    if (vote.getMemberCount() != 0)
                        percent = (float) item.getMemberCount() / vote.getMemberCount();

                    ((TextView) holder.findView(R.id.option_tv_vote_counts)).
                            setText(item.getMemberCount() + "票");

                    ((TextView) holder.findView(R.id.option_tv_vote_percents)).
                            setText(String.format("%3d", ((int) (percent * 100))) + "%");
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 selects the results layout and 1 the voting layout. Because this reads
                // the vote's current state, rows refreshed after a successful vote switch to
                // results.
                return vote.isPassed() || vote.isVoted() ? 0 : 1;
            }

            @Override
            public RecyclerItemViewHolder createHolder(ViewGroup parent, int viewType) {
                Log.d(TAG, "onCreateViewHolder " + viewType);
                View v;
                switch (viewType) {
                    case 0:
                        v = inflater.inflate(R.layout.item_voted_options, parent, false);
                        break;
                    // default sits just before case 1, so any unknown view type falls through to
                    // the voting layout.
                    default:
                    case 1:
                        v = inflater.inflate(R.layout.item_voting_options, parent, false);
                        break;
                }

                return new RecyclerItemViewHolder(v);
            }
        };
        list.setAdapter(optionsAdapter);
        optionsAdapter.setItemClickListener(this);
    }

    public void setVote(MZVote v) {
        Logger.log("setData# %s", v);
        this.vote = v;

        try {
            // The room field may hold a JSON object or a plain id. If parsing throws for any
            // reason, the raw string itself is used as the room id for submitVote.
            roomId = JSON.parseObject(vote.getRoomRaw(), MZRoomInfo.class).getId();
        } catch (Exception e) {
            roomId = vote.getRoomRaw();
        }
        // The expired flag is recomputed from the end time on every setVote, replacing any value
        // the vote carried. It drives the status text, the row layouts and the click guards.
        vote.setIsPassed(DateUtil.isExpired(vote.getEnd()));

        hotView.setText(String.format("人气 %d", vote.getVisitTimes()));
        endTimeView.setText(String.format("截止时间 %s", DateFormatter.format(vote.getEnd())));
        String status;
        if (vote.isPassed()) {
            status = "已过期";
        } else {
            status = "进行中";
        }

        passedView.setText(status);

        titleView.setText(vote.getName());
        // Refilled before notifying, so every row is rebound against the newly stored vote.
        options.clear();
        options.addAll(vote.getOptions());
        optionsAdapter.notifyDataSetChanged();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void onClick(View view, final int position) {
        // Expired and already-voted votes are rejected locally with a toast, before any request is
        // made.
        if (vote.isPassed())
            Toast.makeText(getContext(), "投票已结束", Toast.LENGTH_SHORT).show();
        else if (vote.isVoted())
            Toast.makeText(getContext(), "不可重复参与投票", Toast.LENGTH_SHORT).show();
        else {
            // The request carries only the vote id and the tapped option.
            MZVote request = new MZVote();
            request.setId(vote.getId());
            request.getOptions().add(options.get(position));
            final LoadingDialog loadingDialog = new LoadingDialog(getContext(), "正在投票");
            loadingDialog.show();
            ApiRequests.submitVote(roomId, request, new MyCallback<MZVote>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    ToastUtil.show(getContext(), errMsg);
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(MZVote response) {
                    // The response is not read; the vote total and the tapped option's count are
                    // each raised by one locally, and percentages are computed from these local
                    // counts. Every row is refreshed because voting changes each row's view type
                    // and each percentage.
                    vote.setVoted(true);
                    vote.setMemberCount(vote.getMemberCount() + 1);
                    int oldMemCnt = vote.getOptions().get(position).getMemberCount();
                    vote.getOptions().get(position).setMemberCount(oldMemCnt + 1);
                    optionsAdapter.notifyItemRangeChanged(0, options.size());
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
