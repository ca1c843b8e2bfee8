package com.solsano.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures for the online grids: a cached one is returned at once, any other is fetched on
 * a thread (java.net, so the JVM's proxy setting applies) and handed to the callback on the UI
 * thread.
 */
public class AsyncImageLoader {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						drawable = new BitmapDrawable(context.getResources(), bitmap);
						synchronized (imageCache) {
							imageCache.put(imageUrl, drawable);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
