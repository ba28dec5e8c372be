/*
 * Builds three screens straight from intents and checks each against the server's data. The
 * managed-rooms picker returns what stays selected, a news list shows rooms with their newest
 * story and opens a room, and a user page follows a user and opens the fans list. Every test logs
 * in first with Screens.loggedIn, so the screens load as that user.
 */
package com.obbetix.eim.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.FriendsActivity;
import com.obbetix.eim.activity.MyManageRoomsActivity;
import com.obbetix.eim.activity.NewsListActivity;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The screens that nothing in the app starts, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest
{
	@Test
	public void hostPicksManagedRooms() throws Exception
	{
		Activity main = Screens.loggedIn("13800000001");
		// r4 is passed in as already selected, and the second row shows it checked.
		Intent intent = MyManageRoomsActivity.createIntent(main, new ArrayList<>(Arrays.asList("r4")));
		final MyManageRoomsActivity pick = Robolectric.buildActivity(MyManageRoomsActivity.class, intent).setup().get();
		final RecyclerView rooms = (RecyclerView) pick.findViewById(R.id.rv_rooms);
		// u1 owns r1 and r4 and manages r5
		Screens.waitFor(() -> rooms.getChildCount() == 3);
		// The first row shows r1's name and description.
		assertEquals("木知直播间\n每晚八点，和你聊音乐和生活\n", Screens.texts(rooms.getChildAt(0)));
		assertTrue(((CheckBox) rooms.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		// all rooms, then a tap on r1 and one on r4 drop them again
		Screens.click(pick, R.id.btn_select_all);
		Screens.waitFor(() -> true);
		// After select all, the button's label turns into the deselect label.
		assertEquals("取消全选", ((TextView) pick.findViewById(R.id.btn_select_all)).getText().toString());
		rooms.getChildAt(0).performClick();
		Screens.waitFor(() -> true);
		rooms.getChildAt(1).performClick();
		Screens.waitFor(() -> true);
		Screens.click(pick, R.id.btn_delete);
		// The result extra is a JSON array string of the ids still selected, and only r5 is left.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("[\"r5\"]", shadowOf(pick).getResultIntent().getStringExtra("extra_selected_ids"));
	}

	@Test
	public void roomsWithTheirLatestNews() throws Exception
	{
		Activity main = Screens.loggedIn("13800000004");
		// The screen loads its rows from show_more_url and shows category_name as its title.
		Intent intent = new Intent(main, NewsListActivity.class).putExtra("show_more_url", "/localLiveRooms")
				.putExtra("category_name", "本地直播");
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		final RecyclerView list = (RecyclerView) news.findViewById(R.id.news_list_recyclerView);
		Screens.waitFor(() -> list.getChildCount() > 1);
		String shown = Screens.texts(news.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("本地直播\n"));
		// r1's newest story is the topic s1
		assertTrue(shown, shown.contains("木知直播间\n") && shown.contains("今晚聊聊你最喜欢的歌"));
		// The first row is r1, and tapping it records a RoomActivity intent carrying r1 as its
		// room id.
		list.getChildAt(0).performClick();
		Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("r1", room.getStringExtra("extra_room_id"));
	}

	@Test
	public void olderUserPageFollowsAndOpensTheFans() throws Exception
	{
		Activity main = Screens.loggedIn("13800000005");
		// The page's user is u3, viewed by the user logged in with this number, who then follows
		// u3.
		Intent intent = new Intent(main, UserInfoActivity.class).putExtra("userId", "u3");
		final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		Screens.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).contains("音乐现场"));
		String shown = Screens.texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("音乐人小雨\n"));
		assertTrue(shown, shown.contains("唱自己写的歌\n"));
		final View follow = page.findViewById(R.id.tv_follow);
		follow.performClick();
		// The follow button shows it is selected once the follow has gone through.
		Screens.waitFor(() -> follow.isSelected());
		// opened again, the page knows from the server that u5 follows u3
		final UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		Screens.waitFor(() -> again.findViewById(R.id.tv_follow).isSelected());
		// The followers entry on the first page opens FriendsActivity, which lists the viewer
		// among u3's fans.
		Screens.click(page, R.id.ll_followers);
		Activity fans = Screens.follow(page);
		assertTrue(fans instanceof FriendsActivity);
		assertTrue(Screens.texts(fans.getWindow().getDecorView()).contains("听众小李"));
	}
}
