/*
 * Detail screen for one story of a given type. The owner and content views form the list header,
 * above a paged comment list, with a bottom bar for writing comments. onCreate reads the extras
 * and then starts two independent loads: loadStory picks the API by storyType, and
 * loadComments(true) fetches the first page. The story load and the playback service connection
 * can finish in either order; each one calls showStory, which builds the header only when both are
 * done. Likes, votes, new comments and deletions update the in-memory list and counters after each
 * successful request instead of reloading.
 */
package com.obbetix.eim.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZComment;
import com.obbetix.eim.bean.MZCommentReply;
import com.obbetix.eim.bean.MZOfflineActivityEvent;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZStoryObject;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUpDownResult;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.common.PlaybackActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.im.ui.view.ListDividerDecoration;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.StoryBottomView;
import com.obbetix.eim.view.StoryContentView;
import com.obbetix.eim.view.StoryOwnerView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

/**
 * 话题 / 投票 / 活动 / 节目 / 资源 详情: 作者, 内容, 评论列表和底部评论栏
 * <p>
 * Intent Extras:
 * String: extra_story_type  topic / vote / activity / program / resource
 * String: extra_story_name  标题
 * String: extra_room_id     直播间 id 或直播间 JSON
 * String: extra_story_id    id
 */
public class StoryActivity extends PlaybackActivity
        implements StoryContentView.StoryContentClickListener, StoryBottomView.CommentSendListener {

    public static void start(Context context, String type, String name, String room, String id) {
        Intent intent = new Intent(context, StoryActivity.class);
        intent.putExtra("extra_story_type", type);
        intent.putExtra("extra_story_name", name);
        intent.putExtra("extra_room_id", room);
        intent.putExtra("extra_story_id", id);
        context.startActivity(intent);
    }

    /**
     * Alias of start with identical arguments.
     */
    public static void launch(Context context, String type, String name, String room, String id) {
        start(context, type, name, room, id);
    }

    /**
     * Number of comments asked for per request.
     */
    private final int pageSize = 20;

    private String storyType;
    private String roomId;
    private String storyId;
    /**
     * Null until loadStory succeeds; showStory and updateCommentsCount check it before use.
     */
    private MZStoryObject story;

    /**
     * Non-null only after showStory has built the header, which is what lets showStory run just
     * once.
     */
    private StoryContentView contentView;
    private StoryBottomView bottomView;
    private RecyclerView commentList;
    private RecyclerLoadMore loadMore;
    private HeaderFooterAdapter<MZComment> commentAdapter;
    /**
     * Passed to commentAdapter; each change to it below is followed by notifyDataSetChanged.
     */
    private List<MZComment> comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        // storyType selects the API in loadStory and is sent with every comment, like and vote
        // request.
        storyType = getIntent().getStringExtra("extra_story_type");
        storyId = getIntent().getStringExtra("extra_story_id");
        String room = getIntent().getStringExtra("extra_room_id");
        // 可能是直播间的 JSON, 也可能就是直播间 id
        try {
            // A room JSON object yields its id. When parsing or getId fails, the catch keeps the
            // raw string as the id.
            roomId = JSON.parseObject(room, MZRoomInfo.class).getId();
        } catch (Exception e) {
            roomId = room;
        }
        Logger.debug("onCreate# type:%s room:%s id:%s", storyType, roomId, storyId);

        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.story_header);
        header.setTitle(getIntent().getStringExtra("extra_story_name"));
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomView = (StoryBottomView) findViewById(R.id.story_bottom_view);
        bottomView.setOnCommentSendListener(this);
        initCommentList();

        // The story and the first comment page load in parallel; neither waits for the other.
        loadStory();
        loadComments(true);
    }

    private void initCommentList() {
        commentList = (RecyclerView) findViewById(R.id.story_rv_comments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, 47, 10));
        commentAdapter = new HeaderFooterAdapter<MZComment>(this, comments, R.layout.item_comment_replies) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZComment data, int position) {
                bindComment(holder.getRootView(), data);
            }
        };
        // 点评论进入它的回复
        commentAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                startActivity(StoryCommentReplyActivity.start(getContext(), comments.get(position), storyType));
            }
        });
        loadMore = new RecyclerLoadMore(this);
        loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
        // The footer view appends the next page by calling loadComments(false) through its
        // listener.
        commentAdapter.setFooterView(loadMore);
        commentList.setAdapter(commentAdapter);
        loadMore.bindRecyclerView(commentList);
        loadMore.setAutoFresh(true);
    }

    private void loadStory() {
        // An unknown type falls to default and loads no story, so showStory never builds the
        // header.
        switch (storyType) {
            case "topic":
                ApiRequests.getTopic(getContext(), roomId, storyId, new MyCallback<MZTopic>() {
                    @Override
                    public void onSuccess(MZTopic topic) {
                        onStoryLoaded(topic);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
                break;
            case "vote":
                ApiRequests.getVote(getContext(), roomId, storyId, new MyCallback<MZVote>() {
                    @Override
                    public void onSuccess(MZVote vote) {
                        onStoryLoaded(vote);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
                break;
            case "activity":
                ApiRequests.getOfflineActivity(getContext(), roomId, storyId, new MyCallback<MZOfflineActivityEvent>() {
                    @Override
                    public void onSuccess(MZOfflineActivityEvent event) {
                        onStoryLoaded(event);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
                break;
            case "program":
                ApiRequests.getProgram(getContext(), roomId, storyId, new MyCallback<MZProgram>() {
                    @Override
                    public void onSuccess(MZProgram program) {
                        onStoryLoaded(program);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
                break;
            case "resource":
                // A resource is fetched by its id alone, without the room id.
                ApiRequests.getResource(getContext(), storyId, new MyCallback<MZResource>() {
                    @Override
                    public void onSuccess(MZResource resource) {
                        onStoryLoaded(resource);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the loaded object as the shared MZStoryObject type, then tries to build the header.
     */
    private void onStoryLoaded(MZStoryObject object) {
        story = object;
        showStory();
    }

    @Override
    public void onConnected(PlaybackService service) {
        super.onConnected(service);
        // Because the service may connect before or after the story loads, this path also calls
        // showStory; its guard lets only the later of the two build the header.
        showStory();
    }

    /**
     * MusicPlayView 创建时就取 PlaybackManager 里的 service, 所以内容等故事加载完并且 service 连上后才创建, 只创建一次
     */
    private void showStory() {
        if (story == null || playbackService == null || contentView != null) {
            return;
        }
        LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.VERTICAL);
        StoryOwnerView ownerView = new StoryOwnerView(this);
        contentView = new StoryContentView(this);
        headerView.addView(ownerView);
        headerView.addView(contentView);
        ownerView.setStory(story);
        contentView.setStory(story);
        contentView.setStoryContentClickListener(this);
        bottomView.setStory(story);
        // The owner and content views become the adapter header, so they scroll together with the
        // comments.
        commentAdapter.setHeaderView(headerView);
    }

    private void loadComments(final boolean refresh) {
        // A refresh starts at offset 0, and a load-more starts at the current list size. For
        // example, with 40 comments loaded, the next request starts at 40 and asks for 20 more.
        ApiRequests.getComments(getContext(), storyType, storyId, refresh ? 0 : comments.size(), pageSize,
                new MyCallback<MZDataWrapper<MZComment>>() {
                    @Override
                    public void onSuccess(MZDataWrapper<MZComment> result) {
                        // The list is cleared only on success, so a failed refresh leaves the old
                        // comments visible.
                        if (refresh) {
                            comments.clear();
                        }
                        comments.addAll(result.getData());
                        commentAdapter.notifyDataSetChanged();
                        // Passes the loaded count and the server total, for example 40 and 45, to
                        // the footer.
                        loadMore.updateCount(comments.size(), result.getTotalCount());
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Puts the footer into its failure state and shows the error.
                        loadMore.setLoadFailure();
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
    }

    /**
     * A new SimpleDateFormat without a locale is created for every bound row; the suppression
     * covers the lint warning for that format.
     */
    @SuppressLint("SimpleDateFormat")
    private void bindComment(View root, final MZComment comment) {
        ((TextView) root.findViewById(R.id.tv_user_name)).setText(comment.getOwner().getNickname());
        ((TextView) root.findViewById(R.id.tv_create_time)).setText(
                DateUtil.formatTime(DateUtil.parseTime(comment.getCreatedAt()), new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        ((TextView) root.findViewById(R.id.tv_content)).setText(comment.getComment());
        ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(comment.getOwner().getAvatar()),
                (ImageView) root.findViewById(R.id.civ_user_avatar));

        TextView likeView = (TextView) root.findViewById(R.id.tv_comment_like);
        likeView.setVisibility(View.VISIBLE);
        likeView.setText(String.format("%d", comment.getLikedUsersCount()));
        // The selected state mirrors whether the current user already liked this comment.
        likeView.setSelected(comment.isAlreadyLiked());
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(comment, (TextView) v);
            }
        });

        // 只能删除自己的评论; 复用的行先隐藏
        TextView deleteView = (TextView) root.findViewById(R.id.story_comment_delete_reply);
        deleteView.setVisibility(View.GONE);
        // equals is called on the owner's id, so that id must be non-null for every comment bound.
        if (comment.getOwner().getId().equals(UserSession.getInstance(this).getUserId())) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteComment(comment);
                }
            });
        }
    }

    private void toggleLike(final MZComment comment, final TextView likeView) {
        // The view stays disabled until the request ends, so repeated taps cannot send a second
        // like or unlike based on the same state.
        likeView.setEnabled(false);
        MyCallback<MZUpDownResult> callback = new MyCallback<MZUpDownResult>() {
            @Override
            public void onSuccess(MZUpDownResult result) {
                likeView.setEnabled(true);
                // The liked flag flips locally, while the count comes from the server. For
                // example, liked false with 3 likes becomes liked true with the returned total,
                // such as 4.
                comment.setAlreadyLiked(!comment.isAlreadyLiked());
                comment.setLikedUsersCount(result.getTotalCount());
                likeView.setSelected(comment.isAlreadyLiked());
                likeView.setText(String.format("%d", result.getTotalCount()));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                likeView.setEnabled(true);
                ToastUtil.show(getContext(), errMsg);
            }
        };
        // The current flag picks the call: an already-liked comment sends unlike, otherwise like.
        if (comment.isAlreadyLiked()) {
            ApiRequests.unlikeComment(getContext(), comment.getId(), storyType, callback);
        } else {
            ApiRequests.likeComment(getContext(), comment.getId(), storyType, callback);
        }
    }

    private void confirmDeleteComment(final MZComment comment) {
        showConfirmDialog("提示", "是否确定删除评论?", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog closes first; only a successful delete changes the list.
                ApiRequests.deleteComment(getContext(), storyType, comment.getId(), new MyCallback<MZCommentReply>() {
                    @Override
                    public void onSuccess(MZCommentReply result) {
                        // Removed by object match rather than by position, so rows shifted since
                        // binding do not matter.
                        comments.remove(comment);
                        commentAdapter.notifyDataSetChanged();
                        // Lowers the displayed counters without fetching the story again.
                        updateCommentsCount(-1);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.show(getContext(), errMsg);
                    }
                });
            }
        });
    }

    /**
     * Applies delta to the story's count and writes it to the bottom bar and, once the header
     * exists, to the content view. For example, 12 with delta -1 shows 11 and "评论 11". Before the
     * story loads it does nothing.
     */
    private void updateCommentsCount(int delta) {
        if (story != null) {
            story.setCommentsCount(story.getCommentsCount() + delta);
            bottomView.getTvCommentCount().setText(String.valueOf(story.getCommentsCount()));
            if (contentView != null) {
                contentView.getmTvCommentCount().setText(String.format("评论 %d", story.getCommentsCount()));
            }
        }
    }

    /**
     * 赞 / 踩: item 的第 0 个子 view 是赞数, 第 1 个是踩数; 赞了就不再踩, 反之亦然
     */
    @Override
    public void onClick(LinearLayout item, MZStoryObject story, Boolean isUp) {
        // countView is the tapped side and otherView the opposite one, so isUp false gives child 1
        // and child 0.
        final TextView countView = (TextView) item.getChildAt(isUp ? 0 : 1);
        final TextView otherView = (TextView) item.getChildAt(isUp ? 1 : 0);
        MyCallback<MZUpDownResult> callback = new MyCallback<MZUpDownResult>() {
            @Override
            public void onSuccess(MZUpDownResult result) {
                // A selected opposite side is deselected and its shown number lowered by one, for
                // example "5" becomes "4", while the tapped side shows the server total.
                if (otherView.isSelected()) {
                    otherView.setSelected(false);
                    otherView.setText(String.format("%d", Integer.parseInt(otherView.getText().toString()) - 1));
                }
                countView.setSelected(true);
                countView.setText(String.format("%d", result.getTotalCount()));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastUtil.show(getContext(), errMsg);
            }
        };
        if (isUp) {
            // The id comes from the story passed in by the content view, not from the field.
            ApiRequests.upvote(getContext(), story.getId(), storyType, callback);
        } else {
            ApiRequests.downvote(getContext(), story.getId(), storyType, callback);
        }
    }

    @Override
    public void onCommentSend(View v, String content) {
        // 点评论图标只是开始写评论
        if (v.getId() == R.id.iv_comment) {
            bottomView.getEditText().requestFocus();
            return;
        }
        // Text that is empty or only spaces is rejected before any request is sent.
        if (content.trim().length() == 0) {
            ToastUtil.show(getContext(), "内容不能为空");
            return;
        }
        ApiRequests.addComment(getContext(), storyId, storyType, content.trim(), new MyCallback<MZComment>() {
            @Override
            public void onSuccess(MZComment comment) {
                Logger.debug("onCommentSend# success: %s", comment.getId());
                // The new comment is inserted at index 0, so it appears at the top of the list.
                comments.add(0, comment);
                commentAdapter.notifyDataSetChanged();
                // Called with true only after a successful send; onBackPressed uses false.
                bottomView.resetInputState(true);
                updateCommentsCount(1);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastUtil.show(getContext(), errMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 正在写评论时, 返回键先收起输入
        if (bottomView.hasCommentFocus()) {
            bottomView.resetInputState(false);
        } else {
            super.onBackPressed();
        }
    }
}
