package com.peldetro.imagetexts;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery adapter. Downloaded pendant images from sdpath come first, then the bundled pendant
 * resources. It builds a fresh 150x150 ImageView on every call.
 */
public class PendantAdapter extends BaseAdapter {
	private Context mContext;
    private int[] pendants;
    private String[] names;
    private String sdpath;
	public PendantAdapter(Context c,int[] pendants,String[] names,String path){
		mContext=c;
		this.pendants=pendants;
		this.names=names;
		this.sdpath=path;
	}
	@Override
	public int getCount() {
			if (names!=null) {
				return  pendants.length+names.length;
			}else {
				return pendants.length;
			}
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
		ImageView image=new ImageView(mContext);
		image.setBackgroundResource(R.drawable.select);
		image.setAdjustViewBounds(true);
		image.setPadding(5, 5, 5, 5);
		image.setLayoutParams(new Gallery.LayoutParams(150, 150));
		// This background replaces the select background set above.
		image.setBackgroundResource(R.drawable.pendants_background);
		if (names!=null) {
			// Entries from sdpath come before the resources; e.g. with 2 names, position 3 shows
			// pendants[1].
			if (position<names.length) {
				image.setImageURI(Uri.parse(sdpath+"/"+names[position]));
			}else image.setImageResource(pendants[position-names.length]);
		}else {
			image.setImageResource(pendants[position]);
		}
		return image;
	}

}
