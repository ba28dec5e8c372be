package com.obbetix.eim.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obbetix.eim.R;
import com.obbetix.eim.activity.regist.RegisterBaseActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.fragment.CommentMessageFragment;
import com.obbetix.eim.fragment.ConversationNotifyFragment;
import com.obbetix.eim.manager.IMManager;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.view.DotBadgeTextView;
import com.obbetix.eim.view.TabLayoutLineIndicator;
import com.obbetix.mzlibs.config.MessageReadState;

import de.greenrobot.event.EventBus;

/**
 * 主页：发现、动态、消息、我的 四个标签页，各是一个嵌入的 Activity（它们把返回键交给 getParent()）。
 * 未登录时打开短信登录页。
 */
public class MainTabActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * TAB_IDS and TABS are parallel arrays. Button i opens TABS[i], so both must keep the same
     * length and order.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_discovery, R.id.main_tab_feed, R.id.main_tab_message,
            R.id.main_tab_mine};
    private static final Class<?>[] TABS = {DiscoveryActivity.class, FriendCircleActivity.class, MessageTab.class,
            MineActivity.class};

    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not logged in, the activity finishes before the layout is set. No tab is built and
        // nothing is registered on EventBus.
        if (!UserSession.getInstance(this).isLoggedIn()) {
            startActivity(RegisterBaseActivity.createIntent(this, RegisterBaseActivity.RegisterStage.SMS_LOGIN));
            finish();
            return;
        }
        // 登录后的启动工作：即时通讯、房间消息推送、图片服务器地址
        IMManager.getInstance().initIm(this);
        MqttManager.getInstance().connectAsync(this);
        OssUploader.getInstance().loadHostConfig();
        setContentView(R.layout.activity_main_tab);
        content = (FrameLayout) findViewById(R.id.main_tab_content);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
        // Registered after the layout exists, since onEventMainThread looks up the message tab
        // view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // There is no break. Each id is unique, so at most one tab matches.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // The class name is the id, so each tab keeps one embedded activity that is reused when
        // the user switches back.
        View page = getLocalActivityManager().startActivity(TABS[index].getName(), new Intent(this, TABS[index]))
                .getDecorView();
        // Only one tab's decor view is in the container at a time. The previous one is removed
        // before the new one is added.
        content.removeAllViews();
        content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The selected state marks the current tab. Every other tab button is cleared.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /**
     * 消息是否全部已读，未读时在“消息”标签上加红点
     */
    public void onEventMainThread(MessageReadState flags) {
        ((DotBadgeTextView) findViewById(R.id.main_tab_message)).setShowDot(!flags.isAllRead());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * “消息”标签：私信会话与评论通知
     */
    public static class MessageTab extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_message_tab);
            // The order of pages and titles must match. Index 0 is private messages and index 1 is
            // comments.
            final Fragment[] pages = {new ConversationNotifyFragment(), new CommentMessageFragment()};
            final String[] titles = {"私信", "评论"};
            ViewPager pager = (ViewPager) findViewById(R.id.message_pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            });
            TabLayout tabs = (TabLayout) findViewById(R.id.message_tabs);
            // The tab labels come from getPageTitle, so they follow the titles array.
            tabs.setupWithViewPager(pager);
            ((TabLayoutLineIndicator) findViewById(R.id.message_tab_indicator)).bindViewPager(pager, tabs);
        }
    }
}
