package imageUtil;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url and hands the body (UTF-8) to the callback, on the main thread. Any failure hands
 * a result starting with "f:".
 */
public class HttpThread extends Thread {
	CallBackable callback;
	String httpUrl;

	public HttpThread(CallBackable callback, String url) {
		this.callback = callback;
		this.httpUrl = url;
	}

	@Override
	public void run() {
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl)
					.openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				result = "f:" + code;
			} else {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				result = new String(out.toByteArray(), "UTF-8");
			}
			conn.disconnect();
		} catch (Exception e) {
			result = "f:" + e;
		}
		// Outside the try, so a failing callback is not reported as a failed request.
		final String r = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.callback(r);
			}
		});
	}
}
