/*
 * Robolectric tests drive a live room screen the way a listener does. Each test logs in through
 * the Screens helpers, reaches RoomActivity from the discovery or feed tab, and then checks two
 * things: what the views show, and what the server's store and routes hold afterwards. The fields
 * controller, room and playback carry the room under test and its bound playback service from
 * enter or open to the assertions. Server replies and pushes over MQTT or the IM relay arrive
 * asynchronously, so most checks wait with Screens.waitFor instead of asserting at once. The
 * helpers at the bottom find views by text, climb to the clickable ancestor, and space taps apart
 * so the screens do not drop them.
 */
package com.obbetix.eim.rooms;

import static com.obbetix.eim.rooms.DiscoverTest.discovery;
import static com.obbetix.eim.rooms.DiscoverTest.next;
import static com.obbetix.eim.rooms.DiscoverTest.root;
import static com.obbetix.eim.rooms.DiscoverTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.RoomContributionBoardActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.activity.UnpackActivity;
import com.obbetix.eim.fragment.ChatFragment;
import com.obbetix.eim.fragment.NewsFragment;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.eim.view.RecyclerLoadMore;
import com.obbetix.eim.view.dialog.RedPacketDialog;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.server.RoomRoutes;
import com.obbetix.server.Server;

import io.moquette.broker.config.MemoryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** A live room: watch and listen, news and main topic, like, follow, profile, ranking, gifts, red packets. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest
{
	/**
	 * Set by open and used to rotate, recreate, pause, stop and destroy the room through its
	 * lifecycle.
	 */
	private ActivityController<RoomActivity> controller;
	/**
	 * The activity the controller built; it is read again after recreate, because recreate
	 * replaces the instance.
	 */
	private RoomActivity room;
	/**
	 * Created and bound by open before the room starts, so the room's bind reaches this instance
	 * and the tests can ask it whether it plays.
	 */
	private PlaybackService playback;

	@After
	public void tearDown() throws Exception
	{
		// Runs after every test, passed or failed, so state that Screens set up does not carry
		// into the next test.
		Screens.endProcess();
	}

	@Test
	public void watchListenSwitchLineFullScreenAndLeave() throws Exception
	{
		enter("13800000004", "木知直播间");
		// Entering the room puts u4, the user this phone number logs in as, into r1's member list
		// on the server.
		assertTrue(Screens.call(null, "GET", "/api/r1/members", null).contains("\"u4\""));
		// the first line is audio only: the service plays it and the header stays
		Screens.waitFor(() -> playback.isPlaying());
		assertEquals(View.VISIBLE, room.findViewById(R.id.room_header).getVisibility());

		// The child with id 1 inside the play controls is the line button; its label must name the
		// phone line.
		TextView mobile = (TextView) room.findViewById(R.id.playcontrollayout).findViewById(1);
		assertEquals("手机线路", mobile.getText().toString());
		// Spaces this click more than 200 ms from the previous tap; the screens would drop it
		// otherwise.
		later();
		mobile.performClick();
		// The new line is video, so surfaceUp fires surfaceCreated for the player's surfaces.
		// After that, the service has stopped and the header is gone.
		surfaceUp();
		assertTrue(!playback.isPlaying());
		assertEquals(View.GONE, room.findViewById(R.id.room_header).getVisibility());
		// the video keeps the screen on while it shows, and no longer once the room is left
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());

		later();
		// The more button turns the player to full screen, where the room's bottom bar shows.
		room.findViewById(R.id.iv_more).performClick();
		assertTrue(ClickUtils.isFullScreen(room));
		assertEquals(View.VISIBLE, room.findViewById(R.id.ll_room_bottom).getVisibility());
		// The first back press only leaves full screen; the room finishes on the second one.
		room.onBackPressed();
		assertTrue(!ClickUtils.isFullScreen(room) && !room.isFinishing());
		room.onBackPressed();
		assertTrue(room.isFinishing());
		// The rest of the lifecycle must release the wake lock and tell the server that u4 left.
		controller.pause().stop().destroy();
		assertTrue(!screenOn.isHeld());
		// Leaving reaches the server asynchronously, so the member list is polled until u4 is no
		// longer in it.
		Screens.waitFor(() -> !Screens.call(null, "GET", "/api/r1/members", null).contains("\"u4\""));
		// ... and its chat group: what is said there afterwards no longer comes to the listener
		Screens.call("u2", "POST", "/im/group/join", "{\"group\":\"@TGS#r1\"}".getBytes(StandardCharsets.UTF_8));
		// u2 joins the room's IM group and writes to it; the text is then looked for in u4's poll
		// from offset 0.
		Screens.call("u2", "POST", "/im/send", "{\"type\":\"Group\",\"peer\":\"@TGS#r1\",\"elems\":[{\"type\":\"Text\",\"text\":\"晚安\"}]}"
				.getBytes(StandardCharsets.UTF_8));
		Screens.waitFor(() -> !Screens.call("u4", "POST", "/im/poll", "{\"after\":0}".getBytes(StandardCharsets.UTF_8)).contains("晚安"));
	}

	@Test
	public void newsTabAndMainTopicSetOnTheServer() throws Exception
	{
		enter("13800000004", "木知直播间");
		final View header = room.findViewById(R.id.room_header);
		// Both the header's main topic and the seeded news in the view pager load after the room
		// opens, so each is waited for.
		Screens.waitFor(() -> Screens.texts(header).contains("今晚聊聊你最喜欢的歌"));
		Screens.waitFor(() -> Screens.texts(room.findViewById(R.id.viewpager)).contains("恭喜发财，大吉大利"));

		// The server's main topic of r1 becomes the vote s2, and the open room must show it
		// without being reopened.
		RoomRoutes.setMainTopic("r1", "vote", "s2");
		Screens.waitFor(() -> Screens.texts(header).contains("下期节目你想听什么？"));
		// The header's more button must now open the story screen with the new topic's id s2 as
		// its extra.
		header.findViewById(R.id.iv_more).performClick();
		Intent story = next();
		assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("s2", story.getStringExtra("extra_story_id"));
	}

	@Test
	public void aListenerVotesInTheHeaderAfterAnothersVoteCameByPush() throws Exception
	{
		// Bound before the feed and the room open, as open does on the discovery path.
		playback = playbackService();
		final Activity feed = Screens.tab(Screens.loggedIn("13800000004"), R.id.main_tab_feed);
		final RecyclerView cards = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		// The feed is scrolled 200 px at a time until the card from 音乐现场 is laid out.
		Screens.waitFor(() -> {
			cards.scrollBy(0, 200);
			return Screens.texts(cards).contains("来自 音乐现场");
		});
		tap(feed, "来自 音乐现场");
		// The intent that the tap started is taken with next(), and the room is built from it.
		controller = Robolectric.buildActivity(RoomActivity.class, next()).setup();
		room = controller.get();
		final View header = room.findViewById(R.id.room_header);
		// Each option shows its name followed by its count; 民谣 starts at 3.
		Screens.waitFor(() -> Screens.texts(header).contains("民谣\n3"));
		// another listener's vote comes by push: the counts, not that listener's voted state
		Screens.call("u5", "POST", "/api/r3/votings/s2/votes/", "{\"options\":[{\"id\":\"o2\"}]}".getBytes(StandardCharsets.UTF_8));
		// u5's vote for o2 reaches this open header by push and raises 摇滚 to 2.
		Screens.waitFor(() -> Screens.texts(header).contains("摇滚\n2"));
		final RecyclerView options = (RecyclerView) header.findViewById(R.id.rv_content);
		// this listener's vote is taken and shows with the results
		options.getChildAt(0).findViewById(R.id.iv_select).performClick();
		// The first row's count goes from 3 to 4, and its indicator shows that this listener has
		// voted.
		Screens.waitFor(() -> Screens.texts(header).contains("民谣\n4")
				&& options.getChildAt(0).findViewById(R.id.v_indicator).getVisibility() == View.VISIBLE);
		// After both new votes, the server's total for s2 is 7.
		assertEquals(7, Server.store().stories.get("s2").getIntValue("memberCount"));
	}

	@Test
	public void aFailedNewsRefreshThenLoadMoreShowsNoNewsTwice() throws Exception
	{
		enter("13800000004", "木知直播间");
		Fragment news = null;
		// Keeps the last NewsFragment among the room's fragments. If there is none, news stays
		// null and the next line fails.
		for (Fragment f : room.getSupportFragmentManager().getFragments()) {
			news = f instanceof NewsFragment ? f : news;
		}
		final RecyclerView list = (RecyclerView) news.getView().findViewById(R.id.rv_person_news);
		// The count is taken once the news has loaded more than one item; the list must end with
		// this same count.
		Screens.waitFor(() -> list.getAdapter().getItemCount() > 1);
		int shown = list.getAdapter().getItemCount();
		// pulled down while the server can't find the room: the refresh fails
		JSONObject r1 = Server.store().rooms.remove("r1");
		// r1 is gone from the store here, so the refresh started below fails on the server; r1 is
		// put back right after.
		final SwipeRefreshLayout pull = (SwipeRefreshLayout) news.getView().findViewById(R.id.recent_news_swipe_refresh);
		pull.setRefreshing(true);
		// The refresh listener is a private field of SwipeRefreshLayout, so it is read by
		// reflection and called directly, as a pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		// The spinner stops whether the refresh succeeded or failed; either way the test moves on.
		Screens.waitFor(() -> !pull.isRefreshing());
		Server.store().rooms.put("r1", r1);
		// a tap on the footer at the end of the list loads more
		list.scrollToPosition(shown - 1);
		// The load-more footer exists only once the end of the list is scrolled into view.
		Screens.waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof RecyclerLoadMore);
		final View footer = list.getChildAt(list.getChildCount() - 1);
		// A single ACTION_DOWN at (1, 1) is the tap given to the footer.
		footer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The footer then reports no more data, and no item has been added or lost.
		Screens.waitFor(() -> Screens.texts(footer).contains("没有更多数据"));
		assertEquals(shown, list.getAdapter().getItemCount());
	}

	@Test
	public void likesShowHeartsAndOthersLikesArriveByMqtt() throws Exception
	{
		enter("13800000004", "木知直播间");
		// The count starts before the tap, so every heart that follows is seen.
		final int[] hearts = hearts();
		room.findViewById(R.id.civ_heart).performClick();
		// The tap shows one heart at once, before any server answer.
		assertEquals(1, hearts[0]);
		// the server announces every like to the room, this one included
		Screens.waitFor(() -> hearts[0] == 2);
		// One tap leaves one like in the room's _likes on the server.
		assertEquals(1, Server.store().rooms.get("r1").getIntValue("_likes"));
		// An anonymous like posted through the route reaches the room by MQTT as a third heart.
		Screens.call(null, "POST", "/api/rooms/r1/like", null);
		Screens.waitFor(() -> hearts[0] == 3);
	}

	@Test
	public void roomOpenedWhileTheConnectionIsDownGetsLikesOnceItIsBack() throws Exception
	{
		Activity discovery = discovery("13800000004");
		// The server's broker is a private static field, read by reflection.
		final io.moquette.broker.Server broker = broker();
		// Waits until the app has connected to the broker.
		Screens.waitFor(() -> !broker.listConnectedClients().isEmpty());
		// the MQTT library ends its connect on threads of its own: a drop within it is taken for no drop
		final long connected = System.currentTimeMillis();
		Screens.waitFor(() -> System.currentTimeMillis() - connected > 1000);
		// The first connected client is taken as the app's connection.
		final String client = broker.listConnectedClients().iterator().next().getClientID();
		// the connection drops: the screen keeps answering while the app waits to reconnect
		assertTrue(broker.disconnectClient(client));
		final long dropped = System.currentTimeMillis();
		// The room opens more than 2 s after the drop, and the 8 s bound checks that the wait
		// itself did not overrun.
		Screens.waitFor(() -> System.currentTimeMillis() - dropped > 2000);
		assertTrue(System.currentTimeMillis() - dropped < 8000);
		open(discovery, "木知直播间");
		final int[] hearts = hearts();
		// back again, others' likes arrive in the room
		Screens.waitFor(() -> {
			// A like is posted only while none has arrived, so the loop retries until the
			// resubscribed client receives one, without piling up likes.
			if (hearts[0] == 0) {
				Screens.call(null, "POST", "/api/rooms/r1/like", null);
			}
			return hearts[0] > 0;
		});

		// the push server goes away past the app's first retry, 10 seconds later, and comes back
		final long back = System.currentTimeMillis();
		// The connection stays up for a second before the broker stops.
		Screens.waitFor(() -> System.currentTimeMillis() - back > 1000);
		broker.stopServer();
		final long stopped = System.currentTimeMillis();
		// 13 s of downtime lasts past the retry that the comment above puts at 10 s.
		Screens.waitFor(() -> System.currentTimeMillis() - stopped > 13000);
		// The broker restarts with the same configuration the server used, read from its private
		// static field.
		Field config = Server.class.getDeclaredField("brokerConfig");
		config.setAccessible(true);
		broker.startServer((MemoryConfig) config.get(null));
		// before is the count at restart; a like sent after it must raise the count.
		final int before = hearts[0];
		Screens.waitFor(() -> {
			if (hearts[0] == before) {
				Screens.call(null, "POST", "/api/rooms/r1/like", null);
			}
			return hearts[0] > before;
		});
	}

	@Test
	public void followRoomThenUnfollowInFullScreenAndOnItsProfile() throws Exception
	{
		enter("13800000004", "城市夜话");
		// The follow icon hides once the room is followed.
		final View follow = room.findViewById(R.id.iv_room_follow);
		follow.performClick();
		Screens.waitFor(() -> follow.getVisibility() == View.GONE);
		// On the server, u4's followed rooms now hold r2, the room entered here.
		assertTrue(Screens.call(null, "GET", "/api/u4/followRooms", null).contains("\"r2\""));
		fullScreen();
		later();
		// In full screen, tv_like toggles the follow; while the room is followed, a tap unfollows
		// it and the toast confirms.
		room.findViewById(R.id.tv_like).performClick();
		Screens.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!Screens.call(null, "GET", "/api/u4/followRooms", null).contains("\"r2\""));

		// followed again, then dropped on the room's profile: back in the room the follow icon returns
		later();
		room.findViewById(R.id.tv_like).performClick();
		Screens.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Back leaves full screen, and the configuration is turned to portrait to match before the
		// profile button is used.
		room.onBackPressed();
		rotate(Configuration.ORIENTATION_PORTRAIT);
		room.findViewById(R.id.iv_room_profile).performClick();
		// The profile screen that the tap started.
		final Activity profile = Screens.follow(room);
		Screens.waitFor(() -> Screens.texts(root(profile)).contains("深夜电台，讲城市里的故事"));
		profile.findViewById(R.id.room_profile_focus_tv).performClick();
		// The unfollow is done on the server, and the profile has set RESULT_OK for the room.
		Screens.waitFor(() -> !Screens.call(null, "GET", "/api/u4/followRooms", null).contains("\"r2\"")
				&& shadowOf(profile).getResultCode() == Activity.RESULT_OK);
		profile.finish();
		// The profile's result is handed to the room by hand, as the system would when the profile
		// finishes; the room then shows its follow icon again.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent,
				shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertEquals(View.VISIBLE, follow.getVisibility());
	}

	@Test
	public void roomAndItsProfileOutlastAFailedLoad() throws Exception
	{
		Activity discovery = discovery("13800000004");
		playback = playbackService();
		tap(discovery, "木知直播间");
		// the server fails the join and the profile's load: the room is away for a moment
		JSONObject r1 = Server.store().rooms.remove("r1");
		controller = Robolectric.buildActivity(RoomActivity.class, next()).setup();
		room = controller.get();
		room.findViewById(R.id.iv_room_profile).performClick();
		Activity failed = Screens.follow(room);
		// The toast shows the 404, and ApiClient's log records a request for chatRooms/r1.
		Screens.waitFor(() -> "404".equals(ShadowToast.getTextOfLatestToast())
				&& ShadowLog.getLogsForTag("ApiClient").stream().anyMatch(log -> log.msg.contains("chatRooms/r1")));
		// r1 is restored so that the rest of the test runs against the room again.
		Server.store().rooms.put("r1", r1);
		// the profile that could not load: its follow button does nothing
		failed.findViewById(R.id.room_profile_focus_tv).performClick();
		failed.finish();

		// the room takes its new main topic, and a profile that loads and drops the room
		RoomRoutes.setMainTopic("r1", "vote", "s2");
		room.findViewById(R.id.iv_room_profile).performClick();
		final Activity profile = Screens.follow(room);
		Screens.waitFor(() -> Screens.texts(root(profile)).contains("每晚八点，和你聊音乐和生活"));
		profile.findViewById(R.id.room_profile_focus_tv).performClick();
		Screens.waitFor(() -> !Screens.call(null, "GET", "/api/u4/followRooms", null).contains("\"r1\""));
		profile.finish();
		// Here the result goes back with the profile's own intent as the request.
		shadowOf(room).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		// After the profile's unfollow, the room shows the follow icon again.
		assertEquals(View.VISIBLE, room.findViewById(R.id.iv_room_follow).getVisibility());
	}

	@Test
	public void chatFiltersDirtyWordsAfterTheRoomIsRecreated() throws Exception
	{
		enter("13800000004", "木知直播间");
		// recreate builds a new activity, so room is read again and the header is waited for
		// afresh.
		controller.recreate();
		room = controller.get();
		Screens.waitFor(() -> Screens.texts(room.findViewById(R.id.room_header)).contains("今晚聊聊你最喜欢的歌"));
		View chat = null;
		// Fragments are looked up again, because the recreated activity holds new ones.
		for (Fragment f : room.getSupportFragmentManager().getFragments()) {
			chat = f instanceof ChatFragment ? f.getView() : chat;
		}
		final View shown = chat;
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("大家好笨蛋");
		// The last two characters of the text are a filtered word; the message comes back with
		// them masked as two asterisks under the sender's name.
		chat.findViewById(R.id.btn_send).performClick();
		Screens.waitFor(() -> Screens.texts(shown).contains("听众小李\n大家好**"));
	}

	@Test
	public void profileShowsTheRoomAndItsContributionRanking() throws Exception
	{
		enter("13800000004", "木知直播间");
		// what others gave the room so far
		JSONObject given = new JSONObject(true);
		// new JSONObject(true) keeps insertion order; _contrib maps user ids to what they gave, u5
		// 20 and u3 50.
		given.put("u5", 20);
		given.put("u3", 50);
		Server.store().rooms.get("r1").put("_contrib", given);
		room.findViewById(R.id.iv_room_profile).performClick();
		final Activity profile = Screens.follow(room);
		Screens.waitFor(() -> Screens.texts(root(profile)).contains("电台主播阿杰"));
		String shown = Screens.texts(root(profile));
		assertTrue(shown.contains("木知直播间") && shown.contains("每晚八点，和你聊音乐和生活") && shown.contains("木知小编"));
		// only the room's owner and managers edit its description
		profile.findViewById(R.id.room_profile_desc_info).performClick();
		// u4 neither owns nor manages this room, so the tap starts nothing and follow returns the
		// profile itself.
		assertEquals(profile, Screens.follow(profile));

		// The description title opens the room's contribution board.
		profile.findViewById(R.id.room_profile_desc_title).performClick();
		final Activity board = Screens.follow(profile);
		assertTrue(board instanceof RoomContributionBoardActivity);
		Screens.waitFor(() -> Screens.texts(root(board)).contains("路人甲"));
		String ranking = Screens.texts(root(board));
		// The board lists 音乐人小雨 before 路人甲.
		assertTrue(ranking.indexOf("音乐人小雨") < ranking.indexOf("路人甲"));
	}

	@Test
	public void aManagerEditsTheDescriptionOnTheRoomsProfile() throws Exception
	{
		// u1 manages 体育快讯, a room with no live times
		enter("13800000001", "体育快讯");
		room.findViewById(R.id.iv_room_profile).performClick();
		final Activity profile = Screens.follow(room);
		Screens.waitFor(() -> Screens.texts(root(profile)).contains("赛事速递和赛后点评"));
		Screens.click(profile, R.id.room_profile_desc_info);
		final Activity edit = Screens.follow(profile);
		Screens.type(edit, R.id.ed_myhome_sign, "新简介");
		((ViewGroup) edit.findViewById(R.id.sign_header)).getChildAt(2).performClick();
		// The save tap sends the text and finishes the editing screen.
		Screens.waitFor(() -> edit.isFinishing());
		// The editing screen's result is passed back to the profile by hand; only then does the
		// profile show the new text.
		shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Screens.texts(root(profile)).contains("新简介"));
		// r5 is the managed room entered above, and its desc on the server holds the new text.
		assertEquals("新简介", Server.store().rooms.get("r5").getString("desc"));
	}

	@Test
	public void giftMovesCoinsAndShowsInTheRoom() throws Exception
	{
		enter("13800000004", "木知直播间");
		// Here the gift dialog is opened from the full-screen play controls.
		fullScreen();
		later();
		room.findViewById(R.id.playcontrollayout).findViewById(R.id.iv_gift).performClick();
		final Dialog gifts = ShadowDialog.getLatestDialog();
		final TextView coins = (TextView) gifts.findViewById(R.id.tv_coin_cnt);
		// The dialog shows u4's 300 coins and, after a separate load, the gift list.
		Screens.waitFor(() -> "300".equals(coins.getText().toString()) && Screens.texts(gifts.getWindow().getDecorView()).contains("咖啡"));
		// Climbs from the 咖啡 label to its clickable cell and selects it.
		tapIn(gifts.getWindow().getDecorView(), "咖啡");
		gifts.findViewById(R.id.tv_send_gift).performClick();
		// Sending 咖啡 costs 5: 300 becomes 295 in the dialog and in u4's record, and the room's
		// coin becomes 5.
		Screens.waitFor(() -> "295".equals(coins.getText().toString()));
		assertEquals(295, Server.store().users.get("u4").getIntValue("coin"));
		assertEquals(5, Server.store().rooms.get("r1").getIntValue("coin"));
	}

	@Test
	public void giftsSentTogetherAllShowInTurnAndAGiftOnTheNextPageTakesTheSelection() throws Exception
	{
		enter("13800000004", "木知直播间");
		// four gifts reach the room at once: three notices show, the fourth waits for a free one
		for (String gift : new String[]{"g1", "g2", "g3", "g4"}) {
			// u2 sends g1 to g4 one after another through the gift route.
			Screens.call("u2", "POST", "/api/sendGiftToRoom", ("{\"receiver\":\"r1\",\"gift\":\"" + gift + "\",\"count\":\"1\"}").getBytes(StandardCharsets.UTF_8));
		}
		// A real second passes so the server's pushes can arrive.
		Thread.sleep(1000);
		final View notices = room.findViewById(R.id.gift_notify_layout1);
		// allTexts reads hidden views too, so 蛋糕 is still found after its notice has hidden again.
		Screens.waitFor(() -> allTexts(notices).contains("蛋糕"));

		// a seventh gift makes a second page
		JSONObject balloon = new JSONObject(true);
		// g7 is added as a seventh gift, priced 3, so the gift list runs onto a second page.
		balloon.put("id", "g7");
		balloon.put("name", "气球");
		balloon.put("image", "pic/seed/g1.png");
		balloon.put("price", "3");
		Server.store().gifts.put("g7", balloon);
		// u4 keeps 4 coins, enough for the price of 3, leaving 1.
		Server.store().users.get("u4").put("coin", 4);
		// The gift button inside the view pager opens the gift dialog.
		room.findViewById(R.id.viewpager).findViewById(R.id.btn_gift).performClick();
		final View gifts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Screens.waitFor(() -> allTexts(gifts).contains("气球"));
		// 鲜花 on the first page is picked first; picking 气球 on the second page must take the
		// selection from it.
		tapIn(gifts, "鲜花");
		((ViewPager) gifts.findViewById(R.id.vp_content)).setCurrentItem(1);
		later();
		// Page index 1 is the second page, where 气球 shows.
		tapIn(gifts, "气球");
		Screens.waitFor(() -> row(gifts, "气球").isSelected());
		assertFalse(row(gifts, "鲜花").isSelected());
		gifts.findViewById(R.id.tv_send_gift).performClick();
		Screens.waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		// 4 coins minus the price of 3 leaves 1.
		assertEquals(1, Server.store().users.get("u4").getIntValue("coin"));
	}

	@Test
	public void fullScreenChatShowsThisRoomsMessagesWithTheNewestAtTheBottom() throws Exception
	{
		enter("13800000004", "木知直播间");
		fullScreen();
		final View control = room.findViewById(R.id.playcontrollayout);
		final RecyclerView list = (RecyclerView) control.findViewById(R.id.rv_message);
		later();
		control.findViewById(R.id.iv_danmaku).performClick();
		((TextView) control.findViewById(R.id.et_input)).setText("大家好");
		// The first message is sent from the full-screen input after the danmaku button is tapped.
		control.findViewById(R.id.tv_send).performClick();
		// another listener writes in the room, and to this user alone
		Screens.call("u2", "POST", "/im/group/join", "{\"group\":\"@TGS#r1\"}".getBytes(StandardCharsets.UTF_8));
		// A C2C text to mzuser4 is for this user alone; the final order shows it never enters the
		// room's list.
		im("C2C", "mzuser4", "只给你");
		// im adds a second text element holding a JSON nickname, and the list shows the sender by
		// that name.
		im("Group", "@TGS#r1", "欢迎");
		Screens.waitFor(() -> Screens.texts(list).contains("欢迎"));
		((TextView) control.findViewById(R.id.et_input)).setText("谢谢");
		control.findViewById(R.id.tv_send).performClick();
		// Waits once on an always-true condition, letting queued work settle before the list is
		// read.
		Screens.waitFor(() -> true);
		// the reversed list shows position 0 at the bottom
		StringBuilder upwards = new StringBuilder();
		// Texts are joined from position 0 upward, so the newest comes first: 谢谢, then 欢迎, then
		// 大家好.
		for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
			upwards.append(Screens.texts(list.getLayoutManager().findViewByPosition(p)));
		}
		assertEquals("听众小李\n谢谢\n电台主播阿杰\n欢迎\n听众小李\n大家好\n", upwards.toString());
	}

	@Test
	public void giftWithTooFewCoinsOffersToBuyCoins() throws Exception
	{
		// This phone logs in as u5, who has 20 coins.
		enter("13800000005", "木知直播间");
		room.findViewById(R.id.viewpager).findViewById(R.id.btn_gift).performClick();
		final Dialog gifts = ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> "20".equals(((TextView) gifts.findViewById(R.id.tv_coin_cnt)).getText().toString())
				&& Screens.texts(gifts.getWindow().getDecorView()).contains("跑车"));
		tapIn(gifts.getWindow().getDecorView(), "跑车");
		// With 20 coins, sending 跑车 opens the buy-coins offer instead of sending.
		gifts.findViewById(R.id.tv_send_gift).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains("你的金币不足"));
		// The offer's right button starts the WeChat pay entry screen, and u5's coins stay at 20.
		offer.findViewById(R.id.dialog_generic_btn_right).performClick();
		assertEquals(WXPayEntryActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(20, Server.store().users.get("u5").getIntValue("coin"));
	}

	@Test
	public void redPacketIsGrabbedOnceAndShowsWhoGotIt() throws Exception
	{
		enter("13800000004", "木知直播间");
		// u1 creates a red packet in r1 on the server; the icon shows once it reaches the room.
		RoomRoutes.createRedPacket("r1", "u1", 30, 3);
		final View icon = room.findViewById(R.id.img_red_packet_come);
		Screens.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		icon.performClick();
		Dialog packet = redPacketDialog();
		// The dialog names the sender, 木知小编.
		assertTrue(Screens.texts(packet.getWindow().getDecorView()).contains("木知小编"));
		later();
		packet.findViewById(R.id.img_red_packet_come_unpack).performClick();
		// u4 starts at 300 coins, so the amount grabbed is the rise above 300. The result screen
		// must show that amount followed by 金币.
		Screens.waitFor(() -> Server.store().users.get("u4").getIntValue("coin") > 300);
		String got = (Server.store().users.get("u4").getIntValue("coin") - 300) + " 金币";
		final Activity result = waitStarted(room);
		assertTrue(result instanceof UnpackActivity);
		Screens.waitFor(() -> Screens.texts(root(result)).contains("听众小李"));
		assertTrue(Screens.texts(root(result)).contains(got));

		// opened already: the icon goes straight to the result
		later();
		icon.performClick();
		// For a packet already opened, the icon starts the result screen directly, without the
		// dialog.
		assertTrue(waitStarted(room) instanceof UnpackActivity);
	}

	/** Logs in, opens the discovery tab and taps the room there; keeps the room's controller to turn and close it. */
	private void enter(String phone, String name) throws Exception
	{
		open(discovery(phone), name);
	}

	/** Taps the room on the discovery tab and keeps the room's controller. */
	private void open(Activity discovery, String name) throws Exception
	{
		// The service is bound before the tap, so the room binds to this instance.
		playback = playbackService();
		tap(discovery, name);
		// setup runs the activity through create, start and resume, so the room can take clicks.
		controller = Robolectric.buildActivity(RoomActivity.class, next()).setup();
		room = controller.get();
		// The room is ready once its name shows in the play controls; hidden views are included in
		// the search.
		Screens.waitFor(() -> allTexts(room.findViewById(R.id.playcontrollayout)).contains(name));
	}

	/** The more button of the player; an audio line turns the screen, and the device turns as asked. */
	private void fullScreen() throws Exception
	{
		later();
		room.findViewById(R.id.iv_more).performClick();
		// The room only requests landscape; the device does not turn by itself, so the change is
		// delivered next.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		assertTrue(ClickUtils.isFullScreen(room));
	}

	private void rotate(int orientation)
	{
		// A copy of the current configuration, with only the orientation changed, is applied
		// through the controller as a configuration change.
		Configuration turned = new Configuration(room.getResources().getConfiguration());
		turned.orientation = orientation;
		controller.configurationChange(turned);
	}

	/** The video surface comes up, as the display does when the player view shows. */
	private void surfaceUp() throws Exception
	{
		// Queued work runs first so the player view has registered its surface callbacks.
		Screens.waitFor(() -> true);
		for (SurfaceView surface : all(room.findViewById(R.id.infoplayerview), SurfaceView.class)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
			// The callbacks are copied before the loop, so a callback that changes the holder's
			// list does not disturb the walk.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
		Screens.waitFor(() -> true);
	}

	/**
	 * The playback service, bound for the screens and kept alive as the system keeps a started service (the
	 * binder holds its service weakly).
	 */
	private static PlaybackService playbackService()
	{
		Application app = RuntimeEnvironment.getApplication();
		PlaybackService service = Robolectric.setupService(PlaybackService.class);
		Intent bind = new Intent(app, PlaybackService.class);
		// A bind from the app to PlaybackService is answered with this service's binder, so the
		// screens reach this instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		return service;
	}

	/** Counts the hearts that rise in the room from now on. */
	private int[] hearts()
	{
		// A one-element array lets the listener change the count that the test reads.
		final int[] hearts = {0};
		((ViewGroup) room.findViewById(R.id.PeriscopeLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				// Each child added to the heart layout is one rising heart.
				hearts[0]++;
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{}
		});
		return hearts;
	}

	/** The server's MQTT broker. */
	private static io.moquette.broker.Server broker() throws Exception
	{
		Field broker = Server.class.getDeclaredField("broker");
		broker.setAccessible(true);
		return (io.moquette.broker.Server) broker.get(null);
	}

	private static Dialog redPacketDialog() throws Exception
	{
		// The latest dialog must be a showing RedPacketDialog; any other dialog keeps the wait
		// going.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** A moment between two taps (the screens drop a tap that follows another within 200 ms of the clock). */
	private static void later() throws Exception
	{
		// Passes 250 ms of wall time and 250 ms of main-looper time, so the next tap is past the
		// 200 ms gap by either clock.
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	private static Activity waitStarted(Activity from) throws Exception
	{
		// Waits until some activity has been started, then follows it from the given screen.
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Screens.follow(from);
	}

	/** u2 writes a text through the IM relay, as another client would. */
	private static void im(String type, String peer, String text) throws Exception
	{
		// The second text element carries a JSON nickname, which the room shows as the sender's
		// name.
		Screens.call("u2", "POST", "/im/send", ("{\"type\":\"" + type + "\",\"peer\":\"" + peer + "\",\"elems\":[{\"type\":\"Text\",\"text\":\"" + text
				+ "\"},{\"type\":\"Text\",\"text\":\"{\\\"nickname\\\":\\\"电台主播阿杰\\\"}\"}]}").getBytes(StandardCharsets.UTF_8));
	}

	/** The list row that shows this text. */
	private static View row(View root, String text)
	{
		for (TextView view : all(root, TextView.class)) {
			if (text.contentEquals(view.getText())) {
				View row = view;
				// Climbs to the view directly under a RecyclerView; if there is none, the cast
				// eventually fails rather than returning null.
				while (!(row.getParent() instanceof RecyclerView)) {
					row = (View) row.getParent();
				}
				return row;
			}
		}
		// Only the first matching text is used; no match fails the test.
		throw new AssertionError("not shown: " + text);
	}

	private static void tapIn(View root, String text)
	{
		for (TextView view : all(root, TextView.class)) {
			if (text.contentEquals(view.getText())) {
				View row = view;
				// Climbs to the first ancestor with a click listener, such as a gift cell, and
				// clicks it.
				while (!row.hasOnClickListeners()) {
					row = (View) row.getParent();
				}
				row.performClick();
				return;
			}
		}
		throw new AssertionError("not shown: " + text);
	}

	/** Texts of a view and its children, shown or not (a gift notice hides when its animation ends). */
	private static String allTexts(View root)
	{
		StringBuilder out = new StringBuilder();
		for (TextView view : all(root, TextView.class)) {
			// A newline follows each text, so contains checks can match across a name and the text
			// after it.
			out.append(view.getText()).append('\n');
		}
		return out.toString();
	}

	private static <T extends View> ArrayList<T> all(View view, Class<T> type)
	{
		ArrayList<T> out = new ArrayList<>();
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		// Depth first, parent before children, hidden views included; the condition also ends the
		// loop for views that are not groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return out;
	}
}
