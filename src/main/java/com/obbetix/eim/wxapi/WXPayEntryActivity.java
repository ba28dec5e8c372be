/*
 * Hosts the recharge pager and also receives payment results through the WeChat SDK. onCreate and
 * onNewIntent each pass the current intent to handleIntent, so the SDK can hand a payment response
 * to onResp. onResp shows a toast with the outcome, goes back to the coin page on success, and
 * posts Boolean.TRUE on the default EventBus. Other code can pass a chosen product to the order
 * page through getAdapter().setProductJson and switch pages through getViewPager.
 */
package com.obbetix.eim.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.fragment.MineCoinFragment;
import com.obbetix.eim.fragment.PayOrderFragment;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import util.log.Logger;

/**
 * 充值：第 0 页金币余额和充值产品（MineCoinFragment），第 1 页支付订单（PayOrderFragment）。
 * 也是微信支付的结果回调页。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private ViewPager viewPager;
    private PayPagerAdapter adapter;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);
        viewPager = (ViewPager) findViewById(R.id.wx_pay_view_pager);
        // The adapter creates both fragments once, when it is constructed, so getItem always
        // returns the same two instances.
        adapter = new PayPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The launching intent is handled too, so a payment result that starts this activity still
        // reaches onResp.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. The new intent goes to the SDK as one that arrived
        // while the activity was already running.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 微信支付结果
     */
    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("onResp# errCode:%d", resp.errCode);
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "订单支付成功";
                // On success the pager goes back to page 0, the coin balance. On cancel or failure
                // it stays on the current page.
                viewPager.setCurrentItem(0);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "已取消";
                break;
            default:
                result = "订单支付失败";
                break;
        }
        // The toast and the EventBus post below run for every result code: success, cancel or
        // failure.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // 支付按钮重新可用
        EventBus.getDefault().post(Boolean.TRUE);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PayPagerAdapter getAdapter() {
        return adapter;
    }

    public class PayPagerAdapter extends FragmentPagerAdapter {
        /**
         * Held as fields, so setProductJson reaches the same order fragment instance that getItem
         * returns for page 1.
         */
        private MineCoinFragment coinFragment = new MineCoinFragment();
        private PayOrderFragment orderFragment = new PayOrderFragment();

        public PayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A fixed count of two pages. getItem returns the order fragment for every position
            // other than 0.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? coinFragment : orderFragment;
        }

        /**
         * 把选中的产品（JSON）交给支付订单页
         */
        public void setProductJson(String json) {
            orderFragment.loadProduct(json);
        }
    }
}
