/*
 * Drives the photo editor end to end under Robolectric: a synthetic camera JPEG is written to
 * external storage and MainActivity is opened on it. Each test clicks the real buttons and
 * galleries and touches PhotoEditionView2 with hand-built MotionEvents at view points computed
 * from photo pixels. It then checks pixels of getPhoto snapshots. Colours are compared with a
 * tolerance because the photo went through JPEG.
 */
package com.peldetro.imagetexts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.solsano.edit.PhotoEditionView2;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The editor, through MainActivity opened with a camera photo (way "take"). */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	MainActivity a;
	/**
	 * The editor view; every check reads its output through photo().
	 */
	PhotoEditionView2 pev2;

	/** A 600×800 photo of two gradients (no blue, no white) as the camera writes it. */
	@Before
	public void open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 600; x++) {
				// Red runs from 40 to 199 across and green from 40 to 199 down, with blue fixed at
				// 40; e.g. (300, 400) is rgb(120, 120, 40). Red steps up only every 3 or 4 pixels,
				// since 160/600 is under one.
				b.setPixel(x, y, Color.rgb(40 + x * 160 / 600, 40 + y * 160 / 800, 40));
			}
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			// JPEG is lossy, so reference pixels are taken from photo() after loading, never from
			// b.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Extras the activity starts with: the photo's path and the way it was obtained.
		Intent i = new Intent().putExtra("filename", f.getPath()).putExtra("way", "take");
		a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		pev2 = (PhotoEditionView2) a.findViewById(R.id.pev2);
	}

	Bitmap photo() {
		// getPhoto returns a new bitmap at the photo's own pixel size with every pendant drawn in,
		// so each call is a snapshot that later edits do not change.
		return pev2.getPhoto(640);
	}

	void click(int id) {
		// performClick runs the view's click listener at once, on the calling thread.
		a.findViewById(id).performClick();
	}

	/**
	 * No item view is passed; the position doubles as the item id.
	 */
	void choose(int id, int pos) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, pos, pos);
	}

	/** Photo pixel x → view pixel: the photo is drawn fitted and centred in pev2. */
	float[] view(float x, float y) {
		Bitmap p = photo();
		// The same fit-and-centre scale as PhotoEditionView2.fit but without its dx, dy drag
		// offset, so this holds only while the photo has not been moved. For a 600×800 photo in a
		// 480×800 view, s is 0.8 and photo point (300, 400) maps to (240, 400).
		float s = Math.min((float) pev2.getWidth() / p.getWidth(), (float) pev2.getHeight() / p.getHeight());
		return new float[] { (pev2.getWidth() - p.getWidth() * s) / 2 + x * s,
				(pev2.getHeight() - p.getHeight() * s) / 2 + y * s };
	}

	/** One finger from photo point (x0, y0) to (x1, y1), in 4 moves. */
	void stroke(float x0, float y0, float x1, float y1) {
		float[] p = view(x0, y0), q = view(x1, y1);
		touch(MotionEvent.ACTION_DOWN, p);
		// Each move goes a further quarter of the way; when start and end match, the finger never
		// travels over 10 view pixels, so the view treats the gesture as a tap.
		for (int k = 1; k <= 4; k++) {
			touch(MotionEvent.ACTION_MOVE, new float[] { p[0] + (q[0] - p[0]) * k / 4, p[1] + (q[1] - p[1]) * k / 4 });
		}
		touch(MotionEvent.ACTION_UP, q);
	}

	void touch(int action, float[] p) {
		// A single-pointer event with zero down and event times, delivered through the view's
		// normal touch dispatch.
		pev2.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
	}

	/** Two fingers at c ± d, level. */
	void two(int action, float[] c, float d) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			// Pointer 0 sits d left of c and pointer 1 sits d right, so the fingers are 2d apart
			// on one level line and the pinch angle is 0.
			pc[i].x = c[0] + (i == 0 ? -d : d);
			pc[i].y = c[1];
		}
		// Two pointers, no meta or button state, precision 1 and no flags; the action passed in
		// may carry a pointer index.
		pev2.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static boolean near(int c, int d) {
		// The channel differences must sum to under 30, loose enough to absorb JPEG noise and
		// resampling.
		return Math.abs(Color.red(c) - Color.red(d)) + Math.abs(Color.green(c) - Color.green(d))
				+ Math.abs(Color.blue(c) - Color.blue(d)) < 30;
	}

	@Test
	public void text() {
		Bitmap before = photo();
		int w = before.getWidth(), h = before.getHeight();
		// the untouched placeholder is dropped; cancel removes the bubble
		click(R.id.drawtext);
		// Adding the bubble alone changes the snapshot, so the placeholder is drawn.
		assertFalse(photo().sameAs(before));
		click(R.id.confirmtext);
		assertTrue(photo().sameAs(before));
		click(R.id.drawtext);
		click(R.id.canceltext);
		assertTrue(photo().sameAs(before));

		// The bubble is centred and half the photo wide, so its left edge is at w/4; w/4 + w/15
		// (190 for w = 600) is a point just inside it.
		click(R.id.drawtext);
		// the bubble (d0, white) sits in the middle, half the photo wide
		assertTrue(near(photo().getPixel(w / 4 + w / 15, h / 2), Color.WHITE));
		// A tap at the photo's centre lands on the bubble; with text mode on and no movement, the
		// release opens the input row and hides the bottom bar.
		stroke(w / 2, h / 2, w / 2, h / 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottombar).getVisibility());
		((EditText) a.findViewById(R.id.inputtext)).setText("hi");
		click(R.id.entertext);
		assertEquals(View.GONE, a.findViewById(R.id.input_layout).getVisibility());
		// Style 1 turns the bubble's fill at the same probe point to 0xfffff8dc.
		choose(R.id.stylegallery, 1);
		Bitmap styled = photo();
		assertTrue(near(styled.getPixel(w / 4 + w / 15, h / 2), 0xfffff8dc));
		choose(R.id.colorgrid, 0);
		Bitmap blue = photo();
		// The photo's blue is fixed at 40, so no pixel is near pure blue before colour 0 is
		// chosen; afterwards over 20 are, from the text.
		assertTrue(count(blue, Color.BLUE) > 20 && count(styled, Color.BLUE) == 0);
		choose(R.id.fontrgrid, 1);
		// A different font changes the drawn pixels even with the same text and colour.
		assertFalse(photo().sameAs(blue));
		// Confirming keeps both the styled bubble and its blue text on the photo.
		click(R.id.confirmtext);
		assertTrue(near(photo().getPixel(w / 4 + w / 15, h / 2), 0xfffff8dc));
		assertTrue(count(photo(), Color.BLUE) > 20);
	}

	/**
	 * Counts the pixels within near's tolerance of color by scanning every pixel, width × height
	 * getPixel calls.
	 */
	static int count(Bitmap b, int color) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				n += near(b.getPixel(x, y), color) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void mosaic() {
		Bitmap before = photo();
		int w = before.getWidth(), h = before.getHeight();
		click(R.id.mosicpen);
		// 20 is what changeSolsanoRadius returns for the view's starting radius of 61 (61 − 41).
		assertEquals(20, ((SeekBar) a.findViewById(R.id.mosicseek)).getProgress());
		// Brushes from the centre to 10 photo pixels right; the 61-pixel view radius covers every
		// probe below.
		stroke(w / 2, h / 2, w / 2 + 10, h / 2);
		// a block: one colour over pixels that differed
		Bitmap m = photo();
		// Mosaic blocks are 12 photo pixels (BLOCK); with a 600×800 photo the block holding (301,
		// 402) spans x 300–311 and y 396–407, so (310, 402) and (301, 407) share its colour though
		// the source differs between 301 and 310.
		int x = w / 2 + 1, y = h / 2 + 2;
		assertNotEquals(before.getPixel(x, y), before.getPixel(x + 9, y));
		assertEquals(m.getPixel(x, y), m.getPixel(x + 9, y));
		assertEquals(m.getPixel(x, y), m.getPixel(x, y + 5));
		// A pixel three rows from the bottom lies outside the brush and stays exact.
		assertEquals(before.getPixel(x, h - 3), m.getPixel(x, h - 3));
		// The eraser paints from the kept plain copy of the photo, restoring the original pixels
		// exactly.
		click(R.id.changetoeraser);
		stroke(w / 2, h / 2, w / 2 + 10, h / 2);
		assertEquals(before.getPixel(x, y), photo().getPixel(x, y));
		assertEquals(before.getPixel(x + 9, y), photo().getPixel(x + 9, y));
		click(R.id.changetomosic);
		stroke(w / 2, h / 2, w / 2 + 10, h / 2);
		// Cancel discards every stroke, including those made before the eraser was used.
		click(R.id.cancelmoisc);
		assertTrue(photo().sameAs(before));
	}

	@Test
	public void frame() {
		Bitmap before = photo();
		int w = before.getWidth(), h = before.getHeight();
		click(R.id.frame);
		choose(R.id.framegallery, 0);
		// Choosing frame 0 shows the frame overlay before anything is applied to the photo.
		assertEquals(View.VISIBLE, a.findViewById(R.id.photoframe).getVisibility());
		click(R.id.cancelframe);
		assertEquals(View.GONE, a.findViewById(R.id.photoframe).getVisibility());
		// Cancel leaves the photo itself untouched.
		assertTrue(photo().sameAs(before));
		click(R.id.frame);
		choose(R.id.framegallery, 0);
		click(R.id.confirmframe);
		Bitmap p = photo();
		// Confirming paints the frame into the photo: both corners take its red, 0xffe53935, while
		// the centre keeps its exact pixel.
		assertTrue(near(p.getPixel(2, 2), 0xffe53935) && near(p.getPixel(w - 3, h - 3), 0xffe53935));
		assertEquals(before.getPixel(w / 2, h / 2), p.getPixel(w / 2, h / 2));
	}

	/** Chooses a filter: FilterBitmap runs on a thread and posts its result and the dialog's dismissal. */
	Bitmap filter(int pos) throws Exception {
		click(R.id.addfilter);
		choose(R.id.filtergallery, pos);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Up to 400 rounds of 25 ms, about 10 s, each running whatever has been posted to the main
		// looper; the loop stops as soon as the dialog is gone.
		for (int k = 0; k < 400 && ShadowDialog.getLatestDialog().isShowing(); k++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return photo();
	}

	@Test
	public void filters() throws Exception {
		Bitmap before = photo();
		// Filter 3 changes the photo, and cancel brings back the exact original.
		assertFalse(filter(3).sameAs(before));
		click(R.id.cancelfilter);
		assertTrue(photo().sameAs(before));
		Bitmap filtered = filter(0);
		assertFalse(filtered.sameAs(before));
		click(R.id.confirmfilter);
		// Confirm keeps the filtered pixels exactly.
		assertTrue(photo().sameAs(filtered));
	}

	@Test
	public void pendant() {
		Bitmap before = photo();
		// 0xff990f0f is the red of pendant picture 0.
		int w = before.getWidth(), h = before.getHeight(), red = 0xff990f0f;
		click(R.id.addpendant);
		choose(R.id.pendantgallery, 0);
		assertTrue(near(photo().getPixel(w / 2, h / 2), red));
		// the delete icon sits at the pendant's top-right corner: p1 is shown w / 2 wide
		stroke(w * 3 / 4, h / 2 - w / 4, w * 3 / 4, h / 2 - w / 4);
		// A tap within 15 × adjust view pixels of the delete icon's centre removes the pendant;
		// (3w/4, h/2 − w/4) is its top-right corner when the picture is square.
		assertTrue(photo().sameAs(before));
		choose(R.id.pendantgallery, 0);
		// two fingers closing to half their distance shrink it to half
		assertTrue(near(photo().getPixel(w / 2 + 30, h / 2), red));
		float[] c = view(w / 2, h / 2);
		// The first finger lands on the pendant, 20 view pixels left of its centre, making it the
		// touched one.
		touch(MotionEvent.ACTION_DOWN, new float[] { c[0] - 20, c[1] });
		// Second finger down at index 1: the fingers are 40 apart, recorded as the start distance
		// along with the pendant's scale and angle.
		two(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c, 20);
		// Now 20 apart, so the scale becomes start × 20 / 40, half, and the level line leaves the
		// angle unchanged.
		two(MotionEvent.ACTION_MOVE, c, 10);
		// Lifting a finger makes the view skip its next move, so the remaining finger's position
		// does not jump the pendant.
		two(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c, 10);
		touch(MotionEvent.ACTION_UP, new float[] { c[0] - 10, c[1] });
		// At half size, a point 30 photo pixels right of centre is off the pendant while one 10
		// right is still on it.
		assertFalse(near(photo().getPixel(w / 2 + 30, h / 2), red));
		assertTrue(near(photo().getPixel(w / 2 + 10, h / 2), red));
		// Dragging moves the pendant by the finger's view delta divided by the scale, so it ends
		// centred 40 left and 60 below in photo pixels.
		stroke(w / 2, h / 2, w / 2 - 40, h / 2 + 60);
		click(R.id.confirmpendant);
		Bitmap p = photo();
		assertTrue(near(p.getPixel(w / 2 - 40, h / 2 + 60), red));
		assertFalse(near(p.getPixel(w / 2, h / 2), red));
	}

	@Test
	public void saveAndMenu() throws Exception {
		// The options menu is built into a PopupMenu's menu, which needs only a context and an
		// anchor view.
		assertTrue(a.onCreateOptionsMenu(new PopupMenu(a, pev2).getMenu()));
		Bitmap p = photo();
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into a SecurityException and allows everything else, so the exit on
		// save unwinds back to this method.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			click(R.id.save);
			// Reached only if saving returns without calling System.exit.
			fail();
		} catch (SecurityException e) {
		} finally {
			// Restored in finally, so later code runs under the previous manager.
			System.setSecurityManager(old);
		}
		// The share screen was started with the saved file's path in imgurl.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(shareActivity.class.getName(), i.getComponent().getClassName());
		String path = i.getStringExtra("imgurl");
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/Mosaic_Camera/"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved file keeps the photo's pixel size.
		assertEquals(p.getWidth(), saved.getWidth());
		assertEquals(p.getHeight(), saved.getHeight());
	}
}
