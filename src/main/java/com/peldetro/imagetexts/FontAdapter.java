/*
 * Grid adapter for font choices. Image files named in imgs are read from the folder path and come
 * first, followed by the bundled drawables. getCount adds both lengths, and getView reuses the
 * fontadapter layout and sets its single ImageView by position. When imgs is null, only the
 * bundled drawables are listed.
 */
package com.peldetro.imagetexts;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FontAdapter extends BaseAdapter{
	/**
	 * Four bundled entries, always listed after any files.
	 */
	private int []fonts={R.drawable.ziti,R.drawable.katong,R.drawable.haibao,R.drawable.download_font};
	 private LayoutInflater inflater;
	 String [] imgs;
	 String path;
	    public FontAdapter(Activity context,String[] imgs,String path){
	    	inflater=context.getLayoutInflater();
	    	this.imgs=imgs;
	    	this.path=path;
	    }
		@Override
		public int getCount() {
			if (imgs!=null) {
				return  fonts.length+imgs.length;
			}else {
				return fonts.length;
			}			
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId always returns 0, so callers must work from the
			// position itself.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
    			convertView=inflater.inflate(R.layout.fontadapter, null);
    		}	
			ImageView fontview=(ImageView)convertView.findViewById(R.id.fontview);
			if (imgs!=null) {
					// Positions below imgs.length map to files under path. Later positions map
					// into fonts, offset by imgs.length; e.g. with 3 files, position 5 shows
					// fonts[2].
					if (position<imgs.length) {						
						fontview.setImageURI(Uri.parse(path+"/"+imgs[position]));
					}else fontview.setImageResource(fonts[position-(imgs.length)]);				
			}else {
				fontview.setImageResource(fonts[position]);
			}
			return convertView;
		}

}
