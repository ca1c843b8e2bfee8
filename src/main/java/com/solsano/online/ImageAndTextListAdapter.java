/*
 * Fills grid cells from a list of ImageAndText items using the onlineitem layout, and caches each
 * cell's views in a Holder so recycled cells skip findViewById. Images come from AsyncImageLoader.
 * A cached drawable is shown at once; otherwise a placeholder is shown, and the load callback
 * finds the target view by its URL tag within the grid. Each cell's button gets a listener that
 * only prints an empty line.
 */
package com.solsano.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldetro.imagetexts.R;

import java.util.List;

public class ImageAndTextListAdapter  extends ArrayAdapter<ImageAndText> {
	private LayoutInflater inflater;
	private GridView listView;
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts,GridView listView) {
		super(activity, 0, imageAndTexts);
		this.listView= listView;
		asyncImageLoader = new AsyncImageLoader(); 
		inflater = activity.getLayoutInflater();
		context=activity;
	}
	/**
	 * Stored as the cell's tag the first time the cell is inflated, so a recycled convertView
	 * already carries its views.
	 */
	static class Holder{
		ImageView imageView;
		Button button;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.onlineitem,null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.OnlineImageView);
			holder.button=(Button) convertView.findViewById(R.id.toDownload);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
			ImageAndText imageAndText = getItem(position);
			String imageUrl = imageAndText.getImageUrl();
			System.out.println("imageurl"+imageUrl);
			// The URL tag is what the callback searches for; retagging a recycled view means a
			// late load for its old URL no longer finds it.
			holder.imageView.setTag(imageUrl);
		
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,imageUrl,  
                    new AsyncImageLoader.ImageCallback() { 
                        @Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) { 
                            // The lookup goes by tag instead of using holder.imageView, because by
                            // the time the load finishes the view may have scrolled away or been
                            // reused; a null result means no cell still shows this URL.
                            ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl); 
                            Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                            if (imageViewByTag != null && imageDrawable!=null) { 
                                imageViewByTag.setImageDrawable(imageDrawable); 
                            } 
                        } 
                    }); 
					// A null return means the image is not loaded yet, so the placeholder stays
					// until the callback replaces it.
					if (cachedImage == null) { 
					    holder.imageView.setImageResource(R.drawable.add); 
					} 
					else{
						 holder.imageView.setImageDrawable(cachedImage); 
					}

					
			Log.i("test","position = "+position);
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("");
					
				}
			});
		return convertView;
	}
}
