/*
 * Supplies one row per filter preview bitmap. getCount follows the list size, and getView inflates
 * the filteradpter layout only when no recycled view is given, then sets the bitmap and a fixed
 * label chosen by the same position. getItem and getItemId both return the position itself.
 */
package com.peldetro.imagetexts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterImageAdapter extends BaseAdapter {
	private Context mContext; 
	private ArrayList<Bitmap> lists;
	private LayoutInflater layoutInflater;
	public FilterImageAdapter(Context c,ArrayList<Bitmap> lists) {
		mContext = c; 
		layoutInflater=LayoutInflater.from(c);
		this.lists=lists;
	} 
	public int getCount() {
		return lists.size();
	} 
	public Object getItem(int position) {
		return position;
	} 
	public long getItemId(int position) {
		return position;
	} 
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.filteradpter, null);
		}
		ImageView image=(ImageView)convertView.findViewById(R.id.filter_item);
		image.setBackgroundResource(R.drawable.select); 
		image.setImageBitmap(lists.get(position));
		image.setAdjustViewBounds(true);
		image.setBackgroundColor(Color.alpha(1));  
		// Labels are matched to the bitmaps by index, so the list must hold at most seven entries;
		// an eighth position would index past this array.
		String[] txts={"电影","锐化","浮雕","复古","LOMO","绘画","美白"};
		TextView txt=(TextView)convertView.findViewById(R.id.filter_text);
		txt.setText(txts[position]);
		txt.setTextColor(Color.WHITE);
		return convertView;
	}
}
