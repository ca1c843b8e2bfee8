package com.solsano.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor's canvas. The photo is drawn fitted into the view and centred in it (like an
 * ImageView's fitCenter), pendants on it, and the delete icon at the current pendant's top-right
 * corner. Pendants keep their place, size and angle in photo pixels, so getPhoto draws them onto
 * the photo just as they show.
 */
public class PhotoEditionView2 extends View {
	/** while false, the photo itself stays put */
	public boolean bgmove;
	/** while true, tapping a pendant (the text bubble) opens the text input */
	public boolean iftext;

	private static final int NONE = 0, MOSAIC = 1, ERASER = 2;
	/** mosaic block size in photo pixels */
	private static final int BLOCK = 12;

	private int viewWidth, viewHeight;
	private float adjust;
	private HashMap<String, PendantParser.Entry> idPendant;
	private Bitmap deletePendant;
	private GridView colorGrid;
	private LinearLayout inputrel, bottombar;
	private EditText edittext;
	private RelativeLayout bottomgallery;
	private Activity activity;

	private Bitmap photo, plain, mosaic;
	private ArrayList<Pendant> pendants = new ArrayList<Pendant>();
	private Pendant current, touched;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/** photo → view: scale, then offset; dx, dy is how far the photo was moved (bgmove) */
	private float scale = 1, ox, oy, dx, dy;
	private int brush = NONE, radius = 61;
	private float lastX, lastY, downX, downY, startDist, startAngle, startScale, startRot;
	private boolean moved, resync;

	/** A picture on the photo: centre x, y and scale in photo pixels, angle in degrees. */
	private static class Pendant {
		Bitmap bmp;
		float x, y, scale, angle;

		Matrix matrix() {
			Matrix m = new Matrix();
			m.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
			m.postScale(scale, scale);
			m.postRotate(angle);
			m.postTranslate(x, y);
			return m;
		}
	}

