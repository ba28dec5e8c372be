package com.obbetix.eim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.manager.MqttManager;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.server.Server;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Drives the app's screens as a user would, against the replacement server: starts activities the way the system
 * would after a startActivity, types, clicks, and waits for the network answers to reach the main thread.
 */
public final class Screens
{
	/**
	 * Filled by start and read by returnTo. Robolectric gives an activity's lifecycle controller
	 * only when the activity is built, so it is kept here, keyed by the activity.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	private Screens()
	{}

	/** A fresh process: the server's store from its seed, no session held in memory. */
	public static void newProcess() throws Exception
	{
		// The previous process is ended first, so its MQTT client and server are gone before a new
		// server starts from its seed.
		endProcess();
		Server.start();
		// Dropping the singleton makes the next getInstance build a new session, as a restarted
		// process would; what the session stored stays.
		forget(UserSession.class, "instance");
		forget(OssUploader.class, "instance");
	}

	/** The process ends: its MQTT client leaves (so that no reconnect loop outlives it), and the server stops. */
	public static void endProcess() throws Exception
	{
		try {
			MqttManager.getInstance().disconnect();
			// The app gets half a second of real time, with the main looper running, to finish the
			// disconnect before its singletons are dropped.
			final long left = System.currentTimeMillis() + 500;
			waitFor(() -> System.currentTimeMillis() > left);
		} catch (RuntimeException alreadyGone) {
			// the app disconnected it itself (log out)
		}
		forget(MqttManager.class, "instance");
		// and its broadcasts with it: the MQTT library's service talks to its clients through this singleton
		forget(LocalBroadcastManager.class, "mInstance");
		Server.stop();
	}

