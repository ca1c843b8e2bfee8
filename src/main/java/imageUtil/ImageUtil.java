package imageUtil;

import android.graphics.Bitmap;

/**
 * Whole-bitmap filters. Each returns a new ARGB_8888 bitmap of the source's size and leaves the
 * source unchanged. Alpha is kept as it was.
 */
public class ImageUtil {

	static int[] pixels(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		return p;
	}

	static Bitmap toBitmap(int[] p, int w, int h) {
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dst.setPixels(p, 0, w, 0, 0, w, h);
		return dst;
	}

	static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	static int argb(int a, int r, int g, int b) {
		return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	// 电影: a film negative, each colour channel inverted.
	public static Bitmap film(Bitmap src) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			p[i] = (p[i] & 0xff000000) | (~p[i] & 0x00ffffff);
		}
		return toBitmap(p, src.getWidth(), src.getHeight());
	}

	// 锐化: Laplacian sharpening, 5 * centre - the four neighbours (edges clamped).
	public static Bitmap sharpenImageAmeliorate(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = pixels(src);
		int[] out = new int[p.length];
		for (int y = 0; y < h; y++) {
			int up = (y > 0 ? y - 1 : y) * w, down = (y < h - 1 ? y + 1 : y) * w;
			for (int x = 0; x < w; x++) {
				int c = p[y * w + x];
				int l = p[y * w + (x > 0 ? x - 1 : x)];
				int r = p[y * w + (x < w - 1 ? x + 1 : x)];
				int u = p[up + x], d = p[down + x];
				out[y * w + x] = argb(c >>> 24, lap(c, l, r, u, d, 16),
						lap(c, l, r, u, d, 8), lap(c, l, r, u, d, 0));
			}
		}
		return toBitmap(out, w, h);
	}

	static int lap(int c, int l, int r, int u, int d, int s) {
		return 5 * ((c >> s) & 0xff) - ((l >> s) & 0xff) - ((r >> s) & 0xff)
				- ((u >> s) & 0xff) - ((d >> s) & 0xff);
	}

	static int lum(int c) {
		return (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
	}

	// 浮雕: grey relief, the brightness step from the upper-left neighbour plus 128.
	public static Bitmap emboss(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = pixels(src);
		int[] out = new int[p.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = p[y * w + x];
				int n = p[(y > 0 ? y - 1 : y) * w + (x > 0 ? x - 1 : x)];
				int g = lum(c) - lum(n) + 128;
				out[y * w + x] = argb(c >>> 24, g, g, g);
			}
		}
		return toBitmap(out, w, h);
	}

	// 复古: sepia tone.
	public static Bitmap oldRemeber(Bitmap src) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			p[i] = argb(c >>> 24, (r * 393 + g * 769 + b * 189) / 1000,
					(r * 349 + g * 686 + b * 168) / 1000,
					(r * 272 + g * 534 + b * 131) / 1000);
		}
		return toBitmap(p, src.getWidth(), src.getHeight());
	}
}
