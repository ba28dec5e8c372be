/*
 * Shows the signed-in user's coin balance and credit points, together with a list of recharge
 * products. onActivityCreated creates the product list and its adapter. Each onResume then starts
 * two independent requests, one for the user and one for the products, which may finish in either
 * order. Tapping a product hands its JSON to the host WXPayEntryActivity and moves the host's
 * pager to page 1.
 */
package com.obbetix.eim.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZProduct;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.im.ui.view.ListDividerDecoration;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.mzlibs.adapter.BaseRecyclerAdapter;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.DensityUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.ArrayList;
import java.util.List;

public class MineCoinFragment extends BaseFragment {
    private HeaderLayoutNew header;
    private TextView balanceText;
    private RecyclerView rechargeList;
    private TextView creditText;

    /**
     * Null until the user request succeeds. showCredit reads it, so showCredit must run after the
     * user is set.
     */
    private MZUser user; //for user info
    private List<MZProduct> products;
    private BaseRecyclerAdapter<MZProduct> productAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_coin, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before setupProductList, because the adapter is built over this same list
        // instance and is refreshed in place.
        products = new ArrayList<>();
        bindViews();
        setupProductList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so balance, credit and products are re-fetched whenever the screen
        // returns.
        loadData();
    }

    private void bindViews() {
        header = findView(R.id.mine_coin_header);
        balanceText = findView(R.id.mine_coin_account_balance_tv);
        rechargeList = findView(R.id.mine_coin_select_recharge_rv);
        creditText = findView(R.id.mine_coin_credit);
    }

    private void loadData() {
        String userId = UserSession.getInstance(getContext()).getUserId();
        // The user id comes from the current session.
        ApiRequests.getUserById(getContext(), userId, new MyCallback<MZUser>() {

            @Override
            public void onSuccess(MZUser res) {
                onUserLoaded(res);
            }

            public void onUserLoaded(MZUser res) {
                user = res;
                showCredit();
                balanceText.setText(String.format("%d", user.getCoin()));
                // The back listener is attached only after the user request succeeds.
                if (header != null) {
                    header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String e) {
                super.onFailure(code, e);
            }
        });

        ApiRequests.getProducts(getContext(), new MyCallback<MZDataWrapper<MZProduct>>() {
            @Override
            public void onSuccess(MZDataWrapper<MZProduct> res) {
                onProductsLoaded(res);
            }

            public void onProductsLoaded(MZDataWrapper<MZProduct> res) {
                // Null data leaves the previous product list in place. Otherwise the list is
                // replaced in place and the adapter redrawn.
                if (res.getData() != null) {
                    products.clear();
                    products.addAll(res.getData());
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String e) {
                Toast.makeText(getContext(), e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCredit() {
        // The prefix "积分 " is two characters plus a space, so index 3 is where the number starts.
        // For example, credit 120 gives "积分 120" of length 6, and the span covering 3 to 6 colors
        // only "120".
        String msg = String.format("积分 %d", user.getCredit());
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.parseColor("#e58242"));
        // With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the end also takes the color.
        builder.setSpan(foregroundColorSpan, 3, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        creditText.setText(builder);
    }

    private void setupProductList() {
        productAdapter = new BaseRecyclerAdapter<MZProduct>(getContext(), products, R.layout.layout_item_product) {
            @Override
            public void bindItem(RecyclerItemViewHolder holder, MZProduct item, final int pos) {
                TextView countText = holder.findView(R.id.product_item_count);
                TextView priceText = holder.findView(R.id.product_item_price);
                countText.setText(String.format("%d", item.getCount()));
                // The shown price is count times unit price with two decimals. For example, count
                // 60 at price 0.1 shows "¥6.00".
                priceText.setText(String.format("¥%.2f", item.getCount() * item.getPrice()));
            }
        };

        rechargeList.setLayoutManager(new LinearLayoutManager(getContext()));
        rechargeList.addItemDecoration(new ListDividerDecoration(getContext(), 1, DensityUtil.dip2px(getContext(), 15)));
        rechargeList.setAdapter(productAdapter);
        productAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped product is serialized with fastjson and passed to the host's adapter.
                String selected = JSON.toJSONString(products.get(position));
                // Assumes the host is WXPayEntryActivity; any other host makes this cast throw.
                WXPayEntryActivity activity = (WXPayEntryActivity) getActivity();
                activity.getAdapter().setProductJson(selected);
                activity.getViewPager().setCurrentItem(1);
            }
        });
    }
}
