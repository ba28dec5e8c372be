/*
 * Opens a chat screen for one conversation and hosts the message list in a fragment. The static
 * start method packs the room id, conversation id and chat type into the intent. initViews reads
 * them back and passes them to a ChatFragment. It then fetches the user whose name equals the room
 * id, so the header can show that user's nickname. Both the header back button and the toolbar
 * home item close the activity.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.fragment.ChatFragment;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

/**
 * Description: 聊天页面
 */
public class ChatActivity extends BaseActivity {

    private HeaderLayoutNew header;

    private String roomId;

    /**
     * The nickname extra is always put as an empty string, so the header title is set only by the
     * later user lookup.
     */
    public static void start(final Context context, final String roomId, final String groupId,
                             final int chatType) {

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_nick_name", "");
        intent.putExtra("im_conversation_Id", groupId);
        intent.putExtra("im_chatType", chatType);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);

        initViews();
    }

    private void initViews() {
        header = (HeaderLayoutNew) findViewById(R.id.chat_header);
        roomId = getIntent().getStringExtra("extra_room_id");
        final String chatName = getIntent().getStringExtra("extra_nick_name");
        // Chat type falls back to 2 when the extra is missing, for example when the activity is
        // launched without going through start.
        int chatType = getIntent().getIntExtra("im_chatType", 2);
        String conversationId = getIntent().getStringExtra("im_conversation_Id");

        Log.d(tag, String.format("initViews# getData roomId:%s chatName:%s chatType:%d conversationId:%s",
                roomId, chatName, chatType, conversationId));

        // replace rather than add, so the container holds only this one chat fragment.
        ChatFragment chatFragment = ChatFragment.newInstance(conversationId, chatType, roomId);
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_fl_root, chatFragment).commit();

        loadUserInfo();
    }


    /**
     * Looks up the user by roomId, so roomId must already be read from the intent. The cached
     * result is applied only when non-null, but onSuccess sets the title without a null check.
     */
    protected void loadUserInfo() {
        ApiRequests.getUserByName(getContext(), roomId, new MyCallback<MZUser>() {
            @Override
            public void onCache(MZUser data) {
                updateTitleIfPresent(data);
            }

            @Override
            public void onSuccess(MZUser data) {
                updateTitle(data);
            }

            public void updateTitle(MZUser user) {
                header.setTitle(user.getNickname());
            }

            public void updateTitleIfPresent(MZUser user) {
                if (user != null) {
                    header.setTitle(user.getNickname());
                }
            }

        });

        // Registered after the request is started; the back button only finishes the activity.
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item finishes the activity, and the super call still runs for every item.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
