/*
 * Shows a vote as a titled list and lets the user cast a single vote from it. setVoteData stores
 * the vote and room id and rebuilds the adapter each time. Each row shows its option name and
 * count, plus a share bar once the vote is passed or voted. Tapping a row's select icon either
 * toasts why voting is closed or submits that option through ApiRequests.submitVote and, on
 * success, updates the counts locally and redraws.
 */
package com.obbetix.eim.view.room;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.log.Logger;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.photopicker.util.GridSpacingDecoration;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.LoadingDialog;

import java.util.ArrayList;

public class RoomVoteLayout extends RelativeLayout {
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * A new adapter replaces this on every setVoteData; the success callback redraws whichever
     * adapter the field holds at that moment.
     */
    private BaseRecyclerAdapter<MZVote.MZVoteOption> adapter;
    private MZVote vote;
    private String roomId;
    public RoomVoteLayout(Context context) {
        this(context, null);
    }

    public RoomVoteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomVoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_vote, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One option per row, with 3 dp of spacing converted to pixels for the decoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(getContext(), 3.0F)));
    }

    private void bindAdapter() {
        // Substituting an empty list lets a vote without options bind an empty adapter. The
        // success callback later indexes into this same list object.
        if (vote.getOptions() == null) {
            vote.setOptions(new ArrayList<MZVote.MZVoteOption>());
        }
        adapter = new BaseRecyclerAdapter<MZVote.MZVoteOption>(getContext(), vote.getOptions(), R.layout.item_room_voted_options) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, final MZVote.MZVoteOption item, final int position) {
                TextView nameView = holder.getView(R.id.tv_title);
                TextView voteCount = holder.getView(R.id.tv_vote_counts);
                final ImageView selectIv = holder.getView(R.id.iv_select);
                final View indicator = holder.getView(R.id.v_indicator);
                nameView.setText(item.getName());
                voteCount.setText(String.valueOf(item.getMemberCount()));
                // Bars and the selected mark appear only once the vote is passed or this user has
                // voted; otherwise the bar is hidden.
                if (vote.isPassed() || vote.isVoted()) {
                    // bar width proportional to this option's share of the votes
                    float weight = vote.getMemberCount() == 0 ?
                            0 :
                            ((float) item.getMemberCount() / vote.getMemberCount());
                    indicator.setVisibility(VISIBLE);
                    // Example: 3 of 10 voters gives a weight of 0.3, so on a 1080 px wide screen
                    // the bar is 324 px. With no voters at all, the weight stays 0 and the bar has
                    // zero width.
                    indicator.getLayoutParams().width = (int) (weight * DensityUtil.getScreenWidth(RoomVoteLayout.this.getContext()));
                    // The icon's selected state follows the option's own voted flag.
                    selectIv.setSelected(item.isVoted());
                } else {
                    indicator.setVisibility(GONE);
                }
                selectIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vote.isPassed()) {
                            Toast.makeText(RoomVoteLayout.this.getContext(), "投票已结束", Toast.LENGTH_SHORT).show();
                        } else if (vote.isVoted()) {
                            Toast.makeText(RoomVoteLayout.this.getContext(), "不可重复参与投票", Toast.LENGTH_SHORT).show();
                        } else {
                            final MZVote tapped = vote;
                            // The request carries only the vote id and the single tapped option,
                            // not the whole option list.
                            MZVote request = new MZVote();
                            request.setId(vote.getId());
                            request.getOptions().add(item);
                            // The dialog is shown before the request and dismissed in both the
                            // success callback and the failure callback.
                            final LoadingDialog dialog = new LoadingDialog(RoomVoteLayout.this.getContext(), "正在投票");
                            dialog.show();
                            ApiRequests.submitVote(roomId, request, new MyCallback<MZVote>() {
                                @Override
                                public void onSuccess(MZVote mzVote) {
                                    Logger.debug("onSuccess# ");
                                    // Counts are updated locally instead of from the response: one
                                    // more voter in total and one more for the tapped position, on the
                                    // vote that was tapped; a room push may have shown a new one since.
                                    tapped.setVoted(true);
                                    tapped.setMemberCount(tapped.getMemberCount() + 1);
                                    int count = tapped.getOptions().get(position).getMemberCount();
                                    // Example: with 10 voters in total and 4 on the tapped option,
                                    // the counts become 11 and 5.
                                    tapped.getOptions().get(position).setMemberCount(++count);
                                    // The vote shown now is also marked voted, so further taps get
                                    // the already-voted toast and the redraw shows bars.
                                    vote.setVoted(true);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(int responseCode, String errorMsg) {
                                    // On failure nothing local changes: the server's message is
                                    // toasted and the user may tap again.
                                    ToastUtil.show(RoomVoteLayout.this.getContext(), errorMsg);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void setVoteData(String roomId, MZObject object) {
        Logger.debug("setData# ");
        this.roomId = roomId;
        // keep the voted state when the same vote is set again
        if(vote!=null && vote.isVoted() && object.getId().equals(vote.getId())){
            ((MZVote)object).setVoted(vote.isVoted());
        }
        // By this point a re-set of the same id has inherited the voted flag. A different vote, or
        // one whose earlier copy had not voted, is taken as it arrives.
        this.vote = (MZVote) object;
        bindAdapter();
        titleView.setText(object.getName());
    }
}
