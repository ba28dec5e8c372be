/*
 * Builds the discovery screen, a two-tab pager that switches between a room list and a host list,
 * driven by a segmented indicator. initPager wires the adapter to the pager and the indicator,
 * then sets up the toolbar and the QR scan button. The toolbar menu has a search action that opens
 * the search screen. The inner adapter reads the outer tabTitles array, so the tab titles and the
 * page count come from one place.
 */
package com.obbetix.eim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obbetix.eim.R;
import com.obbetix.eim.fragment.HostListFragment;
import com.obbetix.eim.fragment.RoomDiscoveryFragment;
import com.obbetix.eim.view.MZIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间, 用户列表 页面
 */
public class DiscoveryActivity extends BaseActivity {

    /**
     * The length of this array is the page count the adapter reports, so it must stay equal to the
     * number of fragments the adapter creates, currently two. A longer array would make getItem
     * index past the fragment list.
     */
    private final String[] tabTitles = new String[]{"直播间", "主播"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discovery);

        initPager();
    }

    private void initPager() {
        final MZIndicator indicator = (MZIndicator) findViewById(R.id.seg_control);
        final ViewPager pager = (ViewPager) findViewById(R.id.room_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The pager and the indicator are each null-checked. The indicator receives the pager,
        // which may be null if the view is missing from the layout.
        if (pager != null) {
            pager.setAdapter(adapter);
        }
        if (indicator != null) {
            indicator.setViewPager(pager);
            indicator.setTitles(tabTitles);
        }

        initToolbar();

        // The scan button is optional; when it is present, a tap opens the QR scanner.
        ImageView qrImage = (ImageView) findViewById(R.id.qr_scan);
        if (qrImage != null) {
            qrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ScanQRActivity.class));
                }
            });
        }

    }

    private void initToolbar() {

        // The toolbar becomes the support action bar and its title text is hidden, so only the
        // indicator and the menu icons show.
        Toolbar toolbar = (Toolbar) findViewById(R.id.discovery_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Posted to run after the menu has been laid out, because the action view for the search
        // item may not exist yet while onCreateOptionsMenu runs. The long-click listener returns
        // false, so the long press is not consumed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final View menuItem = findViewById(R.id.action_search);
                if (menuItem != null) {
                    menuItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return false;
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Search is handled here and reports true. Every other item goes to the super
            // implementation and its result is returned.
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // delegate back handling to the hosting parent activity
        getParent().onBackPressed();
    }

    /**
     * Both fragments are created once, in the constructor, and getItem returns those same
     * instances by position: 0 is the room list and 1 is the host list.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(new RoomDiscoveryFragment());
            fragments.add(new HostListFragment());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
