/*
 * Hosts a contribution board for one room. The static start puts the room id into the intent, and
 * onCreate places a BoardContributionFragment built with the board type "room" and that id into
 * the container.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.fragment.BoardContributionFragment;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * 直播间贡献榜
 */
public class RoomContributionBoardActivity extends BaseActivity {

    public static void start(Context context, String roomId) {
        Intent intent = new Intent(context, RoomContributionBoardActivity.class);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_contribution_board);
        HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.contribution_board_header);
        header.setTitle("贡献榜");
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment stores its first argument as the board type and sends it as "type", the
        // second as the room ("room").
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contribution_board_fragment,
                        BoardContributionFragment.newInstance("room", getIntent().getStringExtra("extra_room_id")))
                .commit();
    }
}
