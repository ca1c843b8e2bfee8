/*
 * Robolectric tests of the home screen (FirstActivity) and of a few screens it leads to. The start
 * button opens a dialog: item 0 asks the camera for a photo (request code 1, with an EXTRA_OUTPUT
 * path) and item 1 asks for content (request code 0). Each of these tests feeds a result back
 * through receiveResult and checks that the editor, MainActivity, is started with the extra way
 * plus filename or imageurl. Building that editor sets the static Util.Pwidth and Util.Pheight,
 * which outlive the activity and are checked afterwards. The other tests cover the link buttons,
 * the back-key question, the colour grid and TextImage drawing.
 */
package com.peldetro.imagetexts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;

import com.activity.Guangchang;
import com.solsano.online.MyTabHostFive;
import com.solsano.online.Onlinedaka;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept alongside the activity so that a test can recreate the home screen through it.
	 */
	ActivityController<FirstActivity> controller;
	FirstActivity home;

	@Before
	public void setUp() {
		// Storage is reported mounted before the activity is built; the thumbnail test switches
		// the state on each run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before any test clicks.
		controller = Robolectric.buildActivity(FirstActivity.class).setup();
		home = controller.get();
	}

	/** Clicks "start" and the dialog's item, and returns the request that was started. */
	ShadowActivity.IntentForResult choose(int item) {
		home.findViewById(R.id.start).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The request is also queued as a plain started activity. Taking it off here means the
		// next getNextStartedActivity in each test returns what the result handler starts, such as
		// the editor.
		shadowOf(home).getNextStartedActivity();
		return shadowOf(home).getNextStartedActivityForResult();
	}

	static void writeJpeg(File f, int w, int h) throws Exception {
		// Creates missing parent folders, since the output path handed to the camera may point
		// into a folder that does not exist yet.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void cameraPhotoAtExtraOutputOpensTheEditorUnsquashed() throws Exception {
		ShadowActivity.IntentForResult req = choose(0);
		assertEquals(1, req.requestCode);
		// The test plays the camera: it writes the photo to the file the app named in
		// EXTRA_OUTPUT.
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(out.getPath()), 1600, 1200);
		// The result carries no Intent, so the editor can only be opened from the remembered
		// output path.
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, null);
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("take", editor.getStringExtra("way"));
		assertEquals(out.getPath(), editor.getStringExtra("filename"));
		// A landscape photo keeps 4:3 at the width that the screen-width rule gives (320 here).
		Robolectric.buildActivity(MainActivity.class, editor).setup();
		// The height follows from the ratio: 1200 * 320 / 1600 = 240.
		assertEquals(320, Util.Pwidth);
		assertEquals(240, Util.Pheight);
	}

	@Test
	public void cameraPhotoWithoutThumbnailIsOpenedAlsoAfterRecreation() throws Exception {
		ShadowActivity.IntentForResult req = choose(0);
		String out = ((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// An empty result Intent has no data thumbnail, so the file written here must be used
		// instead.
		writeJpeg(new File(out), 40, 30);
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		assertEquals(out, shadowOf(home).getNextStartedActivity().getStringExtra("filename"));
		// the home screen recreated while the camera was open, and no result Intent
		home = controller.recreate().get();
		// Called directly with request code 1 and null data; the recreated instance must still
		// know the output path.
		home.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(out, shadowOf(home).getNextStartedActivity().getStringExtra("filename"));
	}

	@Test
	public void cameraThumbnailIsSavedAndOpened() {
		// Runs once with storage mounted and once with it removed; in both cases the thumbnail
		// from the data extra must end up in a non-empty file whose path the editor gets.
		for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			ShadowActivity.IntentForResult req = choose(0);
			Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
			Intent editor = shadowOf(home).getNextStartedActivity();
			assertEquals("take", editor.getStringExtra("way"));
			assertTrue(new File(editor.getStringExtra("filename")).length() > 0);
		}
	}

	@Test
	public void pickedPictureOpensTheEditorAndCancelOpensNothing() {
		// Item 1 is the picker; its request code is 0, unlike the camera's 1.
		ShadowActivity.IntentForResult req = choose(1);
		assertEquals(0, req.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A picked picture is passed on as its content URI string under imageurl, not as a file
		// path.
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals("choose", editor.getStringExtra("way"));
		assertEquals(picked.toString(), editor.getStringExtra("imageurl"));
		// The host's picture is 100×100; the width factor on both axes makes it 320×320 here.
		Util.Pwidth = Util.Pheight = 0;
		Robolectric.buildActivity(MainActivity.class, editor).setup();
		assertEquals(320, Util.Pwidth);
		assertEquals(320, Util.Pheight);
	}

	@Test
	public void buttonsOpenTheSquareOnlineMaterialAndDaka() {
		home.findViewById(R.id.tosquare).performClick();
		Intent square = shadowOf(home).getNextStartedActivity();
		assertEquals(Guangchang.class.getName(), square.getComponent().getClassName());
		assertNotNull(square.getStringExtra("productName"));
		home.findViewById(R.id.onlinesucai).performClick();
		assertEquals(MyTabHostFive.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.playdaka).performClick();
		assertEquals(Onlinedaka.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyAsksBeforeFinishing() {
		// true means the key was consumed, so the activity does not finish on its own; a dialog
		// asks instead.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog button's click is handled through the main looper, so the looper is idled
		// before the outcome is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void colourScreenShowsTheTwentyOneColours() {
		TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		GridView grid = (GridView) t.findViewById(R.id.gridview);
		// 21 colours, the last at position 20 being teal.
		assertEquals(21, grid.getAdapter().getCount());
		assertEquals(t.getResources().getColor(R.color.teal),
				((ColorDrawable) grid.getAdapter().getView(20, null, grid).getBackground()).getColor());
	}

	@Test
	public void textImageDrawsItsTextOverTheBubble() {
		// Built from an empty attribute set and laid out by hand at 300×200, since it belongs to
		// no layout.
		TextImage view = new TextImage(home, Robolectric.buildAttributeSet().build());
		view.layout(0, 0, 300, 200);
		view.setText("Hi");
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// Counts opaque dark pixels (red below 80) in the box x 60 to 239, y 20 to 179, where the
		// text lies; more than 5 means glyphs were drawn.
		int dark = 0;
		for (int y = 20; y < 180; y++) {
			for (int x = 60; x < 240; x++) {
				int p = shot.getPixel(x, y);
				if (Color.alpha(p) == 255 && Color.red(p) < 80) {
					dark++;
				}
			}
		}
		assertTrue("text drawn", dark > 5);
		// Near the top edge, at (150, 10), the view paints plain white, clear of the text.
		assertEquals(Color.WHITE, shot.getPixel(150, 10));
	}

	/** Empty text, and a letter wider than a tall narrow view's text area: drawn, in bounded time. */
	@Test
	public void textImageDrawsEmptyTextAndAWideLetter() throws Exception {
		for (String text : new String[] { "", "W" }) {
			TextImage view = new TextImage(home, Robolectric.buildAttributeSet().build());
			view.layout(0, 0, 60, 600);
			view.setText(text);
			Canvas c = new Canvas(Bitmap.createBitmap(60, 600, Bitmap.Config.ARGB_8888));
			// Drawn on its own thread so that a draw that never ends fails the test at the 10
			// second timeout of get instead of hanging it; an exception thrown in draw comes back
			// from get as an ExecutionException.
			FutureTask<Void> draw = new FutureTask<>(() -> {
				view.draw(c);
				return null;
			});
			Thread t = new Thread(draw);
			// A daemon thread does not keep the JVM alive if a draw is still stuck after the
			// timeout.
			t.setDaemon(true);
			t.start();
			draw.get(10, TimeUnit.SECONDS);
		}
	}
}
