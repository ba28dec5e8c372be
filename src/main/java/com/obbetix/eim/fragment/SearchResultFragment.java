/*
 * Shows one paged search result list, either rooms or hosts, chosen once from the "type" argument:
 * 1 means rooms, any other value means users. Results arrive two ways. The host can push a first
 * page through setRooms or setUsers, which may run before the view exists. The fragment fetches
 * further pages itself through loadRooms or loadUsers, on pull-to-refresh or when the footer asks
 * for more. Both paths share the list the adapter reads, the loadedCount offset and the single
 * RecyclerLoadMore footer, so that footer is created by whichever path runs first. Tapping a row
 * opens the room or the user's profile.
 */
package com.obbetix.eim.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.activity.SearchActivity;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.cards.RecommendRoomView;
import com.obbetix.eim.view.cards.UserItemView;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.adapter.HeaderFooterAdapter;
import com.obbetix.mzlibs.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener{
	private HeaderFooterAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerLoadMore loadMore;
	/**
	 * Selects which list, adapter, request and click action apply; it is read from the arguments
	 * in onCreateView and not changed afterwards.
	 */
	private int searchType=1;
	/**
	 * Number of rows currently held, used as the offset of the next page request; for example,
	 * after two full pages it is 40, so the next non-refresh load asks for rows from offset 40.
	 */
	private int loadedCount=0;
	private int pageSize=20;
	private List<MZRoomInfo> rooms=new ArrayList<MZRoomInfo>();
	private List<MZUserBaseInfo> users=new ArrayList<MZUserBaseInfo>();
	/**
	 * Set once onCreateView has run; setRooms, setUsers and clearData check it because the adapter
	 * they notify is only built in initViews.
	 */
	private Boolean isViewCreated=false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		isViewCreated=true;
		rootView=layoutInflater.inflate(R.layout.fragment_search_result, container, false);
		// getArguments() must be non-null here; if the "type" key is missing, Bundle.getInt yields
		// 0, which takes the users branch everywhere.
		searchType=getArguments().getInt("type");
		// initViews must run before initListeners, because the listeners are attached to the
		// adapter, refresh layout and footer that initViews creates.
		initViews();
		initListeners();
		return rootView;
	}

	private void initViews(){
		// The footer may already exist if setRooms or setUsers ran before the view; reusing it
		// keeps the counts they passed to it.
		if(loadMore==null){
			loadMore=new RecyclerLoadMore(getContext());
		}
		refreshLayout=findView(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		RecyclerView recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		if(searchType==1){
			initRoomAdapter();
		}else{
			initUserAdapter();
		}
		// The footer registered here is the same view that createHolder returns for TYPE_FOOTER,
		// so the fragment only ever has one load-more view.
		adapter.setFooterView(loadMore);
		recyclerView.setAdapter(adapter);
		loadMore.setAutoFresh(true);
		loadMore.bindRecyclerView(recyclerView);


	}

	private void initListeners(){
		adapter.setItemClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh asks for offset 0 and replaces the list only when the response
				// arrives.
				if(searchType==1){
					loadRooms(true);
				}else {
					loadUsers(true);
				}
			}
		});
		loadMore.setListener(new RecyclerLoadMore.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(searchType==1){
					loadRooms(false);
				}else {
					loadUsers(false);
				}
			}
		});

	}

	private void initUserAdapter(){
		adapter=new HeaderFooterAdapter<MZUserBaseInfo>(getContext(),users,0) {
			@Override
			public void bindItem(final RecyclerItemViewHolder holder, MZUserBaseInfo data, int position) {
				UserItemView userItemView=(UserItemView)holder.itemView;
				userItemView.setUserInfo(data);
			}

			@Override
			public RecyclerItemViewHolder createHolder(ViewGroup parent, int type){
				RelativeLayout itemView = null;
				switch (type) {
					// list item
					case TYPE_CONTENT:
						itemView = new UserItemView(SearchResultFragment.this.getContext());
						break;
					// load-more footer
					case TYPE_FOOTER:
						itemView = loadMore;
						break;
				}
				return new RecyclerItemViewHolder(itemView);
			}
		};
	}

	private void initRoomAdapter(){
		adapter=new HeaderFooterAdapter<MZRoomInfo>(getContext(),rooms,0) {
			@Override
			public void bindItem(final RecyclerItemViewHolder holder, MZRoomInfo data, int position) {
				RecommendRoomView roomView=(RecommendRoomView) holder.itemView;
				// Even positions are bound unselected and odd ones selected (rows 0, 2, 4 against
				// 1, 3, 5). Both branches are needed because a recycled holder may carry the state
				// of its previous position.
				if (position%2==0) {
					roomView.setSelected(false);
				}else {
					roomView.setSelected(true);
				}
				roomView.setRoomInfo(data);
			}

			@Override
			public RecyclerItemViewHolder createHolder(ViewGroup parent, int type){
				RelativeLayout itemView = null;
				switch (type) {
					// list item
					case TYPE_CONTENT:
						itemView = new RecommendRoomView(SearchResultFragment.this.getContext());
						break;
					// load-more footer
					case TYPE_FOOTER:
						itemView = loadMore;
						break;
				}
				return new RecyclerItemViewHolder(itemView);
			}
		};
	}

	/**
	 * Replaces the room list with a first page supplied by the caller and ignores a wrapper whose
	 * data is null. loadedCount becomes that page's size, so a later scroll continues after it.
	 * The context argument is only used to create the footer when the view has not been built yet.
	 */
	public void setRooms(MZDataWrapper<MZRoomInfo> dataWrapper,Context context){
		List<MZRoomInfo> roomInfos=dataWrapper.getData();
		if(roomInfos==null){
			return;
		}
		rooms.clear();
		loadedCount=roomInfos.size();
		rooms.addAll(roomInfos);
		if(isViewCreated){
			adapter.notifyDataSetChanged();
		}
		if(loadMore==null){
			loadMore=new RecyclerLoadMore(context);
		}
		loadMore.updateCount(roomInfos.size(),dataWrapper.getTotalCount());
	}

	/**
	 * Same steps as setRooms, applied to the users list.
	 */
	public void setUsers(MZDataWrapper<MZUserBaseInfo> dataWrapper,Context context){
		List<MZUserBaseInfo> userBaseInfos=dataWrapper.getData();
		if(userBaseInfos==null){
			return;
		}
		users.clear();
		loadedCount=userBaseInfos.size();
		users.addAll(userBaseInfos);
		if(isViewCreated){
			adapter.notifyDataSetChanged();
		}
		if(loadMore==null){
			loadMore=new RecyclerLoadMore(context);
		}
		loadMore.updateCount(userBaseInfos.size(),dataWrapper.getTotalCount());
	}

	/**
	 * When the view has not been created yet, both lists are left as they are.
	 */
	public void clearData(){
		if (isViewCreated) {
			users.clear();
			rooms.clear();
			adapter.notifyDataSetChanged();
		}
	}

	private void loadRooms(final boolean refresh){
		// A pull-to-refresh fetches from offset 0; the list and loadedCount are only reset once the
		// response arrives, so a failed refresh keeps paging after the rows still shown.
		SearchActivity searchActivity=(SearchActivity)getActivity();
		// The offset is 0 for a refresh and loadedCount otherwise, with 20 rows per request. The
		// host activity must be a SearchActivity, which supplies the keyword.
		ApiRequests.searchRooms(getContext(),refresh?0:loadedCount, pageSize, searchActivity.getSearchKeyword(), new MyCallback<MZDataWrapper<MZRoomInfo>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZRoomInfo> result) {
				onRoomsLoaded(result);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				// On failure the list and loadedCount are left unchanged and only the footer and
				// spinner are reset, so a retry requests the same offset.
				loadMore.setLoadFailure();
				refreshLayout.setRefreshing(false);
				Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
			}

			public void onRoomsLoaded(MZDataWrapper<MZRoomInfo> dataWrapper) {
				if(refresh)
				{
					rooms.clear();
					loadedCount=0;
				}
				// With null data nothing is added (a refresh still clears the list) and only the
				// footer counts are updated.
				if(dataWrapper.getData()!=null){
					rooms.addAll(dataWrapper.getData());
					loadedCount+=dataWrapper.getData().size();
				}
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				// The footer gets the number of rows held against the server's total, for example
				// 40 of 55 after two pages of 20.
				loadMore.updateCount(loadedCount,dataWrapper.getTotalCount());
			}
		});
	}

	private void loadUsers(final boolean refresh){
		// Mirrors loadRooms, using the host search request and the users list; a refresh likewise
		// empties users and resets loadedCount only once a response succeeds.
		SearchActivity searchActivity=(SearchActivity)getActivity();
		ApiRequests.searchHosts(getContext(),refresh?0:loadedCount, pageSize, searchActivity.getSearchKeyword(), new MyCallback<MZDataWrapper<MZUserBaseInfo>>() {
			@Override
			public void onSuccess(MZDataWrapper<MZUserBaseInfo> result) {
				onUsersLoaded(result);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				loadMore.setLoadFailure();
				refreshLayout.setRefreshing(false);
				Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();

			}

			public void onUsersLoaded(MZDataWrapper<MZUserBaseInfo> dataWrapper) {
				if(refresh)
				{
					users.clear();
					loadedCount=0;
				}
				if(dataWrapper.getData()!=null){
					users.addAll(dataWrapper.getData());
					loadedCount+=dataWrapper.getData().size();
				}
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				loadMore.updateCount(loadedCount,dataWrapper.getTotalCount());

			}

		});
	}

	@Override
	public void onClick(View itemView, int position) {
		// Room rows open the room through the host BaseActivity with its id, group id and name.
		// User rows open OtherUserInfoActivity with the user's id as the "other_user_id" extra.
		if (searchType==1) {
			MZRoomInfo roomInfo=rooms.get(position);
			((BaseActivity)getActivity()).startRoomActivity(roomInfo.getId(),roomInfo.getImGroupId(),roomInfo.getName());
		}else {
			MZUserBaseInfo userBaseInfo=users.get(position);
			Intent intent = new Intent(getContext(),OtherUserInfoActivity.class);
			intent.putExtra("other_user_id",userBaseInfo.getId());//传入用户Id
			startActivity(intent);

		}
	}
}
