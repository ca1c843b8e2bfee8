/*
 * Shows a grid of downloadable pendant images that the server lists as a JSON array. onCreate
 * binds the grid to an adapter over the shared list and starts an HttpThread, whose result arrives
 * in callback. excuteResult rebuilds the list and posts handler messages that refresh the grid or
 * show the network error toast. Each cell checks for its file under Mosaic_Camera/pendant in
 * external storage, sets its button from that and loads its thumbnail asynchronously; a click
 * starts a single download of the file.
 */
package com.solsano.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldetro.imagetexts.R;

import imageUtil.CallBackable;
import imageUtil.HttpThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePendantView extends Activity implements CallBackable {
	/**
	 * Backed by the list field itself, so changes made in excuteResult show once the grid is told
	 * the data changed.
	 */
	ImageAndTextListAdapter OA;
	private GridView onlinegrid;
	List<ImageAndText> list = new ArrayList<ImageAndText>();

	/**
	 * Built on the main thread along with the activity; message 2 redraws the grid and 3 shows the
	 * network error toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:

					break;
				case 2:

					// notifyDataSetChanged makes getView run again, which rechecks each file and
					// updates the buttons.
					onlinegrid.requestLayout();
					OA.notifyDataSetChanged();
					break;
				case 3:
					Toast.makeText(OnlinePendantView.this, "无法获取云端成人视频，请检查网络",
							Toast.LENGTH_LONG).show();

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineplayout);
		onlinegrid = (GridView) findViewById(R.id.onlinegrid);
		OA = new ImageAndTextListAdapter(this, list, onlinegrid);
		onlinegrid.setAdapter(OA);
		// Nothing is shown until the response reaches callback.
		HttpThread t = new HttpThread(OnlinePendantView.this,
				"http://apk.example:88/m/select_kuso_p2.jsp");
		t.start();
	}

	@Override
	public void callback(String result) {
		// A result with the "f:" prefix only raises a short toast and leaves the list untouched.
		if (result.startsWith("f:")) {
			Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
		} else {
			excuteResult(result);
		}

	}

	private void excuteResult(String result) {
		// The list is shared with the adapter and cleared in place. A missing key in any element
		// stops parsing, and the items added so far are shown with an error toast.
		list.clear();
		try {
			JSONArray ary = new JSONArray(result);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				ImageAndText test = new ImageAndText(
						bean.getString("thumn_url"), bean.getString("id"),
						bean.getString("image_url"));
				list.add(test);
			}
			// On success the grid refreshes when the handler runs; an empty array leaves the grid
			// empty.
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
			// The refresh comes before the toast so the partial list is shown.
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(3);
		}

	}

	public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

		private GridView listView;
		private AsyncImageLoader asyncImageLoader;
		private LayoutInflater inflater;
		private Context context;

		public ImageAndTextListAdapter(Activity activity,
				List<ImageAndText> imageAndTexts, GridView listView) {
			// Layout id 0 is not used, since getView inflates onlineitem itself.
			super(activity, 0, imageAndTexts);
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader(); // 异步下载
			inflater = activity.getLayoutInflater();
			context = activity;
		}

		class Holder {
			ImageView imageView;
			Button button;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			// A null convertView means a new cell; otherwise the holder stored in its tag is
			// reused.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.onlineitem, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.OnlineImageView);
				holder.button = (Button) convertView
						.findViewById(R.id.toDownload);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag(); // convertView是被重用的
														// 所以为获得其中的组件变量
														// 必须get出来 重新给组件赋值
			}
			ImageAndText imageAndText = getItem(position);
			final String imageUrl = imageAndText.getImageUrl();
			System.out.println("imageurl" + imageUrl);
			final String imagePath = imageAndText.getimgpath();
			System.out.println("imagepth" + imagePath);
			// The local name is the last slash-separated segment, so ".../p/cat.png" becomes
			// Mosaic_Camera/pendant/cat.png.
			String[] urls = imagePath.split("/");
			File localFile = new File(Environment.getExternalStorageDirectory(),
					"/Mosaic_Camera/pendant/" + urls[urls.length - 1]);
			// A finished download leaves the file on disk, so a file that is present disables the
			// button.
			if (localFile.exists()) {// 文件存在
				System.out.println("存在");
				holder.button.setText("已下载");
				holder.button.setEnabled(false);
			} else {// 文件不存在
				System.out.println("不存在");
				holder.button.setText("下载");
				holder.button.setEnabled(true);
			}
			// Tagging before loadDrawable lets the callback find this view by URL. If the cell was
			// reused for another URL in the meantime, the lookup misses and the image is dropped.
			holder.imageView.setTag(imageUrl); // 设置标记 注意这里的位置！！

			Drawable cachedImage = asyncImageLoader.loadDrawable(context,
					imageUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							Log.i("test",
									"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// Placeholder until the asynchronous load calls back.
			if (cachedImage == null) {
				holder.imageView.setImageResource(R.drawable.add);
			} else {
				holder.imageView.setImageDrawable(cachedImage);
			}
			Log.i("test", "position = " + position);

			// Registered again on each bind so the click downloads this row's path.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.button.setText("下载中");
					// An exact "ok" result refreshes the grid. Any other result shows the network
					// error toast and refreshes it too, so the button offers "下载" again.
					new ImageHttpThread(new CallBackable() {

						@Override
						public void callback(String result) {
							if (result.equals("ok")) {
								System.out.println("下载完成 ");
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(3);
								handler.sendEmptyMessage(2);
							}

						}
					}, imagePath).start();
				}
			});
			return convertView;
		}
	}
}
