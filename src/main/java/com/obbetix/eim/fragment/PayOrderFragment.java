/*
 * Lets the user pay for a coin product with Alipay or WeChat Pay. A product arrives as JSON
 * through loadProduct and is shown with the account, coin count and price; touching a payment row
 * selects it. The confirm button disables itself and asks the server to create a payment. It then
 * either runs the Alipay task on a worker thread, whose result code returns to a main-thread
 * Handler, or sends a WeChat pay request. The Handler, a failed order request, onResume or a
 * Boolean posted on the default EventBus re-enables the button.
 */
package com.obbetix.eim.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZPayment;
import com.obbetix.eim.bean.MZProduct;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.mzlibs.base.BaseFragment;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class PayOrderFragment extends BaseFragment implements View.OnTouchListener {
    private LinearLayout wxWay, aliWay;
    private TextView coinText, moneyText, accountText;
    private View confirmButton;
    /**
     * Starts true to match setupPayWays, which shows Alipay as selected.
     */
    private boolean useAliPay = true;
    private MZProduct product;

    private IWXAPI wxApi;
    private Handler handler;
    /**
     * Coin count of the latest WeChat order, set once the server creates that payment; it is -1
     * before any.
     */
    private int pendingCoin = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_order, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
        // initViews must come before setupPayWays and bindClicks, which use the row views it
        // finds. bindClicks also assigns confirmButton, which the handler and onResume later use.
        initViews();
        setupPayWays();
        bindClicks();

        // Bound to the main looper because the Alipay result is produced on a worker thread, while
        // this code touches views and shows toasts.
        this.handler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any result re-enables confirm, so a failed or cancelled payment can be retried;
                // only 9000 also returns the pager to its first page.
                confirmButton.setEnabled(true);

                String result = "";
                // 根据返回码 提示结果
                switch (msg.what) {
                    case 9000:
                        result = "订单支付成功";
                        backToFirstPage();
                        break;
                    case 4000:
                        result = "订单支付失败";
                        break;
                    case 6001:
                        result = "已取消";
                        break;
                    case 6002:
                        result = "网络连接出错";
                        break;
                }
                // 提示结果
                Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // confirmButton was assigned in onActivityCreated, which runs before onResume. This also
        // re-enables the button when the fragment comes back into view, such as after returning
        // from another app.
        confirmButton.setEnabled(true);
    }

    public void loadProduct(String data) {
        // Null or empty data is ignored and any earlier product is kept. The views must already
        // exist, because showProductInfo writes into them.
        if (!StringUtil.isEmpty(data)) {
            product = JSON.parseObject(data, MZProduct.class);
            showProductInfo();
        }
    }

    private void initViews() {
        wxWay = findView(R.id.pay_ways_wx);
        aliWay = findView(R.id.pay_ways_ali);
        coinText = findView(R.id.pay_order_tv);
        moneyText = findView(R.id.pay_order_money);
        accountText = findView(R.id.pay_order_recharge_account);

        HeaderLayoutNew headerLayoutNew = findView(R.id.pay_order_header);
        if (headerLayoutNew != null) {
            headerLayoutNew.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
                @Override
                public void onClick(View view) {
                    backToFirstPage();
                }
            });
        }
    }

    private void showProductInfo() {
        UserSession session = UserSession.getInstance(getContext());
        MZUserBase userBaseInfo = session.toUserBase();

        accountText.setText(String.format("%s", userBaseInfo.getAccountid()));
        coinText.setText(String.format("%d金币", product.getCount()));

        // The total is count times price, so 60 coins at 0.1 format as 6.00元. The span stops one
        // character before the end, so only the number is coloured and not the unit.
        String money = String.format("%.2f元", product.getCount() * product.getPrice());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(money);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#e67f3d")), 0, money.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        moneyText.setText(spannableStringBuilder);
    }

    private void bindClicks() {
        // Each row and its select icon both get the touch listener, so a touch on either changes
        // the selection.
        aliWay.setOnTouchListener(this);
        wxWay.setOnTouchListener(this);
        findSelectIcon(aliWay).setOnTouchListener(this);
        findSelectIcon(wxWay).setOnTouchListener(this);

        confirmButton = findView(R.id.pay_order_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing to pay before a product is picked.
                    if (product == null) {
                        return;
                    }
                    // Disabled right away so repeated taps cannot create several orders; it is
                    // enabled again by a payment result, a failed order request, onResume or a
                    // Boolean event.
                    v.setEnabled(false);
                    if (useAliPay) {
                        payByAli(product);
                    } else {
                        payByWx(product);
                    }
                }
            });
        }
    }

    private void setupPayWays() {
        setPayWay(aliWay, R.drawable.img_zfb, getString(R.string.pay_ways_ali), getString(R.string.pay_ways_ali_message), true);
        setPayWay(wxWay, R.drawable.img_wxzf, getString(R.string.pay_ways_wx), getString(R.string.pay_ways_wx_message), false);
    }

    private void setPayWay(LinearLayout way, int iconResId, String name, String message, boolean isSelected) {
        ImageView image = (ImageView) way.findViewById(R.id.pay_way_image);
        TextView nameText = (TextView) way.findViewById(R.id.pay_way_name);
        TextView messageText = (TextView) way.findViewById(R.id.pay_way_message);
        image.setImageResource(iconResId);
        nameText.setText(name);
        messageText.setText(message);

        ImageView selectIcon = findSelectIcon(way);
        selectIcon.setSelected(isSelected);
    }

    private ImageView findSelectIcon(View way) {
        return (ImageView) way.findViewById(R.id.pay_way_select);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updatePaySelection(v, true);
                break;
            case MotionEvent.ACTION_UP:
                updatePaySelection(v, false);
                break;
        }
        return true;
    }

    // press selects the touched way, release clears the other way
    private void updatePaySelection(View v, boolean selected) {
        // A touch counts as Alipay when it is on the Alipay row or its icon. For the icon,
        // findSelectIcon returns the view itself, so comparing icons finds the match. useAliPay
        // changes only on press, never on release.
        if (v == aliWay || findSelectIcon(v) == findSelectIcon(aliWay)) {
            if (selected) {
                setWaySelected(true, true);
                useAliPay = true;
            } else {
                setWaySelected(false, false);
            }
        } else {
            if (selected) {
                setWaySelected(false, true);
                useAliPay = false;
            } else {
                setWaySelected(true, false);
            }
        }
    }

    private void setWaySelected(boolean ali, boolean selected) {
        if (ali) {
            findSelectIcon(aliWay).setSelected(selected);
        } else {
            findSelectIcon(wxWay).setSelected(selected);
        }
    }

    private void payByAli(final MZProduct product) {
        Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
        // The product number is sent as the order id with channel "ali"; the data field of the
        // reply is what PayTask receives.
        String orderId = product.getNo();
        ApiRequests.createPayment(getContext(), orderId, "ali",
                product.getDesc(), new MyCallback<MZPayment>() {
                    @Override
                    public void onSuccess(MZPayment payment) {
                        onPaymentCreated(payment);
                    }

                    public void onPaymentCreated(MZPayment payment) {
                        final String payData = payment.getData();

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the Alipay flow returns, hence the
                                // separate thread; its result string is then matched by substring.
                                PayTask payTask = new PayTask(getActivity());
                                String result = payTask.pay(payData, true);
                                Log.d(tag, result);

                                // 处理前端返回结果
                                if (!StringUtil.isEmpty(result)) {
                                    // Success needs both status 9000 and success="true"; a 9000
                                    // without it falls through to the other checks. A result
                                    // matching none of them sends no message, so confirm stays
                                    // disabled until onResume or a Boolean event.
                                    if (result.contains("resultStatus={9000}") && result.contains("success=\"true\"")) {
                                        handler.sendEmptyMessage(9000);
                                    } else if (result.contains("resultStatus={6001}")) {
                                        handler.sendEmptyMessage(6001);
                                    } else if (result.contains("resultStatus={6002}")) {
                                        handler.sendEmptyMessage(6002);
                                    } else if (result.contains("resultStatus={4000}")) {
                                        handler.sendEmptyMessage(4000);
                                    }
                                }
                            }
                        };

                        Thread thread = new Thread(payRunnable);
                        thread.start();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // No order was created and the handler will get no result, so confirm is
                        // re-enabled here.
                        confirmButton.setEnabled(true);
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void payByWx(final MZProduct product) {
        if (product != null) {
            Toast.makeText(getContext(), "获取订单中...", Toast.LENGTH_SHORT).show();
            String orderId = product.getNo();
            ApiRequests.createPayment(getContext(), orderId, "weixin",
                    product.getDesc(), new MyCallback<MZPayment>() {
                        @Override
                        public void onSuccess(MZPayment payment) {
                            onPaymentCreated(payment);
                        }

                        public void onPaymentCreated(MZPayment payment) {
                            // Recorded only after the server has created the WeChat order.
                            pendingCoin = product.getCount();

                            PayReq request = new PayReq();
                            request.appId = payment.getAppid();
                            request.partnerId = payment.getPartnerid();
                            request.prepayId = payment.getPrepayid();
                            request.nonceStr = payment.getNoncestr();
                            request.timeStamp = payment.getTimestamp();
                            // Fixed package value that the WeChat Pay SDK expects; the other
                            // fields are copied from the server reply.
                            request.packageValue = "Sign=WXPay";
                            request.sign = payment.getSign();
                            // sendReq hands over to WeChat, and no callback here receives the
                            // outcome, so confirm is re-enabled by onResume or a Boolean event.
                            wxApi.sendReq(request);
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            confirmButton.setEnabled(true);
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Assumes the host is WXPayEntryActivity, or the cast throws; it shows page 0 of that
     * activity's pager.
     */
    private void backToFirstPage() {
        ((WXPayEntryActivity) getActivity()).getViewPager().setCurrentItem(0);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Boolean freshPayButton) {
        // Any Boolean posted on the default bus sets the confirm button's enabled state directly.
        confirmButton.setEnabled(freshPayButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
