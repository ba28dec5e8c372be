/*
 * Tests the discovery tab end to end: each test logs in by phone through discovery(), waits for
 * the home content, and then finds views by the text they show. find() searches the view tree
 * depth-first for a visible TextView with that exact text. tap() climbs from it to the nearest
 * ancestor with a click listener, and spansItsList() climbs to the row that is a RecyclerView
 * child. Results are checked through the intents that next() takes off the started queue and
 * through the server store or API.
 */
package com.obbetix.eim.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.RoomListActivity;
import com.obbetix.eim.activity.ScanQRActivity;
import com.obbetix.eim.activity.SearchActivity;
import com.obbetix.eim.activity.WebAuthLoginActivity;
import com.obbetix.eim.fragment.HostListFragment;
import com.obbetix.server.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The discovery tab: home, room lists, hosts, search and the web login by QR code. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest
{
	/**
	 * Runs after every test, whether it passed or failed, so each test starts from a fresh
	 * process.
	 */
	@After
	public void tearDown() throws Exception
	{
		Screens.endProcess();
	}

	@Test
	public void homeShowsCategoriesAndOpensRoomsAndFullLists() throws Exception
	{
		Activity discovery = discovery("13800000004");
		assertTrue(Screens.texts(root(discovery)).contains("体育快讯"));
		// on the start's screen the cards span the list; a room's label is the one the full list gives it
		Screens.shot(discovery, "home");
		spansItsList(discovery, "本地直播");
		assertTrue(Screens.texts(root(discovery)).contains("木知直播间\n有活动"));
		// the banner's first picture opens its room
		ViewGroup banner = (ViewGroup) ((ViewGroup) discovery.findViewById(R.id.discovery_rv_content)).getChildAt(0);
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		// The tap starts RoomActivity, and next() returns that intent without a screen being
		// followed.
		assertEquals("r1", next().getStringExtra("extra_room_id"));
		tap(discovery, "城市夜话");
		Intent room = next();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("r2", room.getStringExtra("extra_room_id"));
		// The room's chat is addressed by "@TGS#" followed by the room id.
		assertEquals("@TGS#r2", room.getStringExtra("im_conversation_Id"));

		// the card header opens the category's full list, 20 a page
		for (int i = 0; i < 22; i++) {
			JSONObject copy = (JSONObject) Server.store().rooms.get("r5").clone();
			copy.put("id", "r" + (100 + i));
			copy.put("name", "夜跑电台" + i);
			copy.put("imGroupId", "@TGS#" + copy.getString("id"));
			Server.store().rooms.put(copy.getString("id"), copy);
		}
		tap(discovery, "更多");
		final Activity list = Screens.follow(discovery);
		assertTrue(list instanceof RoomListActivity);
		final RecyclerView rooms = (RecyclerView) list.findViewById(R.id.recyclerView);
		Screens.waitFor(() -> rooms.getAdapter().getItemCount() > 20);
		// items() leaves out the adapter's last item, so the first page shows 20 rooms.
		assertEquals(20, items(rooms));
		Screens.shot(list, "rooms");
		spansItsList(list, "木知直播间");
		assertTrue(Screens.texts(rooms).contains("木知直播间\n有活动"));
		rooms.scrollToPosition(rooms.getAdapter().getItemCount() - 1);
		// Scrolling to the end loads the next page: 26 = the first 20 plus 6 more.
		Screens.waitFor(() -> items(rooms) == 26);
		// pulled down at the top: the first page again
		rooms.scrollToPosition(0);
		final SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.swipeLayout);
		// There is no drag gesture here, so the spinner is set and the activity's refresh listener
		// is called by hand.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
		Screens.waitFor(() -> !pull.isRefreshing());
		// A refresh starts over from the first page, 20 rooms.
		assertEquals(20, items(rooms));
		tap(list, "木知直播间");
		assertEquals("r1", next().getStringExtra("extra_room_id"));
	}

	@Test
	public void hostsFollowBackAndForthAndOpenTheirRooms() throws Exception
	{
		Activity discovery = discovery("13800000004");
		((ViewPager) discovery.findViewById(R.id.room_pager)).setCurrentItem(1);
		Screens.waitFor(() -> true);
		// The first host's follow button, for u1, whom u4 already follows.
		View focus = discovery.findViewById(R.id.user_focus_rl);
		focus.performClick();
		Screens.waitFor(() -> "移除关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads u4's follows straight from the server API to confirm the change.
		assertTrue(!Screens.call(null, "GET", "/api/u4/follows", null).contains("\"u1\""));
		focus.performClick();
		Screens.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.call(null, "GET", "/api/u4/follows", null).contains("\"u1\""));

		tap(discovery, "周末读书会");
		assertEquals("r4", next().getStringExtra("extra_room_id"));
		tap(discovery, "木知直播间的主持人");
		Intent user = next();
		assertEquals(OtherUserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("u1", user.getStringExtra("other_user_id"));

		// the hosts page's view is made again while its fragment stays, as a pager does
		FragmentManager fm = ((FragmentActivity) discovery).getSupportFragmentManager();
		// The last HostListFragment in the list is the one kept.
		Fragment hosts = null;
		for (Fragment f : fm.getFragments()) {
			hosts = f instanceof HostListFragment ? f : hosts;
		}
		fm.beginTransaction().detach(hosts).commitNow();
		fm.beginTransaction().attach(hosts).commitNow();
		final View page = hosts.getView();
		Screens.waitFor(() -> Screens.texts(page).contains("木知直播间的主持人"));
	}

	/**
	 * The search screen shows the rooms and the hosts on separate pager pages.
	 */
	@Test
	public void searchFindsRoomsAndHosts() throws Exception
	{
		Activity discovery = discovery("13800000004");
		shadowOf(discovery).clickMenuItem(R.id.action_search);
		final Activity search = Screens.follow(discovery);
		assertTrue(search instanceof SearchActivity);
		EditText edit = (EditText) search.findViewById(R.id.edit);
		edit.setText("木知");
		// The Enter key submits the query.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ViewPager pages = (ViewPager) search.findViewById(R.id.search_pager);
		// the rooms and the hosts come in two answers
		Screens.waitFor(() -> Screens.texts(pages).contains("木知小编") && Screens.texts(pages.getChildAt(0)).contains("木知直播间"));
		// Page 0 holds the room results.
		String rooms = Screens.texts(pages.getChildAt(0));
		assertTrue(rooms.contains("木知直播间"));
		assertTrue(!rooms.contains("城市夜话"));
		tap(search, "木知直播间");
		assertEquals("r1", next().getStringExtra("extra_room_id"));
		tap(search, "木知小编");
		assertEquals("u1", next().getStringExtra("other_user_id"));
	}

	@Test
	public void scannedCodeLogsInOnTheWebOnceAndCancelDoesNot() throws Exception
	{
		Activity discovery = discovery("13800000004");
		// Login records u4 for code web-1; cancel records nothing for web-2.
		assertEquals("u4", scanAndAnswer(discovery, "web-1", R.id.tv_login));
		assertEquals(null, scanAndAnswer(discovery, "web-2", R.id.tv_cancel));
		// a used code
		scanAndAnswer(discovery, "web-1", R.id.tv_login);
		assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
	}

	/** The QR icon, the scanner reading the code (the camera is a device), then an answer on the confirm screen. */
	private static String scanAndAnswer(Activity discovery, String code, int answer) throws Exception
	{
		discovery.findViewById(R.id.qr_scan).performClick();
		ScanQRActivity scan = (ScanQRActivity) Screens.follow(discovery);
		// The scan result is handed to the screen directly, without the camera.
		scan.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
		final Activity confirm = Screens.follow(scan);
		assertTrue(confirm instanceof WebAuthLoginActivity);
		Screens.click(confirm, answer);
		Screens.waitFor(() -> confirm.isFinishing());
		return Server.store().scanLogins.get(code);
	}

	/**
	 * Logs in with this phone, switches to the discovery tab, and waits for a category title as a
	 * sign that the home content has loaded.
	 */
	static Activity discovery(String phone) throws Exception
	{
		final Activity discovery = Screens.tab(Screens.loggedIn(phone), R.id.main_tab_discovery);
		Screens.waitFor(() -> Screens.texts(root(discovery)).contains("本地直播"));
		return discovery;
	}

	static View root(Activity activity)
	{
		return activity.getWindow().getDecorView();
	}

	/** The list row that shows this text is as wide as its list. */
	private static void spansItsList(Activity activity, String text)
	{
		View row = find(root(activity), text);
		// Climbs from the text to the row that is a direct child of the RecyclerView, which is the
		// view whose width is compared.
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
	}

	/**
	 * Adapter items minus the last one, which the room counts above do not include.
	 */
	private static int items(RecyclerView list)
	{
		return list.getAdapter().getItemCount() - 1;
	}

	/** Taps the row or card that shows this text. */
	static void tap(Activity activity, String text)
	{
		View view = find(root(activity), text);
		// The text view itself may not be clickable, so this climbs to the nearest ancestor with a
		// click listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * Depth-first search for the first visible TextView whose text equals this string; subtrees
	 * without a match return null, so the search goes on with their siblings.
	 */
	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Only a search from the root fails loudly; a search inside a subtree returns null.
		if (view == view.getRootView()) {
			throw new AssertionError("not on the screen: " + text);
		}
		return null;
	}

	/**
	 * Takes the next intent started from the application off its queue, or null if none is
	 * waiting.
	 */
	static Intent next()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

}
