/*
 * Host-side live tests on LiveCameraActivity. openLive logs in as the host, grants camera, audio
 * and phone-state permissions, and goes through the Mine tab and the room picker. It then builds
 * the screen from the recorded intent and keeps its ActivityController in a static field.
 * surfaceUp stands in for the system by handing a fake preview surface to the camera view's
 * callbacks. The tests then follow the countdown, the push button and the toasts, while listener
 * u4 enters, chats, sends a gift and leaves through server calls.
 */
package com.obbetix.eim.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.LiveCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveTest
{
	/**
	 * Set by each openLive call. Only leavingDuringTheCountdownEndsIt uses it, to drive the screen
	 * through pause, stop and destroy.
	 */
	private static ActivityController<LiveCameraActivity> controller;

	@Test
	public void hostGoesLiveAndSeesViewersChatAndGifts() throws Exception
	{
		final LiveCameraActivity live = goLive();
		final TextView countDown = (TextView) live.findViewById(R.id.tv_count_down);
		// Right after the surface comes up, the countdown shows, starting at 5.
		assertTrue(countDown.isShown());
		assertEquals("5", countDown.getText().toString());
		final Button push = (Button) live.findViewById(R.id.btn_live_push);
		// The push button switching to its stop label marks the moment pushing has started, and
		// the countdown is hidden by then.
		Screens.waitFor(() -> push.getText().toString().equals(live.getString(R.string.live_stop)));
		assertFalse(countDown.isShown());
		assertEquals("连接服务器完成 开始直播", ShadowToast.getTextOfLatestToast());

		// a listener (u4) comes into the room, writes, sends a gift and leaves, all through the server
		final RecyclerView members = (RecyclerView) live.findViewById(R.id.members_view);
		// Entering the room through the API is what puts u4 on the host's member list.
		Screens.call("u4", "POST", "/api/u4/chatRooms/r1", null);
		Screens.waitFor(() -> members.getAdapter().getItemCount() == 1);
		Screens.call("u4", "POST", "/im/group/join", "{\"group\":\"@TGS#r1\"}".getBytes(StandardCharsets.UTF_8));
		// The second element holds only a nickname, and the host's message list shows that
		// nickname above the text.
		Screens.call("u4", "POST", "/im/send", ("{\"type\":\"Group\",\"peer\":\"@TGS#r1\",\"elems\":[{\"type\":\"Text\",\"text\":\"主播晚上好\"},"
				+ "{\"type\":\"Text\",\"text\":\"{\\\"nickname\\\":\\\"听众小李\\\"}\"}]}").getBytes(StandardCharsets.UTF_8));
		final View messages = live.findViewById(R.id.rv_message);
		Screens.waitFor(() -> Screens.texts(messages).contains("听众小李\n主播晚上好"));
		Screens.call("u4", "POST", "/api/sendGiftToRoom/", "{\"receiver\":\"r1\",\"gift\":\"g1\",\"count\":\"1\"}".getBytes(StandardCharsets.UTF_8));
		// (the slide-in runs and ends at once here: no animator time in the test)
		final TextView giver = (TextView) live.findViewById(R.id.giftnotifylayout).findViewById(R.id.tv_user_name);
		Screens.waitFor(() -> giver.getText().toString().equals("听众小李"));
		// Leaving through DELETE takes u4 off the member list again.
		Screens.call("u4", "DELETE", "/api/u4/chatRooms/r1", null);
		Screens.waitFor(() -> members.getAdapter().getItemCount() == 0);

		// leaving asks first
		live.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("你确认退出直播吗?"));
		// The right-hand button confirms, and the screen then finishes.
		Button ok = (Button) confirm.findViewById(R.id.dialog_generic_btn_right);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void hostStopsAndRestartsThePushAndTurnsTheScreen() throws Exception
	{
		final LiveCameraActivity live = goLive();
		final Button push = (Button) live.findViewById(R.id.btn_live_push);
		Screens.waitFor(() -> push.getText().toString().equals(live.getString(R.string.live_stop)));
		// One tap stops the push and another restarts it. Each tap flips the button label and
		// shows its own toast.
		Screens.click(live, R.id.btn_live_push);
		assertEquals(live.getString(R.string.live_push), push.getText().toString());
		assertEquals("断开服务器 直播结束", ShadowToast.getTextOfLatestToast());
		Screens.click(live, R.id.btn_live_push);
		assertEquals("连接服务器完成 开始直播", ShadowToast.getTextOfLatestToast());

		// rotating goes full screen and keeps pushing (the recorder is prepared again)
		Screens.click(live, R.id.iv_screen_rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		// Robolectric does not apply the orientation request itself, so the test switches the
		// qualifiers to landscape and calls onConfigurationChanged by hand.
		RuntimeEnvironment.setQualifiers("+land");
		// Clearing the toasts first proves that the connect toast checked below comes from the
		// rotation.
		ShadowToast.reset();
		live.onConfigurationChanged(live.getResources().getConfiguration());
		assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("连接服务器完成 开始直播", ShadowToast.getTextOfLatestToast());
		assertEquals(live.getString(R.string.live_stop), push.getText().toString());
	}

	@Test
	public void countdownEndingBeforeTheCameraIsUpLeavesTheHostToStart() throws Exception
	{
		final LiveCameraActivity live = openLive();
		// Six seconds pass with no surface, which is longer than the 5-second countdown, so the
		// screen reports that starting failed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("开始直播失败，请重试", ShadowToast.getTextOfLatestToast());
		// the preview comes up: nothing is pushed until the host taps the button
		surfaceUp(live);
		Screens.waitFor(() -> true);
		// The toast is unchanged after the surface comes up, so nothing was pushed on its own.
		assertEquals("开始直播失败，请重试", ShadowToast.getTextOfLatestToast());
		Screens.click(live, R.id.btn_live_push);
		assertEquals("连接服务器完成 开始直播", ShadowToast.getTextOfLatestToast());
		assertEquals(live.getString(R.string.live_stop), ((Button) live.findViewById(R.id.btn_live_push)).getText().toString());
	}

	@Test
	public void leavingDuringTheCountdownEndsIt() throws Exception
	{
		// The countdown is still running when the host leaves, confirms, and the controller
		// destroys the screen.
		LiveCameraActivity live = goLive();
		live.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_right).performClick();
		controller.pause().stop().destroy();
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// No toast after six more seconds shows that the countdown did not fire after destroy.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Me tab -> "want to live" -> the first of the host's rooms -> the camera screen, its surface made. */
	private static LiveCameraActivity goLive() throws Exception
	{
		return surfaceUp(openLive());
	}

	/** The camera screen as it opens, before its preview surface comes up; keeps its controller. */
	private static LiveCameraActivity openLive() throws Exception
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		final Activity mine = Screens.tab(Screens.loggedIn("13800000001"), R.id.main_tab_mine);
		Screens.waitFor(() -> mine.findViewById(R.id.mine_want_to_live).isShown());
		Screens.click(mine, R.id.mine_want_to_live);
		// u1 owns r1 and r4 and manages r5: a picker asks which room
		ListView rooms = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// The first room is picked, and the activity it starts is recorded and then built from its
		// intent.
		assertEquals(3, rooms.getCount());
		shadowOf(rooms).performItemClick(0);
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		controller = Robolectric.buildActivity(LiveCameraActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** The system's part: the preview surface comes up. */
	private static LiveCameraActivity surfaceUp(LiveCameraActivity live)
	{
		// The shadow's fake holder keeps the callbacks the screen registered. The calls are made
		// with a second holder whose getSurface returns a real Surface over a SurfaceTexture.
		ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(live.findViewById(R.id.camera_surface))).getFakeSurfaceHolder();
		final Surface surface = new Surface(new SurfaceTexture(0));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Surface getSurface()
			{
				return surface;
			}
		};
		for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
			callback.surfaceCreated(holder);
			// The surface is reported as created and then changed to 1080 by 1920 in portrait.
			callback.surfaceChanged(holder, 0, 1080, 1920);
		}
		return live;
	}

}
