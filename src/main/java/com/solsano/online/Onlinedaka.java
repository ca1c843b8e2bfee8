/*
 * Shows a grid of downloadable images that the server lists as a JSON array, and hands a chosen
 * one to MainActivity. onCreate binds the grid to an adapter over the shared list and starts an
 * HttpThread, whose result arrives in callback; excuteResult rebuilds the list and posts handler
 * messages. Each cell checks for its file under Mosaic_Camera/daka in external storage. If the
 * file is there, the button opens MainActivity with it; if not, the button downloads it, and on
 * success message 4 refreshes the grid and opens MainActivity.
 */
package com.solsano.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.peldetro.imagetexts.MainActivity;
import com.peldetro.imagetexts.R;
import com.peldetro.imagetexts.Util;

import imageUtil.CallBackable;
import imageUtil.HttpThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Onlinedaka extends Activity implements CallBackable {
	ImageAndTextListAdapter OA;
	private GridView onlinegrid;
	/**
	 * Rewritten on each getView call, so it holds the path of the most recently bound cell.
	 */
	String filename;
	List<ImageAndText> list = new ArrayList<ImageAndText>();

	/**
	 * Runs on the main thread: 2 refreshes the grid, 3 shows the network error toast, and 4
	 * refreshes the grid and opens MainActivity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:

					break;
				case 2:

					onlinegrid.requestLayout();
					OA.notifyDataSetChanged();
					break;
				case 3:
					Toast.makeText(Onlinedaka.this, "无法获取云端成人视频，请检查网络",
							Toast.LENGTH_LONG).show();
					break;
				// The path passed is Util.dakaimg as read at this moment; the clicked cell's own
				// path is not passed along.
				case 4:
					onlinegrid.requestLayout();
					OA.notifyDataSetChanged();
					Intent i = new Intent();
					i.setClass(Onlinedaka.this, MainActivity.class);
					i.putExtra("filename", Util.dakaimg);
					i.putExtra("way", "take");
					startActivity(i);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinedaka);
		onlinegrid = (GridView) findViewById(R.id.onlinegrid_daka);
		OA = new ImageAndTextListAdapter(this, list, onlinegrid);
		onlinegrid.setAdapter(OA);
		HttpThread t = new HttpThread(Onlinedaka.this,
				"http://apk.example:88/m/select_daka.jsp");
		t.start();
		System.out.println("进入的是这个");
	}

	@Override
	public void callback(String result) {
		// A result with the "f:" prefix only shows a short toast, and the list is kept.
		if (result.startsWith("f:")) {
			Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
		} else {
			excuteResult(result);
		}

	}

	private void excuteResult(String result) {
		list.clear();
		try {
			JSONArray ary = new JSONArray(result);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				// image_url is given as both the first and the third argument; thumn_url is not
				// read here.
				ImageAndText test = new ImageAndText(
						bean.getString("image_url"), bean.getString("id"),
						bean.getString("image_url"));
				list.add(test);
			}
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
			// Refreshing before the toast shows whatever was parsed before the error.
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
			// Layout id 0 is unused because getView inflates onlinedakaitem itself.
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
			System.out.println("进入了geview");
			final Holder holder;

			// A new cell gets a holder stored in its tag, and a recycled one reuses it.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.onlinedakaitem, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.OnlineImageView_daka);
				holder.button = (Button) convertView
						.findViewById(R.id.toDownload_daka);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag(); // convertView是被重用的
														// 所以为获得其中的组件变量
														// 必须get出来 重新给组件赋值
			}
			ImageAndText imageAndText = getItem(position);
			String imageUrl = imageAndText.getImageUrl();
			System.out.println("imageurl" + imageUrl);
			final String imagePath = imageAndText.getimgpath();
			System.out.println("imagepth" + imagePath);

			// The last slash-separated segment names the local file, so ".../d/x.jpg" gives
			// Mosaic_Camera/daka/x.jpg in external storage.
			String[] urls = imagePath.split("/");
			filename = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/daka/" + urls[urls.length - 1];
			final File localFile = new File(
					Environment.getExternalStorageDirectory(),
					"/Mosaic_Camera/daka/" + urls[urls.length - 1]);
			// The button's action is chosen on each bind: an existing file opens MainActivity
			// directly, and a missing one is downloaded.
			if (localFile.exists()) {// 文件存在
				System.out.println("存在");
				holder.button.setText("恶搞");
				// Both branches replace the listener, so a recycled cell never keeps another row's
				// action.
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						System.out.println(localFile.toString());
						Intent i = new Intent(Onlinedaka.this,
								MainActivity.class);
						i.putExtra("filename", localFile.toString());
						i.putExtra("way", "take");
						startActivity(i);
					}

				});

			} else {// 文件不存在
				System.out.println("不存在");
				holder.button.setText("下载");
				// This branch re-enables the button; the existing-file branch leaves the enabled
				// state as it was.
				holder.button.setEnabled(true);
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.button.setText("下载中");
						// An exact "ok" sends message 4, which refreshes the grid and opens
						// MainActivity. Any other result shows the network error toast and
						// refreshes the grid, so the button offers "下载" again.
						new ImageHttpThread_daka(new CallBackable() {
							@Override
							public void callback(String result) {
								if (result.equals("ok")) {
									System.out.println("下载完成 ");
									handler.sendEmptyMessage(4);
								} else {
									handler.sendEmptyMessage(3);
									handler.sendEmptyMessage(2);
								}
							}
						}, imagePath).start();
					}
				});
			}
			// Set after the button logic but before loadDrawable, so the callback can find this
			// view by URL; a cell reused for another URL is skipped.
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
			// Placeholder until the asynchronous load delivers the image.
			if (cachedImage == null) {
				holder.imageView.setImageResource(R.drawable.add);
			} else {
				holder.imageView.setImageDrawable(cachedImage);
			}
			Log.i("test", "position = " + position);

			return convertView;
		}
	}
}
