/*
 * Boots the activity named by the package's launcher intent under Robolectric, with external
 * storage reported as mounted and java.net HTTP sent through a local proxy, then draws the
 * activity's decor view into a bitmap and writes it out as a PNG.
 */
package com.peldetro.imagetexts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, not a test: runs the launcher activity as a phone would, with Robolectric as its
 * host, and saves a picture of its window (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// java.net connections, such as those of HttpThread and AsyncImageLoader, go through this
		// proxy; the port comes from the stub.port system property, and is 8088 when that is
		// unset.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", System.getProperty("stub.port", "8088"));
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// window is laid out before it is drawn.
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View root = a.getWindow().getDecorView();
		// The decor view's laid-out size sets the picture's size; createBitmap rejects a zero
		// width or height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory, made absolute so that the printed path can be opened
		// directly.
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + a.getClass().getName() + "; its window: " + png);
	}
}
