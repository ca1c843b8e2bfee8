/*
 * ImageView that paints a bitmap at its top-left and fits a string over it. onDraw takes 60% of
 * the view's width and height as the text area and wraps the text with calText. It then steps the
 * text size up or down one unit at a time until the wrapped lines, each calTextHeight tall, fill
 * that height, and draws them from one third down the leftover space. setText replaces the string
 * and requests a redraw.
 */
package com.peldetro.imagetexts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Vector;

public class TextImage extends ImageView {

	private Vector<String> m_lines = new Vector<String>();

	/**
	 * Kept between draws, so each onDraw adjusts from the size fitted last time rather than from
	 * 40.
	 */
	int textsize=40;
	int totalHeight;
	String text = "\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9\u70b9";

	/**
	 * Drawn in onDraw. Only the (Context, AttributeSet) constructor loads it, as a mutable
	 * ARGB_8888 copy of the d0 drawable.
	 */
	Bitmap bitmap;

	int aviHeight;
	int aviWidth;

	public TextImage(Context context) {
		super(context);
		System.out.println("初始化");
	}

	public TextImage(Context context, Bitmap bitmap) {
		super(context);
		setImageBitmap(bitmap);
	}

	public TextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("初始化");

		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.d0).copy(Bitmap.Config.ARGB_8888, true);

	}

	public TextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String edittext) {
		text = edittext;
		System.out.println("text");
		postInvalidate();
	}

	/*
	 * 根据可用宽度产生行集合，即连续字符串的集合 paint 画笔 ，用于度量字符占用宽度 text 要处理的字符串 aviWidth 用于此行的最大行宽
	 * return 返回行集合
	 */
	protected Vector<String> calText(Paint paint, String text) {
		Vector<String> lslt_str = new Vector<String>();

		int nSize;
		while (text.length() > 0) // 逐行截取字符串
		{
			// Each line takes as many leading characters as fit within aviWidth at the current
			// text size, and at least one, so a character wider than aviWidth still moves on.
			nSize = Math.max(1, paint.breakText(text, true, aviWidth, null));
			lslt_str.add(text.substring(0, nSize));
			text = text.substring(nSize);
		}
		return lslt_str;
	}

	/*
	 * 计算文字高度 paint 画笔 ，用于度量字符占用高度 return 返回字符串高度
	 */
	public int calTextHeight(Paint paint)
	{
		FontMetrics fm = paint.getFontMetrics();
		// Line height is the rounded-up ascent-to-descent span plus 2; for example, ascent -30.2
		// and descent 7.9 give ceil(38.1) + 2 = 41.
		int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
		return textHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		// Empty text gives no lines to fit, so only the background is drawn.
		if (text.length() == 0) {
			return;
		}
		 aviHeight=getHeight()*60/100;
		 aviWidth=getWidth()*60/100;
		Paint textPaint = new Paint();
		textPaint.setTextSize(textsize);
		textPaint.setColor(Color.BLACK);
		m_lines = calText(textPaint, text);
		int textHeight = calTextHeight(textPaint);
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		// A single line first grows until its width comes within 10 of aviWidth or its height
		// within 10 of aviHeight; a 500x800 view gives limits of 300 and 480.
		if (m_lines.size()==1) {
			while (rect.width() < aviWidth - 10 && textHeight < aviHeight - 10) // 递增文字大小
			{
				textsize++;
				textPaint.setTextSize(textsize);
				textPaint.getTextBounds(text, 0, text.length(), rect);
				textHeight = calTextHeight(textPaint);
			}
			System.out.println("width" + rect.width());
		}
		totalHeight = m_lines.size() * textHeight;
		if (totalHeight < aviHeight) {

			
			while (totalHeight < aviHeight - 10) // 递增文字大小
			{
				textsize++;
				textPaint.setTextSize(textsize);
				m_lines = calText(textPaint, text);
				textHeight = calTextHeight(textPaint);
				totalHeight = m_lines.size() * textHeight;			
			}
		}

		// Runs after the growth loops, which can overshoot, and shrinks the text until the wrapped
		// lines are no taller than aviHeight.
		while (totalHeight > aviHeight) // 减小文字大小
		{
			textsize--;
			textPaint.setTextSize(textsize);
			m_lines = calText(textPaint, text);
			textHeight = calTextHeight(textPaint);
			totalHeight = m_lines.size() * textHeight;

		}
		Rect firstRect = new Rect();
		textPaint.getTextBounds(m_lines.get(0), 0, m_lines.get(0).length(),
				firstRect);
		System.out.println("每个字的宽度" + firstRect.width());

		// drawText takes a baseline, so y moves down one line height before each line. For
		// example, a height of 800 with 3 lines of 50 starts at (800-150)/3 = 216 and draws
		// baselines at 266, 316 and 366.
		int y = (getHeight() - m_lines.size() * textHeight) / 3;

		System.out.println("y" + y);
		for (String strLine : m_lines) {
			y += textHeight;
			// Every line uses the same x, centred on the first line's width, so a shorter last
			// line starts at the first line's left edge.
			canvas.drawText(strLine, (getWidth() - firstRect.width()) / 2, y,
					textPaint);
		}

	}

}
