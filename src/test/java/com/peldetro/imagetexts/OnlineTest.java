/*
 * Robolectric tests of the online pendant, font and daka screens and their tab host, run against
 * StubServer, which serves the files put in the temporary data folder. start points http.proxyHost
 * and http.proxyPort at the stub server, so requests that use the default proxy settings reach it
 * whatever their host; stop stops the server and clears both settings. The screens load and
 * download on background threads, so checks go through waitFor, which polls and idles the main
 * looper so that posted UI updates run. Downloads land under Mosaic_Camera on the shadow external
 * storage. editor() then opens MainActivity to show that the downloaded pendant or font is offered
 * and used.
 */
package com.peldetro.imagetexts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.solsano.edit.PhotoEditionView2;
import com.solsano.online.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The online screens against the stub server, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * A new folder for each test, deleted afterwards, so served files and the photo do not carry
	 * over.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	File data, sd;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Read after the state is set to mounted; downloaded files are looked for under this
		// directory.
		sd = Environment.getExternalStorageDirectory();
		data = tmp.newFolder("data");
		server = StubServer.start(0, data);
		System.setProperty("http.proxyHost", "localhost");
		// The port actually in use is read back from the server, since 0 was passed.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		server.stop(0);
		// Cleared so that later tests do not send requests to a stopped proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void picture(File f, int color, Bitmap.CompressFormat format) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		// Quality 100 for every format; PNG keeps the colour exact, which the exact-red checks on
		// the pendant rely on.
		b.compress(format, 100, out);
		out.close();
	}

	static boolean waitFor(Callable<Boolean> c) throws Exception {
		// At most 100 tries 50 ms apart, about 5 seconds, then false so that the caller's
		// assertTrue fails.
		for (int i = 0; i < 100; i++) {
			if (c.call()) {
				return true;
			}
			Thread.sleep(50);
			// Runs what background threads posted to the main thread, such as adapter updates and
			// button labels, before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}

	static <T extends View> T cell(GridView grid, int id) {
		// A GridView has no child views until it is measured and laid out. This is done on every
		// call, at 480×800, so the first cell reflects the adapter's current state.
		grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		return grid.getChildAt(0).findViewById(id);
	}

	static <T extends Activity> GridView list(Class<T> c, int grid) throws Exception {
		GridView g = Robolectric.buildActivity(c).setup().get().findViewById(grid);
		// Waits until the list request has been answered and the adapter has at least one entry.
		assertTrue(waitFor(() -> g.getAdapter().getCount() > 0));
		return g;
	}

	MainActivity editor() throws Exception {
		File photo = new File(tmp.getRoot(), "photo.jpg");
		picture(photo, Color.WHITE, Bitmap.CompressFormat.JPEG);
		Intent i = new Intent().putExtra("filename", photo.getPath()).putExtra("way", "take");
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	@Test
	public void pendantsDownloadIntoTheEditor() throws Exception {
		// The served pendant is a red PNG, so the thumbnail and the final picture can be told
		// apart from the white photo by exact colour.
		picture(new File(data, "pendant/pa.png"), Color.RED, Bitmap.CompressFormat.PNG);
		GridView grid = list(OnlinePendantView.class, R.id.onlinegrid);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(waitFor(() -> {
			ImageView img = cell(grid, R.id.OnlineImageView);
			return img.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED;
		}));
		Button b = cell(grid, R.id.toDownload);
		assertEquals("下载", b.getText().toString());
		b.performClick();
		// The label changes only when the download completes and posts back to the main thread, so
		// it is polled.
		assertTrue(waitFor(() -> "已下载".equals(((Button) cell(grid, R.id.toDownload)).getText().toString())));
		assertTrue(new File(sd, "Mosaic_Camera/pendant/pa.png").isFile());

		MainActivity m = editor();
		assertEquals(21, m.pendantgallery.getAdapter().getCount());
		// Position 0 is clicked; the exact-red check below shows that the pendant placed is the
		// downloaded one.
		m.pendantgallery.performItemClick(null, 0, 0);
		Bitmap out = ((PhotoEditionView2) m.findViewById(R.id.pev2)).getPhoto(640);
		int[] px = new int[out.getWidth() * out.getHeight()];
		out.getPixels(px, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
		// The photo is white, so a pure red pixel in the 640-wide rendering shows the red pendant
		// was drawn onto it.
		assertTrue(Arrays.stream(px).anyMatch(c -> c == Color.RED));
	}

	@Test
	public void fontsDownloadIntoTheEditor() throws Exception {
		File ttf = new File(data, "font/tf.ttf");
		picture(new File(data, "font/tf.png"), Color.BLUE, Bitmap.CompressFormat.PNG);
		// The source path is relative to the working directory, so the test must run from the
		// project root.
		Files.copy(Paths.get("stubs/data/font/mono.ttf"), ttf.toPath());
		GridView grid = list(OnlineFontView.class, R.id.onlinegrid);
		((Button) cell(grid, R.id.toDownload)).performClick();
		assertTrue(waitFor(() -> new File(sd, "Mosaic_Camera/font_back/tf.png").isFile()
				&& "已下载".equals(((Button) cell(grid, R.id.toDownload)).getText().toString())));
		// Same length as the served file, so the font arrived whole.
		assertEquals(ttf.length(), new File(sd, "Mosaic_Camera/font/tf.ttf").length());

		MainActivity m = editor();
		// 5 fonts are offered; clicking position 0 puts the chosen typeface in font_now.
		assertEquals(5, m.fontgrid.getAdapter().getCount());
		m.fontgrid.performItemClick(null, 0, 0);
		// The monospaced font gives narrow letters a wide advance, as the default font does not.
		Paint p = new Paint();
		p.setTypeface(m.font_now);
		float width = p.measureText("iiii");
		p.setTypeface(Typeface.createFromFile(ttf));
		// The widths match the downloaded font's within 0.01 and differ from the default's, so
		// font_now comes from tf.ttf.
		assertEquals(p.measureText("iiii"), width, 0.01f);
		p.setTypeface(Typeface.DEFAULT);
		assertNotEquals(p.measureText("iiii"), width, 0.01f);
	}

	@Test
	public void cutOffFontDownloadLeavesNoFile() throws Exception {
		picture(new File(data, "font/tf.png"), Color.BLUE, Bitmap.CompressFormat.PNG);
		// An empty file at the served path; its bytes are sent by the context below instead.
		new File(data, "font/tf.ttf").createNewFile();
		// Java's HttpServer picks the context with the longest matching path, so this exact path
		// wins over any shorter one the stub server has.
		server.createContext("/m/font/tf.ttf", ex -> {
			// Length 0 means chunked transfer of unknown length. 5000 bytes are sent and then the
			// handler throws, so the body ends without its final chunk and the client sees a
			// broken stream.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[5000]);
			ex.getResponseBody().flush();
			throw new IOException("network dropped");
		});
		GridView grid = list(OnlineFontView.class, R.id.onlinegrid);
		((Button) cell(grid, R.id.toDownload)).performClick();
		// One toast reports the failure, and no partly written font file may remain.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
		assertFalse(new File(sd, "Mosaic_Camera/font/tf.ttf").exists());
	}

	@Test
	public void dakaDownloadOpensTheEditor() throws Exception {
		picture(new File(data, "daka/dk.jpg"), Color.GREEN, Bitmap.CompressFormat.JPEG);
		GridView grid = list(Onlinedaka.class, R.id.onlinegrid_daka);
		Activity a = (Activity) grid.getContext();
		Button b = cell(grid, R.id.toDownload_daka);
		assertEquals("下载", b.getText().toString());
		b.performClick();
		Intent[] started = new Intent[1];
		// The editor is started when the download completes on another thread, so the intent is
		// polled; the array lets the lambda store it.
		assertTrue(waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null));
		File stored = new File(sd, "Mosaic_Camera/daka/dk.jpg");
		assertTrue(stored.isFile());
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(stored.getPath(), started[0].getStringExtra("filename"));
		assertEquals("take", started[0].getStringExtra("way"));

		b = cell(grid, R.id.toDownload_daka);
		assertEquals("恶搞", b.getText().toString());
		// Once the file is stored, the label has changed and a click opens the editor at once on
		// the stored file, with no wait.
		b.performClick();
		assertEquals(stored.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("filename"));
	}

	@Test
	public void failedListShowsError() throws Exception {
		// With the server stopped, the proxy connection fails, so each screen's list request
		// fails.
		server.stop(0);
		Class<?>[] screens = { OnlinePendantView.class, OnlineFontView.class, Onlinedaka.class };
		for (int i = 0; i < screens.length; i++) {
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup();
			// The toast count adds up across the loop, so after screen i it is i+1; the copy
			// exists because the lambda needs an effectively final value.
			int shown = i + 1;
			assertTrue(waitFor(() -> ShadowToast.shownToastCount() == shown));
			assertEquals("出错", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The screens come up while their list request is still unanswered, and fill in after. */
	@Test
	public void listsLoadWhileTheScreensAreUp() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		picture(new File(data, "x.png"), Color.RED, Bitmap.CompressFormat.PNG);
		// One entry whose URLs name a made-up host; through the proxy the stub server answers
		// them.
		byte[] one = "[{\"id\":\"1\",\"thumn_url\":\"http://apk.example:88/m/x.png\",\"image_url\":\"http://apk.example:88/m/x.png\"}]"
				.getBytes("UTF-8");
		for (String name : new String[] { "kuso_p2", "font", "daka" }) {
			server.createContext("/m/select_" + name + ".jsp", ex -> {
				try {
					// Each list request is held until countDown, or for at most 10 seconds, so the
					// screens come up with no answer yet.
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				ex.sendResponseHeaders(200, one.length);
				ex.getResponseBody().write(one);
				ex.close();
			});
		}
		Class<?>[] screens = { OnlinePendantView.class, OnlineFontView.class, Onlinedaka.class };
		int[] grids = { R.id.onlinegrid, R.id.onlinegrid, R.id.onlinegrid_daka };
		GridView[] shown = new GridView[3];
		for (int i = 0; i < 3; i++) {
			shown[i] = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get().findViewById(grids[i]);
			// Still 0 right after setup, which shows that setup did not wait for the list.
			assertEquals(0, shown[i].getAdapter().getCount());
		}
		answer.countDown();
		for (GridView g : shown) {
			assertTrue(waitFor(() -> g.getAdapter().getCount() == 1));
		}
	}

	@Test
	public void tabHostHasBothTabs() {
		MyTabHostFive t = Robolectric.buildActivity(MyTabHostFive.class).setup().get();
		ShadowTabHost h = shadowOf(t.getTabHost());
		// The tabs are found by their tags, layout1 and layout2, and identified by the activity
		// their content intent starts.
		assertEquals(OnlinePendantView.class.getName(), Shadow.<ShadowTabHost.ShadowTabSpec>extract(
				h.getSpecByTag("layout1")).getContentAsIntent().getComponent().getClassName());
		assertEquals(OnlineFontView.class.getName(), Shadow.<ShadowTabHost.ShadowTabSpec>extract(
				h.getSpecByTag("layout2")).getContentAsIntent().getComponent().getClassName());
	}
}
