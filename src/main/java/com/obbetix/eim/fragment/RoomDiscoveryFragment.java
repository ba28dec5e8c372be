/*
 * Shows recommended categories for the stored city in a list driven by RecommendCategoryAdapter,
 * with pull-to-refresh. onCreateView builds the views, turns on the refresh indicator and starts
 * the request. Cached categories are shown first when the request layer supplies them; the network
 * result then replaces them and updates the banner. Each refresh repeats the same request, and
 * both success and failure clear the indicator.
 */
package com.obbetix.eim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetix.eim.R;
import com.obbetix.eim.adapter.RecommendCategoryAdapter;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.util.PrefsUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RoomDiscoveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<MZRecommendCategory> categories;
    private SwipeRefreshLayout refreshLayout;
    private RecommendCategoryAdapter categoryAdapter;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_room_discovery, container, false);
        // initViews must run before setupRefresh, which uses the refresh layout it finds. Loading
        // starts last, so its callbacks find both ready.
        initViews();
        setupRefresh();
        loadCategories();
        return rootView;
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        // The indicator is shown for the first load and cleared by the success or failure
        // callback.
        refreshLayout.setRefreshing(true);
    }

    private void initViews() {
        categories = new ArrayList<>();
        // The adapter holds this list from the start; later data arrives through setCategories.
        categoryAdapter = new RecommendCategoryAdapter(getContext(), categories, 0);

        refreshLayout = findView(R.id.discovery_swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        RecyclerView recyclerView = findView(R.id.discovery_rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        HorizontalDividerItemDecoration.Builder itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext());
        // The adapter decides which rows get a divider, and dividers are inset by 15 dp converted
        // to pixels.
        itemDecoration.visibilityProvider(categoryAdapter)
                .colorResId(R.color.white_five).margin(DensityUtil.dpToPx(getContext(), 15.0F));
        recyclerView.addItemDecoration(itemDecoration.build());

        recyclerView.setAdapter(categoryAdapter);
    }

    private void loadCategories() {
        // The city id comes from preferences, with "30" used when none is stored.
        final String cityId = PrefsUtils.getString(getContext(), "city_id", "30");
        ApiRequests.getIndexCategories(getContext(), cityId, new MyCallback<List<MZRecommendCategory>>() {
            @Override
            public void onCache(List<MZRecommendCategory> cache) {
                onCategoriesCached(cache);
            }

            @Override
            public void onSuccess(List<MZRecommendCategory> categories) {
                onCategoriesLoaded(categories);
            }

            public void onCategoriesLoaded(List<MZRecommendCategory> categories) {
                // A null result stops the indicator but keeps whatever is already shown, such as
                // cached categories.
                if (categories == null) {
                    refreshLayout.setRefreshing(false);
                } else {
                    categoryAdapter.setCategories(categories);
                    // Only network data updates the banner. Cached data in onCategoriesCached just
                    // sets the list and leaves the indicator running.
                    categoryAdapter.updateBanner();
                    refreshLayout.setRefreshing(false);
                }
            }

            public void onCategoriesCached(List<MZRecommendCategory> categories) {
                categoryAdapter.setCategories(categories);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // On failure the current content is kept and only the indicator stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the same request, and its result replaces the list through
        // setCategories.
        loadCategories();
    }
}