	/** Drops a process-wide singleton, as a restart of the process would. */
	public static void forget(Class<?> type, String field) throws Exception
	{
		// The field must be declared on this exact class, and it must be static: set(null, ...) on
		// an instance field throws.
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main thread until the condition holds (network answers arrive on other threads first). */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The limit is 30 seconds of real time. Each round gives the main looper 50 ms, checks the
		// condition, then sleeps 20 ms so network threads can post their answers.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Time passes on the main thread too, so that layouts, posted and delayed work run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}

	/** The app's launcher, then every screen it hands on to, up to the one that stays. */
	public static Activity launch() throws Exception
	{
		// The host's part that Robolectric does not do by itself: binding the MQTT library's service.
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, MqttService.class);
		MqttService mqtt = Robolectric.setupService(MqttService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), mqtt.onBind(bind));
		// ... the media playback service that the story and music screens bind ...
		Intent playback = new Intent(app, PlaybackService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playback, playback.getComponent(),
				Robolectric.setupService(PlaybackService.class).onBind(playback));
		return follow(start(Robolectric.buildActivity(launcherClass())));
	}

	/** A fresh process, the app started, and the user with this phone logged in on the login screen: the tabs. */
	public static MainTabActivity loggedIn(String phone) throws Exception
	{
		newProcess();
		return (MainTabActivity) smsLogin(launch(), phone);
	}

	/** Opens a tab of the tab host, as a tap on it would, and returns the activity it shows. */
	public static Activity tab(MainTabActivity main, int tabId) throws Exception
	{
		click(main, tabId);
		// One looper slice, so the tab's activity is created and laid out before it is read.
		waitFor(() -> true);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the activities that the given one started, as the system would, and returns the last. */
	public static Activity follow(Activity from) throws Exception
	{
		Activity current = from;
		Intent next;
		Application app = RuntimeEnvironment.getApplication();
		// Each recorded intent is taken once, so a second follow starts only what was started
		// since the last one.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue; // a system screen (permission request, settings): nothing of the app's
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Activities start in the order they were requested; the earlier ones stay in
			// controllers, so returnTo can reach them.
			current = start(Robolectric.buildActivity(type, next));
		}
		return current;
	}

	private static Activity start(ActivityController<? extends Activity> controller)
	{
		// Registered before setup, so an activity that finishes or hands on during its own
		// creation is still known.
		controllers.put(controller.get(), controller);
		return controller.setup().get();
	}

	/** Comes back to an activity that another one covered (the user leaves the top one), as the system would. */
	public static void returnTo(Activity activity)
	{
		// The activity must have been started through start here; otherwise get returns null and
		// this throws.
		controllers.get(activity).pause().resume();
	}

	private static Class<? extends Activity> launcherClass() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest must declare a launcher activity in this package; otherwise resolveActivity
		// gives null and this throws.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** SMS login on the login screen: phone, "get code", the code the server sent, confirm; returns the next screen. */
	public static Activity smsLogin(final Activity login, String phone) throws Exception
	{
		final ViewFlipper steps = (ViewFlipper) login.findViewById(R.id.register_flipper);
		type(login, R.id.register_edit_phone, phone);
		click(login, R.id.register_btn_get_code);
		waitFor(() -> steps.getDisplayedChild() == 1);
		// The code is read from the server's store, as the SMS the user would get; it is null if
		// none was sent.
		type(login, R.id.register_edit_code, Server.store().smsCodes.get(phone));
		click(login, R.id.register_btn_confirm_code);
		// The login screen finishes as it hands on to the next one.
		waitFor(() -> login.isFinishing());
		return follow(login);
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) throws Exception
	{
		// A vague check of the screen is not enough, so views shown a moment ago get a size before
		// the checks below.
		waitFor(() -> true); // the screen as it stands now, laid out
		View view = activity.findViewById(id);
		if (!view.isEnabled()) {
			throw new AssertionError("the button is disabled: " + activity.getResources().getResourceEntryName(id));
		}
		// A view with no size, or hidden by itself or a parent, fails the test instead of taking a
		// click no user could make.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			throw new AssertionError("a user can't see or tap it: " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
	}

	/** Pulls a list down to reload it: what the refresh layout does when the pull is let go. */
	public static void pullToRefresh(Activity activity, int id) throws Exception
	{
		// The private listener is called directly, so the pull gesture and its animation are
		// skipped.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
	}

	/** Draws the activity's window on a 1080x1920 screen, as the start does, into target/<name>.png; returns its root. */
	public static View shot(Activity screen, String name) throws Exception
	{
		View root = screen.getWindow().getDecorView().getRootView();
		// EXACTLY specs force the 1080x1920 size, whatever the views ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; target/ must already exist or this
		// throws.
		try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return root;
	}

	/**
	 * A call to the replacement server as another client makes one (e.g. a second user, or a look at what the server
	 * keeps): signed in as the user, if one is given, to the backend (a session) and to the IM relay (its userSig).
	 */
	public static String call(String userId, String method, String path, byte[] body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + APIURLConfigs.DEFAULT_PORT + path).openConnection();
		c.setRequestMethod(method);
		if (userId != null) {
			JSONObject u = Server.store().users.get(userId);
			// The sig is stored on the user, so every call for that user sends the same one.
			u.putIfAbsent("_sig", "sig-" + userId);
			// The session is put straight into the store, so no login request is needed.
			Server.store().sessions.put("token-" + userId, userId);
			c.setRequestProperty("X-TIM-Identifier", u.getString("imuid"));
			c.setRequestProperty("X-TIM-UserSig", u.getString("_sig"));
			c.setRequestProperty("Authorization", "Bearer token-" + userId);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			// The body is written before getInputStream, which sends the request and throws on an
			// error status.
			c.getOutputStream().write(body);
		}
		// "\A" makes the whole body one token; an empty body gives "".
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	/** The texts the screen shows, in order, one per line. */
	public static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out)
	{
		// Invisible and gone views are skipped with their whole subtree, as a user sees none of
		// it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				// An empty field counts as its hint, since that is what the screen shows.
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
