/*
 * Shows one story comment as a header row with its replies listed below it, and lets the user page
 * through, refresh, post, delete, and like or unlike replies. The comment arrives as JSON in the
 * arguments, and its own reply list is the list the adapter displays. Loading, posting and
 * deleting all change that one list and then notify the adapter. onCreateView parses the arguments
 * and builds the views; onActivityCreated then starts the first load and attaches the refresh and
 * load-more listeners. Every request carries the comment type string from the arguments. The send,
 * delete and like controls are disabled when tapped and enabled again by their callbacks or, for
 * delete, when its dialog closes.
 */
package com.obbetix.eim.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZComment;
import com.obbetix.eim.bean.MZCommentReply;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZUpDownResult;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.im.ui.view.ListDividerDecoration;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.dialog.GenericDialog;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DateUtil;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.CircleImageView;
import com.obbetix.mzlibs.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StoryCommentReplyFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Comment kind read from "story_comment_type" and passed unchanged to every reply request.
	 */
	private String commentType;
	private MZComment comment;
	private RecyclerView replyList;
	private TextView sendButton;
	private HeaderFooterAdapter<MZCommentReply> replyAdapter;
	private RecyclerLoadMore loadMore;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Starts as an empty list and is then replaced by the parsed comment's own reply list, so
	 * later changes made through comment.getReplies() are what the adapter shows.
	 */
	private List<MZCommentReply> replies;
	final int pageSize=20;
	/**
	 * Offset for the next page; after each load it is set to the number of replies held, not to
	 * the number just received.
	 */
	private int loadedCount=0;
	private EditText replyInput;

	/**
	 * Both values travel as strings in the arguments, and commentJson is parsed into an MZComment
	 * in onCreateView.
	 */
	public static Fragment newInstance(String commentJson,String storyCommentType) {
		Fragment fragment = new StoryCommentReplyFragment();
		Bundle args=new Bundle();
		args.putString("comment",commentJson);
		args.putString("story_comment_type",storyCommentType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView=inflater.inflate(R.layout.fragment_story_comment_reply,container,false);
		replies=new ArrayList<MZCommentReply>();
		if(getArguments()!=null){
			String commentJson=getArguments().getString("comment");
			// A parse failure is only printed, which leaves comment null and replies as the empty
			// list created above.
			try{
				comment= JSON.parseObject(commentJson, MZComment.class);
				if(comment!=null){
					replies=comment.getReplies();
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			commentType=getArguments().getString("story_comment_type");
		}
		initViews();
		bindListeners();
		return rootView;
	}

	private void bindListeners(){
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the first page from offset 0 once the activity exists; later pages come from the
		// footer listener, and reloads from pull-to-refresh.
		loadReplies(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadReplies(true);
			}
		});
		loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadReplies(false);
			}
		});
	}

	private void initViews(){
		sendButton = findView(R.id.tv_send_comment_reply);
		replyInput=findView(R.id.edt_story_comment_reply);
		// Created before the adapter because it is registered as the adapter's footer below.
		loadMore=new RecyclerLoadMore(getContext());
		replyList=findView(R.id.story_comment_reply_rv);
		replyList.setLayoutManager(new LinearLayoutManager(getContext()));
		replyList.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL, 47, 10));
		replyAdapter = new HeaderFooterAdapter<MZCommentReply>(getContext(),replies,R.layout.item_comment_replies) {
			@Override
			public void bindItem(final RecyclerItemViewHolder holder, final MZCommentReply data, int position) {
				View root = holder.getRootView();
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();

				// 设置子评论的左边距
				layoutParams.setMargins(DensityUtil.dpToPx(StoryCommentReplyFragment.this.getContext(),49.0F), 0, 0, 0);

				// 绑定子评论数据
				bindCommentItem(root, data);
				// The delete link is hidden first and shown only when the reply owner's id equals
				// the signed-in user's id. Resetting it on each bind matters because a recycled
				// row may have shown it for another user's reply.
				TextView deleteTextView=(TextView)root.findViewById(R.id.story_comment_delete_reply);
				deleteTextView.setVisibility(View.GONE);
				String userId=UserSession.getInstance(StoryCommentReplyFragment.this.getContext()).getUserId();
				if(data.getOwnerBrief().getId().equals(userId)){
					deleteTextView.setVisibility(View.VISIBLE);
					deleteTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Disabling the link stops a second tap from opening another dialog;
							// the dialog handlers re-enable it.
							view.setEnabled(false);
							confirmDeleteReply(data,view);
						}
					});
				}

			};
		};
		// The header reuses the reply item layout and is bound to the comment itself, so it gets
		// the author, text and time but none of the like handling that only replies get.
		RelativeLayout headerView=(RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.item_comment_replies,null);
		bindCommentItem(headerView, comment);
		// The last child of the item layout is made visible only for the header; reply rows keep
		// the layout's own setting.
		headerView.getChildAt(headerView.getChildCount()-1).setVisibility(View.VISIBLE);
		replyAdapter.setHeaderView(headerView);
		replyAdapter.setFooterView(loadMore);
		replyList.setAdapter(replyAdapter);
		loadMore.bindRecyclerView(replyList);
		loadMore.setAutoFresh(true);
		refreshLayout=findView(R.id.story_comment_reply_swipe_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	private void confirmDeleteReply(final MZCommentReply reply,final View view){
		GenericDialog dialog = new GenericDialog(getContext());
		// Cancel re-enables the delete link and closes the dialog; confirm closes it and sends the
		// delete.
		dialog.configure("提示", "是否确定删除评论?", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setEnabled(true);
				dialog.dismiss();
			}
		},"确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteReply(reply,view);
			}
		});
		dialog.show();
		// Any dismissal, including the confirm path, re-enables the link, so it becomes clickable
		// again while the delete request is still running.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				view.setEnabled(true);
			}
		});
	}

	private void deleteReply(final MZCommentReply replyToDelete,final View view){
		// The server result is not used; on success the local reply object is removed from replies
		// (List.remove matches by equals) and the list is redrawn.
		ApiRequests.deleteCommentReply(getContext(), commentType, replyToDelete.getId(), new MyCallback<MZCommentReply>() {
			@Override
			public void onSuccess(MZCommentReply result) {
				onDeleted(result);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				view.setEnabled(true);
				Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
			}

			public void onDeleted(MZCommentReply mzCommentReply) {
				view.setEnabled(true);
				replies.remove(replyToDelete);
				replyAdapter.notifyDataSetChanged();
			}
		});
	}
	private void bindCommentItem(View root,MZObject mzObject){
		// Fixes the position at 0 for every call, so the like click handler always receives 0.
		bindCommentView(root,mzObject,0);
	}

	@SuppressLint("SimpleDateFormat")
	private void bindCommentView( View root,MZObject mzObject,final int position){
		final String name,avatar,content,createdAt;
		final TextView nameTextView=(TextView)root.findViewById(R.id.tv_user_name);
		final TextView contentTextView=(TextView)root.findViewById(R.id.tv_content);
		TextView createAtTextView=(TextView) root.findViewById(R.id.tv_create_time);
		TextView likeCountTextView=(TextView)root.findViewById(R.id.tv_comment_like);
		final CircleImageView avatarImageView=(CircleImageView)root.findViewById(R.id.civ_user_avatar);
		// Only the MZComment and MZCommentReply branches fill in the text; any other object leaves
		// all four values null. Only replies get a like counter with its selected state and click
		// handler.
		if (mzObject instanceof MZComment) {
			MZComment mzComment=(MZComment)mzObject;
			name=mzComment.getOwner().getNickname();
			avatar=mzComment.getOwner().getAvatar();
			content=mzComment.getComment();
			createdAt=mzComment.getCreatedAt();
		}else if (mzObject instanceof MZCommentReply) {
			final MZCommentReply mzCommentReply=(MZCommentReply)mzObject;
			name=mzCommentReply.getOwnerBrief().getNickname();
			avatar=mzCommentReply.getOwnerBrief().getAvatar();
			content=mzCommentReply.getReply();
			createdAt=mzCommentReply.getCreatedAt();
			likeCountTextView.setVisibility(View.VISIBLE);
			// The selected state mirrors isAlreadyLiked, and both branches set it because a
			// recycled row may carry another reply's state.
			likeCountTextView.setText(String.format("%d", mzCommentReply.getLikedUsersCount()));
			if (mzCommentReply.isAlreadyLiked()) {
				likeCountTextView.setSelected(true);
			}else {
				likeCountTextView.setSelected(false);
			}
			likeCountTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleLike(mzCommentReply,(TextView)v,position);
				}
			});
		}else {
			createdAt=null;
			content=null;
			avatar=null;
			name=null;
		}
		nameTextView.setText(name);
		// The creation time is parsed and then shown in the "yyyy-MM-dd HH:mm" pattern; the avatar
		// path is turned into a full URL before the image loads.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		createAtTextView.setText(DateUtil.formatTime(DateUtil.parseTime(createdAt),simpleDateFormat));
		ImageLoader.getInstance().displayImage(OssUploader.getAbsoluteUrl(avatar),avatarImageView);
		contentTextView.setText(content);
	}

	private void loadReplies(final boolean refresh){
		// Resetting before the call makes a refresh request offset 0; a non-refresh call uses the
		// count of replies currently held.
		if(refresh)
		{
			loadedCount=0;
		}
		ApiRequests.getCommentReplies(getContext(), loadedCount, pageSize, commentType, comment.getId(), new MyCallback<MZDataWrapper<MZCommentReply>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZCommentReply> result) {
				onRepliesLoaded(result);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				// Failure leaves the list and loadedCount untouched, so a footer retry asks for
				// the same offset.
				loadMore.setLoadFailure();
				refreshLayout.setRefreshing(false);
				Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
			}

			public void onRepliesLoaded(MZDataWrapper<MZCommentReply> dataWrapper) {
				List<MZCommentReply> mzCommentReplies=comment.getReplies();
				if(mzCommentReplies!=null){
					// The list is emptied on refresh and also whenever loadedCount is 0. The first
					// page therefore replaces the replies that came inside the comment JSON
					// instead of being appended after them.
					if (refresh||loadedCount==0) {
						mzCommentReplies.clear();
					}
					mzCommentReplies.addAll(dataWrapper.getData());
					// For example, with 20 replies held and a next page of 15, loadedCount becomes
					// 35 and the footer is told 35 of the server total. Replies added locally by
					// sendReply are counted too, since the size of the whole list is used.
					loadedCount=mzCommentReplies.size();
				}
				replyAdapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				loadMore.updateCount(loadedCount,dataWrapper.getTotalCount());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The send button is disabled before the id is checked; sendReply re-enables it on empty
		// input, on failure and after a successful reply.
		sendButton.setEnabled(false);
		switch (v.getId()) {
			case R.id.tv_send_comment_reply:
				sendReply();
				break;

			default:
				break;
		}
	}

	private void sendReply(){
		// Leading and trailing whitespace is trimmed, so input made only of spaces counts as empty
		// and shows the "content cannot be empty" toast.
		String content=replyInput.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			Toast.makeText(getContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
			sendButton.setEnabled(true);
		}else {
			MZUserBaseInfo mzUser=comment.getOwner();
			final LoadingDialog dialog = new LoadingDialog(getContext(),"正在回复评论,请稍后");
			dialog.show();
			// The reply names the comment's owner as the user being replied to, along with the
			// story id, comment type and comment id.
			ApiRequests.addCommentReply(getContext(), comment.getStoryId(), commentType, content,mzUser.getId(),comment.getId(), new MyCallback<MZCommentReply>() {
				@Override
				public void onSuccess(MZCommentReply result) {
					onReplySent(result);
				}

				@Override
				public void onFailure(int errCode, String errMsg) {
					dialog.dismiss();
					sendButton.setEnabled(true);
					Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
				}

				public void onReplySent(MZCommentReply mzCommentReply) {
					Log.d(tag, "createReplyComment# success: " + mzCommentReply);
					List<MZCommentReply> mzCommentReplies=comment.getReplies();
					// If the comment has no reply list, the input is kept and the send button
					// stays disabled; the loading dialog is closed either way.
					if(mzCommentReplies!=null){
						// The new reply goes to the top of the list, and the list scrolls to
						// position 1 because position 0 holds the comment header.
						mzCommentReplies.add(0,mzCommentReply);
						replyAdapter.notifyDataSetChanged();
						replyList.smoothScrollToPosition(1);
						replyInput.setText("");
						hideKeyboard();
						sendButton.setEnabled(true);
					}
					dialog.dismiss();
				}
			});
		}
	}
	//隐藏键盘
	public void hideKeyboard(){
		InputMethodManager inputMethodManager=(InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to hide the keyboard from, so the method
		// returns without doing anything.
		if(inputMethodManager==null||getActivity().getCurrentFocus()==null){
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void toggleLike(final MZCommentReply mzCommentReply, final TextView likeTextView, final int position) {
		// The counter stays disabled until the request finishes, so repeated taps cannot send a
		// second like or unlike.
		likeTextView.setEnabled(false);
		// The current liked state picks the request: unlike when already liked, like otherwise. A
		// failure leaves both the state and the count unchanged.
		if (mzCommentReply.isAlreadyLiked()) {
			ApiRequests.unlikeCommentReply(getContext(), commentType, mzCommentReply.getId(), new MyCallback<MZUpDownResult>() {
				@Override
				public void onSuccess(MZUpDownResult result) {
					onUnliked(result);
				}

				@Override
				public void onFailure(int errCode, String errMsg) {
					likeTextView.setEnabled(true);
					Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
				}

				public void onUnliked(MZUpDownResult result) {
					likeTextView.setEnabled(true);
					likeTextView.setSelected(false);
					// The shown count and the stored count both come from the server's total
					// rather than a local plus or minus one, so they reflect what the server
					// reports after the change.
					likeTextView.setText(String.format("%s",result.getTotalCount()));
					mzCommentReply.setAlreadyLiked(false);
					mzCommentReply.setLikedUsersCount(result.getTotalCount());
				}
			});
		} else {
			ApiRequests.likeCommentReply(getContext(), commentType, mzCommentReply.getId(), new MyCallback<MZUpDownResult>() {
				@Override
				public void onSuccess(MZUpDownResult result) {
					onLiked(result);
				}

				@Override
				public void onFailure(int errCode, String errMsg) {
					likeTextView.setEnabled(true);
					Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
				}

				public void onLiked(MZUpDownResult result) {
					likeTextView.setEnabled(true);
					likeTextView.setSelected(true);
					likeTextView.setText(String.format("%s",result.getTotalCount()));
					mzCommentReply.setAlreadyLiked(true);
					mzCommentReply.setLikedUsersCount(result.getTotalCount());
				}
			});
		}
	}
}
