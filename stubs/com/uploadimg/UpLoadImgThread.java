// Stand-in for the square library's upload: posts the picture file with the SquareObj's fields to
// the square server (http://square.example, reached through the http.proxyHost setting), then
// tells the listener its threadID.
package com.uploadimg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpLoadImgThread extends Thread {
	public static final String SQUARE = "http://square.example/square/";
	UpLoadImgListen listener;
	String imagePath;
	int threadID;
	SquareObj so;

	public UpLoadImgThread(UpLoadImgListen listener, String imagePath, int threadID, SquareObj so) {
		this.listener = listener;
		this.imagePath = imagePath;
		this.threadID = threadID;
		this.so = so;
	}

	@Override
	public void run() {
		try {
			String url = SQUARE + "upload?userName=" + enc(so.getUserName())
					+ "&tabName=" + enc(so.getTabName())
					+ "&shareValue=" + enc(so.getShareValue())
					+ "&productSrc=" + so.getProductSrc()
					+ "&downLoadUrl=" + enc(so.getDownLoadUrl());
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(imagePath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// The server answers "ok"; reading the code completes the request.
			System.out.println("square upload: " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.upLoadImageListen(threadID);
	}

	static String enc(String s) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
