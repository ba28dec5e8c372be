/*
 * Tests of the message tab. Its first fragment lists private conversations and its second lists
 * comment notices. User u2 creates one of each through the relay and the API, using ChatTest's
 * helpers. The test then checks the unread counts in the rows and the dot on the tab, opens each
 * item and checks that the server marks it read, and deletes both from their rows. dot and field
 * read private members by reflection, because the tab's badge and the API client expose no getters
 * for them.
 */
package com.obbetix.eim.im;

import static com.obbetix.eim.im.ChatTest.attr;
import static com.obbetix.eim.im.ChatTest.send;
import static com.obbetix.eim.im.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.StoryCommentReplyActivity;
import com.obbetix.eim.manager.ApiClient;
import com.obbetix.eim.view.DotBadgeTextView;
import com.obbetix.server.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The 消息 tab, private conversations and comment notices, and the unread dot on the tab. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest
{
	@After
	public void tearDown() throws Exception
	{
		Screens.endProcess();
	}

	@Test
	public void conversationsAndCommentNoticesShowUnreadAreMarkedReadWhenOpenedAndDeleted() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		send("u2", "C2C", "mzuser4", text("在吗"), attr("u2"));
		Screens.call("u2", "POST", "/api/resourceComments", "{\"resource\":\"s7\",\"comment\":\"晚霞真好看\"}".getBytes(StandardCharsets.UTF_8));
		FragmentActivity tab = (FragmentActivity) Screens.tab(main, R.id.main_tab_message);
		View chats = tab.getSupportFragmentManager().getFragments().get(0).getView();
		View comments = tab.getSupportFragmentManager().getFragments().get(1).getView();
		// Both lists must show their item before the unread counts are checked.
		Screens.waitFor(() -> Screens.texts(chats).contains("电台主播阿杰\n在吗\n") && Screens.texts(comments).contains("电台主播阿杰\n晚霞真好看\n"));
		// An unread row ends with its count as the last text, here 1.
		assertTrue(Screens.texts(chats).endsWith("\n1\n"));
		assertTrue(Screens.texts(comments).endsWith("\n1\n"));
		assertTrue(dot(main));

		// 打开会话
		row(chats).getSurfaceView().performClick();
		Activity chat = Screens.follow(tab);
		Screens.waitFor(() -> Screens.texts(chat.getWindow().getDecorView()).contains("电台主播阿杰\n在吗"));
		chat.finish();
		Screens.returnTo(main);
		Screens.waitFor(() -> Screens.texts(chats).contains("在吗") && !Screens.texts(chats).endsWith("\n1\n"));

		// 打开评论通知：评论详情，标为已读（先等回到前台时重新载入的列表到达）
		final OkHttpClient http = (OkHttpClient) field(ApiClient.class, "client").get(ApiClient.getInstance());
		Screens.waitFor(() -> http.dispatcher().runningCallsCount() == 0);
		Screens.waitFor(() -> true);
		row(comments).getSurfaceView().performClick();
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(Screens.follow(tab) instanceof StoryCommentReplyActivity);
		// The server keeps the comment notice in its messages store. Opening the notice must set
		// read on it.
		Screens.waitFor(() -> Server.store().messages.values().iterator().next().getBooleanValue("read"));
		Screens.waitFor(() -> !Screens.texts(comments).endsWith("\n1\n"));
		// Once both items are read, the tab shows no dot.
		assertFalse(dot(main));

		// Each list's first row has its own delete button. Deleting the notice empties the
		// server's store.
		row(chats).findViewById(R.id.message_item_contact_delete).performClick();
		row(comments).findViewById(R.id.comment_message_item_delete).performClick();
		Screens.waitFor(() -> Server.store().messages.isEmpty());
		assertEquals("", Screens.texts(chats) + Screens.texts(comments));
		// Deleting the conversation must also remove it on the relay: a fresh relay login for u4
		// must list no conversations.
		Screens.waitFor(() -> JSON.parseObject(Screens.call("u4", "POST", "/im/login", "{}".getBytes(StandardCharsets.UTF_8))).getJSONArray("conversations").isEmpty());
	}

	@Test
	public void deletingTheLastUnreadCommentNoticeClearsTheDot() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		Screens.call("u2", "POST", "/api/resourceComments", "{\"resource\":\"s7\",\"comment\":\"晚霞真好看\"}".getBytes(StandardCharsets.UTF_8));
		FragmentActivity tab = (FragmentActivity) Screens.tab(main, R.id.main_tab_message);
		View comments = tab.getSupportFragmentManager().getFragments().get(1).getView();
		Screens.waitFor(() -> Screens.texts(comments).contains("晚霞真好看"));
		assertTrue(dot(main));
		row(comments).findViewById(R.id.comment_message_item_delete).performClick();
		Screens.waitFor(() -> Server.store().messages.isEmpty());
		assertFalse(dot(main));
	}

	private static SwipeLayout row(View list)
	{
		// Both lists use the chat_rv_content id. The first child is a SwipeLayout, and its surface
		// view is what opens the item.
		return (SwipeLayout) ((RecyclerView) list.findViewById(R.id.chat_rv_content)).getChildAt(0);
	}

	private static boolean dot(MainTabActivity main) throws Exception
	{
		// Reads the private showDot flag of the tab's badge view, since the dot itself draws no
		// text.
		return field(DotBadgeTextView.class, "showDot").getBoolean(main.findViewById(R.id.main_tab_message));
	}

	private static Field field(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
