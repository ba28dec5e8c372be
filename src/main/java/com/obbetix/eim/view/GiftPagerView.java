/*
 * A paged gift grid with a balance label and a send button. The constructor inflates the layout,
 * connects the pager to a circle indicator, and then requests both the gift list and the balance.
 * Gifts are split into pages of six, each a three-column GiftRecyclerView. Pages are held in one
 * list shared with the pager adapter, so rebuilding that list and notifying the adapter refreshes
 * the pager. Page taps come back to this view, which clears the selection on the other pages,
 * records the gift and forwards the tap. The send button checks the balance against the selected
 * gift's price, then shows a top-up dialog or sends the gift.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZCoin;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.dialog.GenericDialog;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerView extends RelativeLayout implements View.OnClickListener, GiftRecyclerView.OnGiftClickListener {

  /**
   * This same list instance is handed to the adapter, so it must be changed in place and never
   * replaced.
   */
  private List<GiftRecyclerView> pages;
  private GiftPagerAdapter adapter;
  private GiftRecyclerView.OnGiftClickListener itemClickListener;
  /**
   * The gift from the most recent page tap; it stays null until a gift is tapped, and a send needs
   * it.
   */
  private MZGift selectedGift;
  private String roomId;
  private TextView coinText;

  public GiftPagerView(Context context) {
    this(context, null);
  }

  public GiftPagerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GiftPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
    // Must follow initViews, because the callbacks use pages, adapter and coinText.
    loadData();
  }

  private void loadData() {

    //加载礼物列表
    ApiRequests.getGifts(getContext(), new MyCallback<MZDataWrapper<MZGift>>() {

      @Override
      public void onSuccess(MZDataWrapper<MZGift> obj) {

        showGifts(obj);
      }

      public void showGifts(MZDataWrapper<MZGift> gifts) {

        // Clearing first stops a repeated load from adding duplicate pages.
        pages.clear();

        // Steps in chunks of six. For example, 14 gifts give the ranges [0,6), [6,12) and [12,14):
        // three pages, with two gifts on the last. An empty list gives no pages.
        for (int i = 0; i < gifts.getData().size(); i += 6) {
          GiftRecyclerView recyclerView = new GiftRecyclerView(GiftPagerView.this.getContext());
          recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false));
          recyclerView.addItemDecoration(new ItemDividerDecoration(GiftPagerView.this.getContext()));
          int end = i + 6 < gifts.getData().size() ? i + 6 : gifts.getData().size();
          recyclerView.setGifts(gifts.getData().subList(i, end));
          pages.add(recyclerView);
          recyclerView.setOnItemClickListener(GiftPagerView.this);
        }

        // Makes the pager read getCount again from the rebuilt list.
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(int errCode, String errMsg) {
        super.onFailure(errCode, errMsg);
      }
    });

    //加载余额
    ApiRequests.getUserCoin(getContext(), new MyCallback<MZCoin>() {
      @Override
      public void onSuccess(MZCoin obj) {
        showCoin(obj);
      }

      @Override
      public void onFailure(int errCode, String errMsg) {
        super.onFailure(errCode, errMsg);
      }

      public void showCoin(MZCoin coin) {
        coinText.setText(String.valueOf(coin.getCoin()));
      }
    });
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.widget_gift_vp_layout, this);
    ViewPager vp = (ViewPager) findViewById(R.id.vp_content);
    pages = new ArrayList<>();
    adapter = new GiftPagerAdapter(pages);
    vp.setAdapter(adapter);
    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.ciem_indicator);
    indicator.setViewPager(vp);
    indicator.setSnap(true);
    findViewById(R.id.tv_send_gift).setOnClickListener(this);

    coinText = (TextView) findViewById(R.id.tv_coin_cnt);
  }

  public void setOnItemClickedListener(GiftRecyclerView.OnGiftClickListener listener) {
    itemClickListener = listener;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_send_gift:

        // Does nothing until the balance label has text and a gift has been tapped. A balance
        // equal to the price still shows the top-up dialog, e.g. 30 coins against a price of 30.
        if (!StringUtil.isEmpty(coinText.getText().toString()) && selectedGift != null)
          if (Integer.valueOf(coinText.getText().toString()) <= Integer.valueOf(selectedGift.getPrice())) {

            GenericDialog dialog = new GenericDialog(getContext());
            dialog.configure("金币紧张", 0, "你的金币不足",
                "下次再说", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                  }
                }, "立刻购买", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    getContext().startActivity(new Intent(getContext(), WXPayEntryActivity.class));
                  }
                });
            dialog.show();
          } else {

            // The selected gift must also carry its UI flag for the request to be sent.
            if (selectedGift != null && selectedGift.isUiFlag())
              ApiRequests.sendGift(getContext(), roomId, selectedGift.getId(), "1", new MyCallback<MZCoin>() {

                @Override
                public void onSuccess(MZCoin obj) {
                  showCoin(obj);
                }

                public void showCoin(MZCoin coin) {
                  coinText.setText(String.valueOf(coin.getCurCoin()));
                  // Reports success to the outer listener with this view and a null gift; through
                  // GiftDialogBuilder this reaches the client listener and closes the sheet when
                  // dismissOnClick is set.
                  itemClickListener.onClick(GiftPagerView.this, null);

                  ToastUtil.show(GiftPagerView.this.getContext(), "赠送成功");
                  de.greenrobot.event.EventBus.getDefault().post(coin);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                  ToastUtil.show(GiftPagerView.this.getContext(), "赠送失败 " + errMsg);
                }
              });
          }

    }
  }

  /**
   * The view is the page that was tapped; every other page clears its selection and redraws, so
   * only one gift is highlighted across all pages.
   */
  @Override
  public void onClick(View view, MZGift gift) {
    for (GiftRecyclerView rv : pages) {
      if (!rv.equals(view)) {
        rv.clearSelection();
        rv.getAdapter().notifyDataSetChanged();
      }
    }
    selectedGift = gift;

    if (itemClickListener != null)
      itemClickListener.onClick(view, gift);
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  /**
   * Each page view is created once in showGifts and reused. instantiateItem attaches it and
   * returns the view itself as the key, which is why isViewFromObject compares identity;
   * destroyItem only detaches it and keeps it in the list.
   */
  private class GiftPagerAdapter extends PagerAdapter {

    private List<GiftRecyclerView> pages;

    public GiftPagerAdapter(List<GiftRecyclerView> pages) {
      this.pages = pages;
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(pages.get(position));
      return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(pages.get(position));
    }
  }
}
