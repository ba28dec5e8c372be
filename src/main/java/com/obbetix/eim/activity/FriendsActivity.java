/*
 * Shows a list of users parsed from a JSON intent extra and sorts them by the sort letter of each
 * nickname, so each letter's users sit next to each other. Tapping a row opens that user's
 * profile. The friends field holds the sorted list that is handed to the adapter and indexed by
 * the click handler.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.R;
import com.obbetix.eim.adapter.InviteFriendsAdapter;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.mzlibs.util.StringUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * TA的粉丝：按昵称首字母分组的用户列表（extra "hisFans"：MZUserBaseInfo 列表的 JSON），点击打开用户主页。
 */
public class FriendsActivity extends BaseActivity {

    private HeaderLayoutNew header;
    private ListView friendList;
    private List<FriendItem> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        header = (HeaderLayoutNew) findViewById(R.id.friends_header);
        friendList = (ListView) findViewById(R.id.friends_list);
        header.setTitle("TA的粉丝");
        header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fastjson builds FriendItem objects rather than plain MZUserBaseInfo, so getSortLetters
        // is available on each parsed user.
        friends = JSON.parseArray(getIntent().getStringExtra("hisFans"), FriendItem.class);
        // 同一首字母的行相邻，分组标题只显示在每组第一行
        Collections.sort(friends, new Comparator<FriendItem>() {
            @Override
            public int compare(FriendItem a, FriendItem b) {
                // '#' has a lower char code than 'A', so the "#" group comes first.
                // Collections.sort is stable, so users with the same letter keep their JSON order.
                return a.getSortLetters().compareTo(b.getSortLetters());
            }
        });
        friendList.setAdapter(new InviteFriendsAdapter(this, friends, false));
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same friends list that was given to the adapter.
                OtherUserInfoActivity.start(getContext(), friends.get(position).getId());
            }
        });
    }

    /**
     * 列表中的一个用户，分组字母取昵称首字母（A-Z），其他为 "#"
     */
    public static class FriendItem extends MZUserBaseInfo {

        public String getSortLetters() {
            String nickname = getNickname();
            // A null or empty nickname maps to '#'. Otherwise the first char is upper-cased, so
            // "bob" gives "B", while "9x" gives '9', which is outside A-Z and so ends as "#".
            char first = StringUtil.isEmpty(nickname) ? '#' : Character.toUpperCase(nickname.charAt(0));
            return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        }
    }
}
