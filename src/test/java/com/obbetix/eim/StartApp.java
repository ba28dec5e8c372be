package com.obbetix.eim;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the app in its host, Robolectric, from its manifest (MuzhiApplication, then the
 * launcher), with the replacement server running. With -Dphone=<number> it logs in by SMS on the login screen as a
 * user would. Saves the screen to target/start.png and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Screens.newProcess();
		try {
			Activity screen = Screens.launch();
			String phone = System.getProperty("phone");
			// An empty -Dphone= counts as no phone: the screen the launcher leads to is shown as
			// is.
			if (phone != null && !phone.isEmpty()) {
				screen = Screens.smsLogin(screen, phone);
			}
			View root = Screens.shot(screen, "start");
			System.out.println("== " + screen.getClass().getSimpleName() + " (target/start.png) ==");
			System.out.print(Screens.texts(root));
		} finally {
			// In finally, so the server and MQTT client stop even when the launch or login fails.
			Screens.endProcess();
		}
	}
}
