/*
 * Shows one kind of the user's favorites (votes, topics, activities or resources) in a
 * StoryListFragment. The boolean intent flags choose the header title and are forwarded, with the
 * user id, to the fragment as arguments. Playback is stopped whenever the screen resumes, and
 * pending API requests tied to this context are cancelled when it is destroyed.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.common.PlaybackActivity;
import com.obbetix.eim.fragment.StoryListFragment;
import com.obbetix.eim.manager.ApiClient;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * 我的收藏 : 收藏的投票／话题／活动／资源
 * <p>
 * Intent Extras:
 * Boolean: vote  收藏的投票
 * Boolean: topic 收藏的话题
 * Boolean: program 收藏的资源
 * Boolean: activity 收藏的活动
 */
public class FavoriteListActivity extends PlaybackActivity {

    private String title;
    private boolean showVotes;
    private boolean showTopics;
    private boolean showActivities;
    private boolean showPrograms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        StoryListFragment fragment = new StoryListFragment();

        // Each flag defaults to false when absent.
        showVotes = getIntent().getBooleanExtra("vote", false);
        showTopics = getIntent().getBooleanExtra("topic", false);
        showPrograms = getIntent().getBooleanExtra("program", false);
        showActivities = getIntent().getBooleanExtra("activity", false);
        initToolbar();

        // The fragment gets all four flags plus "user_id", so it can filter even when more than
        // one flag is set.
        Bundle data = new Bundle();
        data.putString("user_id", getIntent().getStringExtra("user_id"));
        data.putBoolean("vote", showVotes);
        data.putBoolean("topic", showTopics);
        data.putBoolean("activity", showActivities);
        data.putBoolean("program", showPrograms);

        fragment.setArguments(data);


        getSupportFragmentManager().beginTransaction()
                .replace(R.id.favorite_list_fragment_container, fragment)
                .commit();
    }

    private void initToolbar() {
        HeaderLayoutNew toolbar = (HeaderLayoutNew) findViewById(R.id.favorite_toolbar);
        // The first true flag wins, in the order vote, topic, activity, program. With no flag set,
        // the title stays null.
        if (showVotes) {
            title = "收藏的投票";
        } else if (showTopics) {
            title = "收藏的话题";
        } else if (showActivities) {
            title = "收藏的活动";
        } else if (showPrograms) {
            title = "收藏的资源";
        }

        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteListActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // stopPlayback is called before super.onResume.
        stopPlayback();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tied to this context before the activity goes away.
        ApiClient.getInstance().cancel(getContext());
        super.onDestroy();
    }

}
