package imageUtil;

import android.graphics.Bitmap;

/**
 * LOMO look: a warm cross-processed colour shift (red up, blue down with lifted blacks) and a
 * vignette that darkens towards the corners.
 */
public class LomoFilter {
	Bitmap srcBitmap;
	Bitmap dstBitmap;

	public LomoFilter(Bitmap bitmap) {
		srcBitmap = bitmap;
	}

	public LomoFilter imageProcess() {
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int[] p = ImageUtil.pixels(srcBitmap);
		float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
		float max = cx * cx + cy * cy;
		if (max == 0) {
			max = 1;
		}
		for (int y = 0; y < h; y++) {
			float dy = (y - cy) * (y - cy);
			for (int x = 0; x < w; x++) {
				// d is 0 at the centre and 1 in the corners; the light falls to 25%.
				float d = ((x - cx) * (x - cx) + dy) / max;
				float f = 1 - 0.75f * d * d;
				int c = p[y * w + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				p[y * w + x] = ImageUtil.argb(c >>> 24,
						(int) (Math.min(255, r * 1.15f) * f), (int) (g * f),
						(int) ((b * 0.85f + 16) * f));
			}
		}
		dstBitmap = ImageUtil.toBitmap(p, w, h);
		return this;
	}

	public Bitmap getDstBitmap() {
		return dstBitmap;
	}
}
