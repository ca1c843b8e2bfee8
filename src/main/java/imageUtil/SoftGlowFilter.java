package imageUtil;

import android.graphics.Bitmap;

/**
 * Whitening soft glow: a box blur of the picture (radius blurRadius) is screened over it, then
 * brightness is added and contrast raised (both as fractions, e.g. 0.1f for 10%).
 */
public class SoftGlowFilter {
	Bitmap srcBitmap;
	Bitmap dstBitmap;
	int blurRadius;
	float brightness;
	float contrast;

	public SoftGlowFilter(Bitmap bitmap, int blurRadius, float brightness,
			float contrast) {
		srcBitmap = bitmap;
		this.blurRadius = blurRadius;
		this.brightness = brightness;
		this.contrast = contrast;
	}

	public SoftGlowFilter imageProcess() {
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int[] p = ImageUtil.pixels(srcBitmap);
		int[] tmp = new int[p.length];
		int[] blur = new int[p.length];
		boxPass(p, tmp, h, w, w, 1, blurRadius);
		boxPass(tmp, blur, w, h, 1, w, blurRadius);
		float k = 1 + contrast, add = 128 + brightness * 255;
		for (int i = 0; i < p.length; i++) {
			int c = p[i], b = blur[i];
			p[i] = ImageUtil.argb(c >>> 24, tone(c, b, 16, k, add),
					tone(c, b, 8, k, add), tone(c, b, 0, k, add));
		}
		dstBitmap = ImageUtil.toBitmap(p, w, h);
		return this;
	}

	public Bitmap getDstBitmap() {
		return dstBitmap;
	}

	// Screen blend of one channel, then contrast around mid-grey and brightness.
	static int tone(int c, int b, int s, float k, float add) {
		int x = (c >> s) & 0xff, y = (b >> s) & 0xff;
		int screen = 255 - (255 - x) * (255 - y) / 255;
		return Math.round((screen - 128) * k + add);
	}

	/**
	 * One direction of a box blur, O(n) with a running sum: each output is the mean of the 2r+1
	 * pixels around it along its line, the ends repeated. Line l, position i is at
	 * l * lineStride + i * step. Alpha is copied.
	 */
	static void boxPass(int[] in, int[] out, int lines, int len, int lineStride,
			int step, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStride;
			int sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				int at = base + i * step;
				out[at] = (in[at] & 0xff000000) | (sr / div << 16)
						| (sg / div << 8) | (sb / div);
				int a = in[base + Math.min(i + r + 1, len - 1) * step];
				int d = in[base + Math.max(i - r, 0) * step];
				sr += ((a >> 16) & 0xff) - ((d >> 16) & 0xff);
				sg += ((a >> 8) & 0xff) - ((d >> 8) & 0xff);
				sb += (a & 0xff) - (d & 0xff);
			}
		}
	}
}
