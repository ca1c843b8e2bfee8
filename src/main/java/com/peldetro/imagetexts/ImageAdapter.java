/*
 * Backs a Gallery of drawable thumbnails: each position maps to one drawable resource id from the
 * given array, and getView shows it in a fresh ImageView of fixed size.
 */
package com.peldetro.imagetexts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery adapter with one cell per drawable resource (text bubble styles, frame thumbnails).
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] imgs;

	public ImageAdapter(Context c, int[] imgs) {
		mContext = c;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		image.setImageResource(imgs[position]);
		image.setAdjustViewBounds(true);
		// Each thumbnail gets a fixed 150×100 pixel box, and setAdjustViewBounds lets the
		// ImageView keep the drawable's aspect ratio inside it.
		image.setLayoutParams(new Gallery.LayoutParams(150, 100));
		return image;
	}
}
