package com.obbetix.eim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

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
			if (phone != null && !phone.isEmpty()) {
				screen = Screens.smsLogin(screen, phone);
			}
			View root = screen.getWindow().getDecorView().getRootView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== " + screen.getClass().getSimpleName() + " (target/start.png) ==");
			System.out.print(Screens.texts(root));
		} finally {
			Screens.endProcess();
		}
	}
}
