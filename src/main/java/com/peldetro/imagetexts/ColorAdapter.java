/*
 * Backs a grid of colour swatches: each position stands for one colour resource id from the given
 * array, and getView paints a plain cell in that colour.
 */
package com.peldetro.imagetexts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Grid adapter with one cell filled with each colour resource.
 */
public class ColorAdapter extends BaseAdapter {
	private Context mContext;
	private int[] colors;

	public ColorAdapter(Context c, int[] colors) {
		mContext = c;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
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
		// A new View is built on every call, 60 pixels high and as wide as its column; getItem and
		// getItemId give only the position, so a listener looks the colour up in its own array.
		View cell = new View(mContext);
		cell.setBackgroundColor(mContext.getResources().getColor(colors[position]));
		cell.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 60));
		return cell;
	}
}
