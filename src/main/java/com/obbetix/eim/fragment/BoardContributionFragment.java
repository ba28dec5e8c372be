/*
 * Shows a room's contribution ranking as a paged list of users, where each row has a rank badge,
 * growth level, VIP badge, coin total, avatar and follow toggle. onActivityCreated builds the
 * list, adapter and load-more footer, then fetches the first page. Pull-to-refresh restarts from
 * offset 0, and the footer's load-more appends the next page. Follow changes are posted on the
 * default EventBus; this fragment is registered from onActivityCreated until onDestroy and
 * receives them in onEventMainThread to redraw the matching row.
 */
package com.obbetix.eim.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.MZFocusView;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class BoardContributionFragment extends BaseFragment {
    private RecyclerView rankList;
    private RecyclerLoadMore loadMore;
    private SwipeRefreshLayout refreshLayout;

    private String roomId;
    private String roomType;
    /**
     * Number of users received so far; it is both the start index for the next page request and
     * the loaded count handed to the footer.
     */
    private int offset = 0;

    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter sees new rows
     * after notifyDataSetChanged.
     */
    private List<MZUser> users;
    private HeaderFooterAdapter<MZUser> adapter;

    /**
     * Indexed by rank position 0 to 2; only the first three rows get a crown.
     */
    private int[] crownIcons = new int[]{
            R.drawable.icon_crown_1,
            R.drawable.icon_crown_2,
            R.drawable.icon_crown_3,
    };

    /**
     * Indexed by VIP level minus one, so it covers levels 1 to 4.
     */
    private int[] vipIcons = new int[]{
            R.drawable.vip_1,
            R.drawable.vip_2,
            R.drawable.vip_3,
            R.drawable.vip_4,
    };

    /**
     * Indexed directly by growth level 0 to 10; higher levels are clamped to the last entry.
     */
    private int[] growthIcons = new int[]{
            R.drawable.v0,
            R.drawable.v1,
            R.drawable.v2,
            R.drawable.v3,
            R.drawable.v4,
            R.drawable.v5,
            R.drawable.v6,
            R.drawable.v7,
            R.drawable.v8,
            R.drawable.v9,
            R.drawable.v10,
    };

    /**
     * The room id and room type are stored under these two argument keys, and onCreateView reads
     * them back with the same pairing, so the keys must stay matched between the two methods.
     */
    public static Fragment newInstance(String roomId, String roomType) {
        Fragment fragment = new BoardContributionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_board_type", roomId);
        bundle.putString("extra_board_room_id", roomType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_board_room_contribution, container, false);
        // Arguments are read here, before onActivityCreated calls loadData, which sends roomId and
        // roomType with every request; without arguments both stay null.
        Bundle params = getArguments();
        if (params != null) {
            roomId = params.getString("extra_board_type");
            roomType = params.getString("extra_board_room_id");
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because registering the same subscriber twice with the default EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The list must exist before setupAdapter hands it to the adapter. setupAdapter must run
        // before bindListeners, because it creates the load-more footer that bindListeners
        // attaches a listener to.
        users = new ArrayList<>();
        initViews();
        setupAdapter();
        bindListeners();
        loadData(true);
    }

    private void initViews() {
        rankList = findView(R.id.fans_contribution_rv);
        refreshLayout = findView(R.id.fans_contribution_swipe_refresh);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
    }

    private void bindListeners() {
        // Both triggers go through loadData: a pull resets the offset and replaces the list, while
        // load-more appends after the current offset.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    private void setupAdapter() {
        // Rows are bound through bindUserItem, and the adapter position is passed on as the
        // zero-based rank.
        adapter = new HeaderFooterAdapter<MZUser>(getContext(), users, R.layout.layout_item_board_contribution_room) {
            @Override
            public void bindItem(BaseRecyclerAdapter.RecyclerItemViewHolder holder, MZUser item, int position) {
                bindUserItem(holder.getRootView(), item, position);
            }
        };

        rankList.setLayoutManager(new LinearLayoutManager(getContext()));
        rankList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).build());
        // The load-more view becomes the adapter's footer and is then bound to the list it
        // watches.
        loadMore = new RecyclerLoadMore(getContext());
        adapter.setFooterView(loadMore);
        rankList.setAdapter(adapter);
        loadMore.bindRecyclerView(rankList);
        loadMore.setAutoFresh(true);
    }

    private void bindUserItem(View root, final MZUser user, int position) {
        ImageView levelView = (ImageView) root.findViewById(R.id.item_board_lv);
        TextView nicknameView = (TextView) root.findViewById(R.id.item_board_user_name);
        // The growth level picks the icon; a level past the table, for example 14, is clamped to
        // 10 so the lookup stays within the eleven entries.
        int level = user.getGrowthLv();
        if (level >= growthIcons.length) {
            level = growthIcons.length - 1;
        }
        levelView.setImageResource(growthIcons[level]);
        // A null nickname shows the fixed placeholder text instead.
        nicknameView.setText(user.getNickname() == null ? "游客" : user.getNickname());

        bindRankItem(root, position);
        bindAvatar(root, user);
        bindVipIcon(root, user);
        bindCoins(root, user);
        bindFollowButton(root, user);
    }

    private void bindRankItem(View root, int position) {
        ImageView noIcon = (ImageView) root.findViewById(R.id.item_board_no_iv);
        TextView noText = (TextView) root.findViewById(R.id.item_board_no_tv);

        // Resource 0 clears the image for positions 3 and above, so a reused row does not keep a
        // crown from an earlier binding.
        int iconResId = 0;
        if (position < 3) {
            iconResId = crownIcons[position];
        }
        noIcon.setImageResource(iconResId);

        // The defaults are black_four text with no background, which is kept for positions 10 and
        // above. Positions 0 to 2 get their own coloured backgrounds and positions 3 to 9 a black
        // one, all with white_four text.
        int textBgResId = 0, textColor = ContextCompat.getColor(getContext(), R.color.black_four);
        switch (position) {
            case 0:
                textColor = ContextCompat.getColor(getContext(), R.color.white_four);
                textBgResId = R.drawable.item_room_contribution_yellow_bg;
                break;
            case 1:
                textColor = ContextCompat.getColor(getContext(), R.color.white_four);
                textBgResId = R.drawable.item_room_contribution_white_bg;
                break;
            case 2:
                textColor = ContextCompat.getColor(getContext(), R.color.white_four);
                textBgResId = R.drawable.item_room_contribution_brown_bg;
                break;
            default:
                if (position < 10) {
                    textColor = ContextCompat.getColor(getContext(), R.color.white_four);
                    textBgResId = R.drawable.item_room_contribution_black_bg;
                }
                break;
        }
        noText.setTextColor(textColor);
        noText.setBackgroundResource(textBgResId);
        // The shown number is one-based: position 0 reads 1.
        noText.setText(String.format("%d", position + 1));
    }

    private void bindVipIcon(View root, MZUser user) {
        ImageView vipView = (ImageView) root.findViewById(R.id.item_board_vip);
        // Zero or a negative VIP level hides the badge. Otherwise the level is clamped to 4 and
        // shifted to a zero-based index, so VIP 2 shows vip_2 at index 1 and VIP 7 shows vip_4.
        if (user.getVip() <= 0) {
            vipView.setVisibility(View.GONE);
        } else {
            int level = user.getVip() >= vipIcons.length ? vipIcons.length : user.getVip();
            vipView.setImageResource(vipIcons[level - 1]);
        }
    }

    // total coins, with the number highlighted in red
    private void bindCoins(View root, MZUser user) {
        TextView totalCoinView = (TextView) root.findViewById(R.id.item_board_total_coin);
        // The last three characters are the space and the two-character unit, so the span ends at
        // length minus 3 and covers only the digits: 120 gives a 6-character string coloured from
        // 0 to 3.
        String totalCoins = String.format("%d 金币", user.getTotalCoin());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalCoins);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, totalCoins.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        totalCoinView.setText(spannableStringBuilder);
    }

    private void bindAvatar(View root, MZUser user) {
        CircleImageView avatarView = (CircleImageView) root.findViewById(R.id.item_board_avatar);
        // The stored avatar is turned into a full URL; when that URL is empty, the image view is
        // left as it was.
        String url = OssUploader.getAbsoluteUrl(user.getAvatar());
        if (!StringUtil.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, avatarView);
        }
    }

    private void bindFollowButton(View root, final MZUser user) {
        MZFocusView focusTv = (MZFocusView) root.findViewById(R.id.tem_board_focus_tv);
        // The icon shows the current follow state. The click handler reads the flag again at click
        // time, so after a successful request the next tap performs the opposite action.
        focusTv.setFocusImage(user.getAlreadyFollowed() ? R.drawable.icon_disattention : R.drawable.icon_attention);
        focusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.getAlreadyFollowed()) {
                    unfollowUser((MZFocusView) view, user);
                } else {
                    followUser((MZFocusView) view, user);
                }
            }
        });
    }

    //添加关注
    private void followUser(final MZFocusView tv, final MZUser user) {
        // The signed-in user's id is sent as the follower, and the row user's id as the target.
        String uid = UserSession.getInstance(getContext()).getUserId();
        ApiRequests.followUser(getContext(), uid, user.getId(), new MyCallback<MZUserBaseInfo>() {
            @Override
            public void onSuccess(MZUserBaseInfo info) {
                onFollowed(info);
            }

            // The flag and icon change only on success. The posted user reaches onEventMainThread
            // here and any other MZUser subscriber on the default bus.
            public void onFollowed(MZUserBaseInfo info) {
                tv.setFocusImage(R.drawable.icon_disattention);
                user.setAlreadyFollowed(true);
                ToastUtil.show(getContext(), "添加关注成功");
                EventBus.getDefault().post(user);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // On failure the flag and icon stay unchanged, so another tap repeats the follow
                // request.
                ToastUtil.show(getContext(), "添加关注失败");
            }
        });
    }

    //取消关注
    private void unfollowUser(final MZFocusView tv, final MZUser user) {
        String uid = UserSession.getInstance(getContext()).getUserId();
        // Unlike followUser, the fragment itself is passed to the request instead of a context.
        ApiRequests.unfollowUser(BoardContributionFragment.this, uid, user.getId(), new MyCallback<MZUserBaseInfo>() {
            @Override
            public void onSuccess(MZUserBaseInfo info) {
                onUnfollowed(info);
            }

            public void onUnfollowed(MZUserBaseInfo info) {
                // This mirrors onFollowed: the flag is cleared, the follow icon is restored and
                // the user is posted on the default bus.
                user.setAlreadyFollowed(false);
                tv.setFocusImage(R.drawable.icon_attention);
                ToastUtil.show(getContext(), "移除关注成功");
                EventBus.getDefault().post(user);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                ToastUtil.show(getContext(), "移除关注失败");
            }
        });
    }

    /**
     * Users come in pages of 20. A refresh resets offset to 0, and each success advances it by the
     * number of users returned. With a total of 45, three calls fetch 20, 20 and 5, leaving offset
     * at 45.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            offset = 0;
        }
        final int limit = 20;
        ApiRequests.getBoardContributors(getContext(), offset, limit, roomId, roomType,
                new MyCallback<MZDataWrapper<MZUser>>() {
                    @Override
                    public void onSuccess(MZDataWrapper<MZUser> result) {
                        onDataLoaded(result);
                    }

                    public void onDataLoaded(MZDataWrapper<MZUser> result) {
                        // With a null result nothing changes, including the offset and the refresh
                        // indicator.
                        if (result != null) {
                            if (refresh) {
                                // Clearing happens only once the first page arrives, so the old
                                // rows stay visible while a pull refresh is loading.
                                users.clear();
                                refreshLayout.setRefreshing(false);
                            }
                            offset += result.getData().size();
                            users.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            // The footer receives the loaded count together with the server's
                            // total count.
                            loadMore.updateCount(offset, result.getTotalCount());
                        }
                    }

                    public void onFailure(int statusCode, String message) {
                        // Failure stops the pull indicator, puts the footer into its failed state
                        // and shows the server message. The offset is unchanged, so the next
                        // attempt asks for the same page.
                        refreshLayout.setRefreshing(false);
                        loadMore.setLoadFailure();
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MZUser modifiedUser) {
        // Matching uses MZUser's equals through contains and indexOf. The posted object replaces
        // the stored one at that index and the list is redrawn; users not in this list are
        // ignored.
        if (modifiedUser != null && users.contains(modifiedUser)) {
            int modifiedPosition = users.indexOf(modifiedUser);
            users.set(modifiedPosition, modifiedUser);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the bus stops delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
