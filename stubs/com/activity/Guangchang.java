// Stand-in for the square library's square screen: shows the extra productName and the pictures on
// the square server (http://square.example, reached through the http.proxyHost setting), in views
// built in code. The list comes from /square/list as a JSON array of {userName, image_url}.
package com.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Guangchang extends Activity {
	static final String LIST = "http://square.example/square/list";
	LinearLayout pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		pictures = new LinearLayout(this);
		pictures.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(getIntent().getStringExtra("productName"));
		name.setTextSize(20);
		pictures.addView(name);
		scroll.addView(pictures);
		setContentView(scroll);
		// Network off the UI thread; each picture is added on the UI thread as it arrives.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray list = new JSONArray(new String(get(LIST), "UTF-8"));
					for (int i = 0; i < list.length(); i++) {
						byte[] b = get(list.getJSONObject(i).getString("image_url"));
						final Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
						runOnUiThread(new Runnable() {
							public void run() {
								ImageView iv = new ImageView(Guangchang.this);
								iv.setAdjustViewBounds(true);
								iv.setImageBitmap(bm);
								pictures.addView(iv);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}
}
