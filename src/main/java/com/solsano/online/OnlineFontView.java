/*
 * Shows a grid of downloadable fonts that the server sends as a JSON array. onCreate binds the
 * grid to an adapter over the shared list and starts an HttpThread, which reports back through
 * callback. excuteResult refills the list and asks the handler either to refresh the grid or to
 * show the network error. For each cell the adapter checks whether the font file is already in
 * external storage, sets the button from that and loads the thumbnail asynchronously; a click
 * downloads the file and then its image.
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

public class OnlineFontView extends Activity implements CallBackable {
	/**
	 * Wraps the same list object as the list field, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	ImageAndTextListAdapter OA;
	private GridView onlinegrid;
	List<ImageAndText> list = new ArrayList<ImageAndText>();

	/**
	 * Created along with the activity, so its messages run on the main thread: 2 refreshes the
	 * grid and 3 shows the network error toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// This checks the interrupt flag of the thread the handler runs on.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:

					break;
				case 2:

					// The redraw calls getView again for each visible cell, which rechecks the
					// local file and so updates the button text.
					onlinegrid.requestLayout();
					OA.notifyDataSetChanged();
					break;
				case 3:
					Toast.makeText(OnlineFontView.this, "无法获取云端成人视频，请检查网络",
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
		// The response arrives later through callback, and the grid stays empty until then.
		HttpThread t = new HttpThread(OnlineFontView.this,
				"http://apk.example:88/m/select_font.jsp");
		t.start();
	}

	@Override
	public void callback(String result) {
		// A result starting with "f:" marks a failed request: only a short toast is shown and the
		// current list is kept.
		if (result.startsWith("f:")) {
			Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
		} else {
			excuteResult(result);
		}

	}

	private void excuteResult(String result) {
		// Clearing first makes a new response replace the old items instead of adding to them.
		list.clear();
		try {
			JSONArray ary = new JSONArray(result);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);
				// Each element needs all three string keys. A missing key throws, so the remaining
				// elements are skipped, and the items so far are shown with an error toast.
				ImageAndText test = new ImageAndText(
						bean.getString("thumn_url"), bean.getString("id"),
						bean.getString("image_url"));
				list.add(test);
			}
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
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
			// Layout id 0 is never used because getView inflates its own item layout.
			super(activity, 0, imageAndTexts);
			this.listView = listView;
			// One loader per adapter, shared by every cell.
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
			final String imagePath = imageAndText.getimgpath();
			// Only the text after the last slash names the local file, so a path ending in
			// "/f/abc.ttf" maps to Mosaic_Camera/font/abc.ttf in external storage.
			String[] urls = imagePath.split("/");
			File localFile = new File(Environment.getExternalStorageDirectory(),
					"/Mosaic_Camera/font/" + urls[urls.length - 1]);
			// A file on disk is the only record of a finished download, so the button state is
			// worked out again on every bind.
			if (localFile.exists()) {// 文件存在
				System.out.println("存在");
				holder.button.setText("已下载");
				holder.button.setEnabled(false);
			} else {// 文件不存在
				System.out.println("不存在");
				holder.button.setText("下载");
				holder.button.setEnabled(true);
			}
			// The tag must be set before loadDrawable. The callback looks the view up by URL, and
			// a recycled cell that now carries another URL is not found, so a late image never
			// lands in the wrong cell.
			holder.imageView.setTag(imageUrl); // 设置标记 注意这里的位置！！
			System.out.println("imageurl" + imageUrl);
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
			// No cached image yet, so a placeholder shows until the callback fills in the real
			// one.
			if (cachedImage == null) {
				holder.imageView.setImageResource(R.drawable.add);
			} else {
				holder.imageView.setImageDrawable(cachedImage);
			}
			Log.i("test", "position = " + position);
			// Set on every bind so the click uses this row's paths, even when the view is
			// recycled.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Two-step download: first the file at imagePath, then, if the first result
					// starts with "ok", the image at imageUrl. Either way the grid is refreshed,
					// which turns the button into "已下载" once the file exists; a failed step
					// also shows the network error toast.
					holder.button.setText("下载中");
					new FileHttpThread(new CallBackable() {
						@Override
						public void callback(String result) {

							System.out.println("调用了callback" + result);
							if (result.startsWith("ok")) {
								new ImageHttpThread_font(new CallBackable() {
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
								}, imageUrl).start();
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
