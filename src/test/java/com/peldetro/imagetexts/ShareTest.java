/*
 * Robolectric tests of shareActivity against StubServer, which is reached as the HTTP proxy.
 * Pressing gotoshare raises a dialog. Either button ends in an Android chooser for the photo, and
 * the positive one also uploads the photo to the square's list at square.example. list and
 * uploaded read that list back. The upload's userName is the last six characters of the device ID
 * or, when there is none, of the Android ID.
 */
package com.peldetro.imagetexts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Sharing, with the upload to the square, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	File jpeg;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, tmp.newFolder());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// A small 20×10 JPEG whose exact bytes are later compared with what the square serves.
		jpeg = tmp.newFile("p.jpg");
		FileOutputStream out = new FileOutputStream(jpeg);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static JSONArray list() throws Exception {
		return new JSONArray(new String(new URL("http://square.example/square/list").openStream().readAllBytes(), "UTF-8"));
	}

	/** The square's list once the upload thread has posted. */
	static JSONArray uploaded() throws Exception {
		JSONArray l = list();
		// Up to 100 polls 50 ms apart; an empty list may still be returned, and the callers'
		// length checks then fail.
		for (int i = 0; i < 100 && l.length() == 0; i++) {
			Thread.sleep(50);
			l = list();
		}
		return l;
	}

	Intent answer(shareActivity a, int button) {
		a.findViewById(R.id.gotoshare).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The button's click is handled through the main looper, so the looper is idled before the
		// chooser is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	@Test
	public void shareUploadsOnlyOnYes() throws Exception {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123456789012345");
		shareActivity a = Robolectric.buildActivity(shareActivity.class,
				new Intent().putExtra("imgurl", jpeg.getPath())).setup().get();
		answer(a, AlertDialog.BUTTON_NEGATIVE);
		// Gives any upload that was started time to arrive before the list is checked to be still
		// empty.
		Thread.sleep(300);
		assertEquals(0, list().length());

		answer(a, AlertDialog.BUTTON_POSITIVE);
		JSONArray l = uploaded();
		assertEquals(1, l.length());
		// The last six characters of the device ID 123456789012345.
		assertEquals("012345", l.getJSONObject(0).getString("userName"));
		byte[] got = new URL(l.getJSONObject(0).getString("image_url")).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), got);
	}

	/** Without telephony there is no device ID: the Android ID gives the user name. */
	@Test
	public void shareWithoutDeviceIdUploadsUnderTheAndroidId() throws Exception {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shareActivity a = Robolectric.buildActivity(shareActivity.class,
				new Intent().putExtra("imgurl", jpeg.getPath())).setup().get();
		answer(a, AlertDialog.BUTTON_POSITIVE);
		JSONArray l = uploaded();
		assertEquals(1, l.length());
		// The last six characters of the Android ID set above.
		assertEquals("2e549c", l.getJSONObject(0).getString("userName"));
	}
}
