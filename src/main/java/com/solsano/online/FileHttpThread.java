/*
 * Downloads one URL on its own thread into a font folder, on external storage when it is mounted
 * and otherwise under a fixed internal path, and names the file after the URL's last path segment.
 * If that file already exists, no network request is made. Otherwise the body is streamed to disk
 * in chunks, and fileSize and downLoadFileSize are updated as it goes. The thread then passes the
 * callback either "ok" followed by the full saved path, or an empty string on a URL or I/O error.
 */
package com.solsano.online;

import android.os.Environment;

import imageUtil.CallBackable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class FileHttpThread extends Thread {

	int fileSize ;
	int downLoadFileSize ;
	String httpUrl;
	String result;
	ArrayList<HashMap<String,Object>> list;
	CallBackable callback;
	public FileHttpThread(CallBackable callBackable,String url){
		this.callback = callBackable;
		httpUrl =url;
		
	}
	@Override
	public void run() {
		File newfolder = new File(Environment.getExternalStorageDirectory()+ "/Mosaic_Camera/font");
		String newfoldername = "";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("");
			newfoldername = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/font/";
		} else {
			// Both branches end in "/", so later code can append the file name directly and the
			// "ok" result is a well-formed path.
			newfoldername = "/data/data/Mosaic_Camera/font/";

		}

		 try
		 {
		 newfolder = new File(newfoldername);
		 if (!newfolder.isDirectory()) {
		  boolean bool = newfolder.mkdirs();
		  if (bool) {
		   System.out.println("");
		  }
		 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 }

		File localFile = null;
		try {
			String urls[] = httpUrl.split("/");
			localFile = new File(newfolder,urls[urls.length-1]);
			System.out.println(localFile.getPath()); 
			if (localFile.exists()) {
				// A cached file gives the same "ok"-plus-path result as a fresh download, so
				// callers cannot tell the two apart.
				result = "ok" + newfoldername + urls[urls.length - 1];
			}else{
				URL url = new URL(httpUrl);
				URLConnection conn = url.openConnection();
				InputStream inStream = conn.getInputStream();
				// This is read from the response header and is -1 when the server sends no length;
				// nothing here compares it with the bytes received.
				fileSize = conn.getContentLength(); // 根据响应获取文件大小
				FileOutputStream fs = new FileOutputStream(newfoldername
						+ urls[urls.length-1]);

				System.out
						.println("" + newfoldername + urls[urls.length - 1]);
				byte[] buffer = new byte[1204];
				int byteread = 0;
				int bytesum = 0;
				try {
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						// The running total is published on every chunk, so another thread polling
						// this field sees progress climb toward fileSize.
						downLoadFileSize = bytesum;
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				} finally {
					// The finally block closes both streams whether the copy loop finishes or
					// throws, before the IOException handler runs.
					fs.close();
					inStream.close();
				}
				result = "ok" + newfoldername +urls[urls.length-1];

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("MalformedURLException");
			result = "";
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
			// A download cut off midway leaves a partial file, which a later run would take
			// as complete.
			localFile.delete();
			result = "";
		}
		// The callback runs on this download thread, not the UI thread, and runs once after every
		// path, success or failure.
		callback.callback(result);
	}
	/**
	 * Reads the whole stream into memory in 4096-byte chunks and closes the input stream; run does
	 * not call it.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
		 ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		 byte[] buffer = new byte[4096];
		 int len = 0;
		 while( (len=inStream.read(buffer)) != -1 ){
			 outSteam.write(buffer, 0, len);
		 }
		 outSteam.close();
		 inStream.close();
		 return outSteam.toByteArray();
		}
}
