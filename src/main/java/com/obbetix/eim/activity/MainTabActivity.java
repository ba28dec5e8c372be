package com.obbetix.eim.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.regist.RegisterBaseActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.mzlibs.config.FeatureFlags;

import de.greenrobot.event.EventBus;

/**
 * 主页：发现、动态、消息、我的 四个标签。未登录时打开短信登录页。
 */
public class MainTabActivity extends TabActivity {

    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserSession.getInstance(this).isLoggedIn()) {
            startActivity(RegisterBaseActivity.createIntent(this, RegisterBaseActivity.RegisterStage.SMS_LOGIN));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_tab);
        tabHost = getTabHost();
        addTab("发现", DiscoveryActivity.class);
        addTab("动态", FriendCircleActivity.class);
        addTab("我的", MineActivity.class);
        EventBus.getDefault().register(this);
    }

    private void addTab(String title, Class<?> activityClass) {
        tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title).setContent(new Intent(this, activityClass)));
    }

    /**
     * 消息是否全部已读，未读时在“消息”标签上加红点
     */
    public void onEventMainThread(FeatureFlags flags) {
        TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
        title.setText(flags.isAllRead() ? "消息" : "消息 •");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
