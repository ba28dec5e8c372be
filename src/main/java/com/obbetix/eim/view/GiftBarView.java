/*
 * A horizontal gift strip with a coin balance label and a send button, inflated into this
 * LinearLayout. loadCoins tells the gift list to load and writes the user's balance into the
 * label. A send click finds the first gift whose UI flag is set and compares the balance in the
 * label against its price. If the balance is too low it shows a dialog that can open
 * WXPayEntryActivity; otherwise it sends one unit of the gift to the stored room. setRoomId must
 * run before a send for the request to carry a room id.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZCoin;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.view.dialog.GenericDialog;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.mzlibs.util.ToastUtil;

public class GiftBarView extends LinearLayout implements View.OnClickListener {

  private GiftRecyclerView giftView;
  private String roomId;
  private TextView coinText;

  public GiftBarView(Context context) {
    this(context, null);
  }

  public GiftBarView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GiftBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initViews();
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  /**
   * Starts two independent requests; only a successful balance response changes the label, and
   * failures go to the base callback.
   */
  public void loadCoins() {

    if (giftView != null)
      giftView.loadGifts();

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
        // The first load shows getCoin, while after a send the label shows getCurCoin from the
        // send response.
        coinText.setText(String.valueOf(coin.getCoin()));
      }
    });
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.widget_gift_horizontal_layout, this);
    giftView = (GiftRecyclerView) findViewById(R.id.horizontal_gift_view);
    coinText = (TextView) findViewById(R.id.tv_coin_cnt);
    // Only the send button is wired to this listener, which is why onClick handles a single id.
    findViewById(R.id.tv_send_gift).setOnClickListener(this);
  }

  public void setOnItemClickedListener(GiftRecyclerView.OnGiftClickListener listener) {

    if (giftView != null)
      giftView.setOnItemClickListener(listener);
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.tv_send_gift:

        // only the first selected gift is handled
        for (MZGift gift : giftView.getGifts()) {

          if (gift.isUiFlag()) {

            // The balance is parsed back from the label text, so Integer.valueOf throws if the
            // label is still empty or not numeric. A balance equal to the price also takes the
            // dialog branch, e.g. 50 coins against a price of 50.
            if (Integer.valueOf(coinText.getText().toString()) <= Integer.valueOf(gift.getPrice())) {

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

              // The count is passed as the string "1", so each click sends a single gift.
              ApiRequests.sendGift(getContext(), roomId, gift.getId(), "1", new MyCallback<MZCoin>() {

                @Override
                public void onSuccess(MZCoin obj) {
                  showCoin(obj);
                }

                public void showCoin(MZCoin coin) {
                  // The MZCoin is also posted on the default EventBus so subscribers elsewhere can
                  // react to the new balance.
                  coinText.setText(String.valueOf(coin.getCurCoin()));
                  de.greenrobot.event.EventBus.getDefault().post(coin);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                  ToastUtil.show(GiftBarView.this.getContext(), "赠送失败 " + errMsg);
                }
              });
            }
            // Ends the loop after the first flagged gift, so a click sends at most one request;
            // with no flagged gift, nothing happens.
            break;
          }
        }
        break;
    }
  }
}
