/*
 * Search screen with two result tabs, rooms and hosts, held in a ViewPager. For each non-blank
 * query the activity stores the trimmed keyword, empties both result fragments, and sends two
 * independent first-page requests of size 20. Each request fills its own fragment or shows a toast
 * on failure. The fragments are created once in onCreate and returned by the pager adapter.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.fragment.SearchResultFragment;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.MZIndicator;
import com.obbetix.eim.view.SearchView;
import com.obbetix.mzlibs.util.ToastUtil;

import util.log.Logger;

/**
 * 搜索直播间和主播：输入关键字后两个结果页各取第一页，翻页和刷新由 SearchResultFragment 按 getSearchKeyword() 进行
 */
public class SearchActivity extends BaseActivity implements SearchView.OnActionSearchListener {

    /**
     * The number of titles also sets the pager's page count, so a new title needs a matching
     * fragment in getItem.
     */
    private final String[] tabTitles = new String[]{"直播间", "主播"};
    private final int pageSize = 20;

    private SearchResultFragment roomFragment;
    private SearchResultFragment hostFragment;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The ints 1 and 2 are passed as each fragment's "type" argument. roomFragment is page 0
        // and hostFragment is page 1 in ResultPagerAdapter.
        roomFragment = newResultFragment(1);
        hostFragment = newResultFragment(2);
        ViewPager pager = (ViewPager) findViewById(R.id.search_pager);
        pager.setAdapter(new ResultPagerAdapter(getSupportFragmentManager()));
        MZIndicator indicator = (MZIndicator) findViewById(R.id.search_indicator);
        indicator.setViewPager(pager);
        indicator.setTitles(tabTitles);

        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnActionSearchListener(this);
    }

    private SearchResultFragment newResultFragment(int type) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null until the first non-blank search.
     */
    public String getSearchKeyword() {
        return keyword;
    }

    @Override
    public void onSearch(String input) {
        // Blank input such as "   " returns early and leaves the previous keyword and results in
        // place.
        if (TextUtils.isEmpty(input.trim())) {
            return;
        }
        keyword = input.trim();
        hideKeyboard();
        // Both lists are emptied before the requests, so old results do not sit beside new ones
        // while loading.
        roomFragment.clearData();
        hostFragment.clearData();
        // The 0 and pageSize arguments ask for the first page. The two requests run independently,
        // so one tab can fill while the other fails.
        ApiRequests.searchRooms(getContext(), 0, pageSize, keyword, new MyCallback<MZDataWrapper<MZRoomInfo>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZRoomInfo> result) {
                roomFragment.setRooms(result, getContext());
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("searchRooms# code: %d, msg: %s", code, msg);
                ToastUtil.show(getContext(), msg);
            }
        });
        ApiRequests.searchHosts(getContext(), 0, pageSize, keyword, new MyCallback<MZDataWrapper<MZUserBaseInfo>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZUserBaseInfo> result) {
                hostFragment.setUsers(result, getContext());
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("searchHosts# code: %d, msg: %s", code, msg);
                ToastUtil.show(getContext(), msg);
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancelling the search closes the screen.
        finish();
    }

    private class ResultPagerAdapter extends FragmentPagerAdapter {

        ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onCreate; any position other than 0 gives the host
            // tab.
            return position == 0 ? roomFragment : hostFragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
