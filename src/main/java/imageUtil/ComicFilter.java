/*
 * Turns a bitmap into a cartoon look: imageProcess reads the pixels and their luminance through
 * ImageUtil, outlines strong edges in black, posterises the rest, and keeps the result for
 * getDstBitmap, which stays null until imageProcess has run.
 */
package imageUtil;

import android.graphics.Bitmap;

/**
 * Painting look: colours posterised to four levels a channel, and black lines wherever the
 * brightness changes sharply.
 */
public class ComicFilter {
	Bitmap srcBitmap;
	Bitmap dstBitmap;

	public ComicFilter(Bitmap bitmap) {
		srcBitmap = bitmap;
	}

	public ComicFilter imageProcess() {
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int[] p = ImageUtil.pixels(srcBitmap);
		int[] lum = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			lum[i] = ImageUtil.lum(p[i]);
		}
		int[] out = new int[p.length];
		for (int y = 0; y < h; y++) {
			int up = (y > 0 ? y - 1 : y) * w, down = (y < h - 1 ? y + 1 : y) * w;
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = p[i];
				// Edge strength is the luminance gap between the left and right neighbours plus
				// the gap between the upper and lower ones, with neighbours clamped at the
				// borders; e.g. 100 against 140 across and 70 against 80 down gives 50, over 48,
				// so the pixel turns black.
				int edge = Math.abs(lum[y * w + (x < w - 1 ? x + 1 : x)]
						- lum[y * w + (x > 0 ? x - 1 : x)])
						+ Math.abs(lum[down + x] - lum[up + x]);
				if (edge > 48) {
					// Only the alpha byte survives, so edge pixels become black at the source's
					// opacity.
					out[i] = c & 0xff000000;
				} else {
					// 0..63 -> 0, 64..127 -> 85, 128..191 -> 170, 192..255 -> 255
					out[i] = (c & 0xff000000) | (((c >> 22) & 3) * 85 << 16)
							| (((c >> 14) & 3) * 85 << 8) | (((c >> 6) & 3) * 85);
				}
			}
		}
		dstBitmap = ImageUtil.toBitmap(out, w, h);
		return this;
	}

	public Bitmap getDstBitmap() {
		return dstBitmap;
	}
}
