package imageUtil;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
	static final int RED = Color.rgb(230, 90, 90), BLUE = Color.rgb(40, 60, 200);

	// 20x20: the left half red, the right half blue, an edge between x 9 and 10.
	static Bitmap picture() {
		int[] p = new int[400];
		for (int i = 0; i < 400; i++) {
			p[i] = i % 20 < 10 ? RED : BLUE;
		}
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.setPixels(p, 0, 20, 0, 0, 20, 20);
		return b;
	}

	static int sum(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		return Color.red(c) + Color.green(c) + Color.blue(c);
	}

	@Test
	public void eachFilterChangesThePictureAsNamed() {
		Bitmap src = picture();

		// 电影: the negative of each colour
		assertEquals(Color.rgb(25, 165, 165), ImageUtil.film(src).getPixel(3, 3));
		// 锐化: the red step at the edge grows, a flat area stays
		Bitmap sharp = ImageUtil.sharpenImageAmeliorate(src);
		assertTrue(Color.red(sharp.getPixel(9, 5)) - Color.red(sharp.getPixel(10, 5)) > 190);
		assertEquals(RED, sharp.getPixel(3, 3));
		// 浮雕: flat turns mid-grey, the edge does not
		Bitmap emboss = ImageUtil.emboss(src);
		assertEquals(Color.rgb(128, 128, 128), emboss.getPixel(3, 3));
		assertNotEquals(Color.rgb(128, 128, 128), emboss.getPixel(10, 5));
		// 复古: blue turns sepia, red over green over blue
		int old = ImageUtil.oldRemeber(src).getPixel(15, 15);
		assertTrue(Color.red(old) > Color.green(old) && Color.green(old) > Color.blue(old));
		// LOMO: a corner loses more light than a red pixel near the centre
		Bitmap lomo = new LomoFilter(src).imageProcess().getDstBitmap();
		assertTrue(sum(lomo, 0, 0) * 2 < sum(lomo, 9, 9));
		// 绘画: flat colours posterised, the edge black
		Bitmap comic = new ComicFilter(src).imageProcess().getDstBitmap();
		assertEquals(Color.rgb(255, 85, 85), comic.getPixel(3, 3));
		assertEquals(Color.BLACK, comic.getPixel(10, 5));
		// 美白: lighter everywhere
		Bitmap glow = new SoftGlowFilter(src, 10, 0.1f, 0.1f).imageProcess().getDstBitmap();
		for (int x = 0; x < 20; x++) {
			assertTrue(sum(glow, x, 7) > sum(src, x, 7));
		}

		for (Bitmap b : new Bitmap[] { sharp, emboss, lomo, comic, glow }) {
			assertEquals(20, b.getWidth());
			assertEquals(20, b.getHeight());
		}
		assertTrue(src.sameAs(picture()));
	}
}