	public PhotoEditionView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * viewWidth × viewHeight is where the photo fits until the view is laid out; frameSize is not
	 * needed here. adjust scales the delete icon.
	 */
	public void initiate(int viewWidth, int viewHeight, int frameSize,
			float adjust, HashMap<String, PendantParser.Entry> idPendant,
			Bitmap deletePendant, GridView colorGrid, LinearLayout inputrel,
			EditText edittext, LinearLayout bottombar,
			RelativeLayout bottomgallery, Activity activity) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.adjust = adjust;
		this.idPendant = idPendant;
		this.deletePendant = deletePendant;
		this.colorGrid = colorGrid;
		this.inputrel = inputrel;
		this.edittext = edittext;
		this.bottombar = bottombar;
		this.bottomgallery = bottomgallery;
		this.activity = activity;
	}

	/** Shows a copy of b as the photo; pendants stay only if keepPendants. */
	public void loadOriginalPhoto(Bitmap b, boolean keepPendants) {
		if (b == null) {
			return;
		}
		if (photo != null) {
			photo.recycle();
		}
		photo = b.copy(Bitmap.Config.ARGB_8888, true);
		if (!keepPendants) {
			clearAll();
		}
		invalidate();
	}

	public void loadOriginalPhoto2(Bitmap b) {
		loadOriginalPhoto(b, false);
	}

	/** The photo with its strokes and every pendant, at the photo's own pixel size. */
	public Bitmap getPhoto(int size) {
		Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(out);
		for (Pendant p : pendants) {
			c.drawBitmap(p.bmp, p.matrix(), paint);
		}
		return out;
	}

	/** Places b as the entry for id says and makes it the current pendant. */
	public void addPendant(String id, Bitmap b) {
		PendantParser.Entry e = idPendant.get(id);
		Pendant p = new Pendant();
		p.bmp = b;
		p.x = e.x * photo.getWidth();
		p.y = e.y * photo.getHeight();
		p.scale = e.width * photo.getWidth() / b.getWidth();
		pendants.add(p);
		current = p;
		invalidate();
	}

	/** Swaps the current pendant's picture, keeping its place, scale and angle. */
	public void changePendant(Bitmap b) {
		if (current == null) {
			return;
		}
		current.bmp = b;
		invalidate();
	}

	public void clearAll() {
		pendants.clear();
		current = null;
		touched = null;
		invalidate();
	}

	/** Keeps a copy of the photo as it is now, and its mosaic, for the brushes. */
	public void saveNoSolsanoPhoto() {
		plain = photo.copy(Bitmap.Config.ARGB_8888, false);
		int w = photo.getWidth(), h = photo.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(plain, Math.max(1, w / BLOCK),
				Math.max(1, h / BLOCK), false);
		mosaic = Bitmap.createScaledBitmap(small, w, h, false);
		small.recycle();
	}

	public void addSolsano() {
		brush = MOSAIC;
	}

	public void addEraser() {
		brush = ERASER;
	}

	/** Sets the brush radius (view pixels); returns the seek bar's progress for it. */
	public int changeSolsanoRadius(int r) {
		radius = r;
		return r - 41;
	}

	public void endSolsano() {
		brush = NONE;
	}

	public void recycleAll() {
		for (Bitmap b : new Bitmap[] { photo, plain, mosaic, deletePendant }) {
			if (b != null) {
				b.recycle();
			}
		}
		for (Pendant p : pendants) {
			p.bmp.recycle();
		}
		pendants.clear();
	}

	/** Fits the photo into the view (or viewWidth × viewHeight before layout), centred. */
	private void fit() {
		float w = getWidth() > 0 ? getWidth() : viewWidth;
		float h = getHeight() > 0 ? getHeight() : viewHeight;
		scale = Math.min(w / photo.getWidth(), h / photo.getHeight());
		ox = (w - photo.getWidth() * scale) / 2 + dx;
		oy = (h - photo.getHeight() * scale) / 2 + dy;
	}

	/** Where the delete icon's centre sits in view pixels: the pendant's top-right corner. */
	private float[] corner(Pendant p) {
		float[] c = { p.bmp.getWidth(), 0 };
		p.matrix().mapPoints(c);
		return new float[] { ox + c[0] * scale, oy + c[1] * scale };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (photo == null) {
			return;
		}
		fit();
		canvas.save();
		canvas.translate(ox, oy);
		canvas.scale(scale, scale);
		canvas.drawBitmap(photo, 0, 0, paint);
		for (Pendant p : pendants) {
			canvas.drawBitmap(p.bmp, p.matrix(), paint);
		}
		canvas.restore();
		if (current != null && brush == NONE) {
			float[] c = corner(current);
			float d = 15 * adjust;
			canvas.drawBitmap(deletePendant, null, new RectF(c[0] - d, c[1] - d,
					c[0] + d, c[1] + d), paint);
		}
	}

	/** The topmost pendant under view point x, y, or null. */
	private Pendant hit(float x, float y) {
		for (int i = pendants.size() - 1; i >= 0; i--) {
			Pendant p = pendants.get(i);
			Matrix inv = new Matrix();
			p.matrix().invert(inv);
			float[] q = { (x - ox) / scale, (y - oy) / scale };
			inv.mapPoints(q);
			if (q[0] >= 0 && q[1] >= 0 && q[0] < p.bmp.getWidth()
					&& q[1] < p.bmp.getHeight()) {
				return p;
			}
		}
		return null;
	}

	/** Paints the brush along view points a → b, onto the photo. */
	private void stroke(float ax, float ay, float bx, float by) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(new BitmapShader(brush == MOSAIC ? mosaic : plain,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(2 * radius / scale);
		Canvas c = new Canvas(photo);
		c.drawLine((ax - ox) / scale, (ay - oy) / scale, (bx - ox) / scale,
				(by - oy) / scale, p);
		p.setStyle(Paint.Style.FILL);
		c.drawCircle((bx - ox) / scale, (by - oy) / scale, radius / scale, p);
	}

	private void openInput() {
		inputrel.setVisibility(View.VISIBLE);
		bottombar.setVisibility(View.GONE);
		bottomgallery.setVisibility(View.GONE);
		colorGrid.setVisibility(View.GONE);
		edittext.requestFocus();
		((InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
				edittext, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		fit();
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moved = false;
			resync = false;
			if (brush != NONE) {
				stroke(x, y, x, y);
				break;
			}
			if (current != null) {
				float[] c = corner(current);
				if (Math.abs(x - c[0]) <= 15 * adjust
						&& Math.abs(y - c[1]) <= 15 * adjust) {
					pendants.remove(current);
					current = null;
					touched = null;
					invalidate();
					return true;
				}
			}
			touched = hit(x, y);
			if (touched != null) {
				current = touched;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched != null && e.getPointerCount() == 2) {
				startDist = distance(e);
				startAngle = angle(e);
				startScale = touched.scale;
				startRot = touched.angle;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) + Math.abs(y - downY) > 10) {
				moved = true;
			}
			if (resync) {
				resync = false;
			} else if (brush != NONE) {
				stroke(lastX, lastY, x, y);
			} else if (touched != null && e.getPointerCount() >= 2) {
				touched.scale = startScale * distance(e) / startDist;
				touched.angle = startRot + angle(e) - startAngle;
			} else if (touched != null) {
				touched.x += (x - lastX) / scale;
				touched.y += (y - lastY) / scale;
			} else if (bgmove) {
				dx += x - lastX;
				dy += y - lastY;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left at index 0 may be another one: take up its place afresh
			resync = true;
			break;
		case MotionEvent.ACTION_UP:
			if (iftext && touched != null && !moved) {
				openInput();
			}
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	private float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0),
				e.getX(1) - e.getX(0)));
	}
}
