/*
 * Fetches one image URL on its own thread into a pendant folder and stores it under the URL's last
 * path segment, skipping the request when that file already exists. A 200 response is read fully
 * into memory, decoded to a Bitmap and written back out as PNG. The callback gets "ok" on a cache
 * hit or a successful save, the numeric status as text for any other HTTP code, and "" on a URL or
 * I/O error. gerResult returns the same value once run has finished.
 */
package com.solsano.online;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import imageUtil.CallBackable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHttpThread extends Thread {

	String httpUrl;
	String ImageUrl;
	String result;
	CallBackable callback;
	public String gerResult(){
		return result;
	}
	public ImageHttpThread(CallBackable callback,String ImageUrl) {
		this.ImageUrl = ImageUrl;
		this.callback = callback;
	}
	@Override
	public void run() {
		String state = Environment.getExternalStorageState();
		String newfoldername = "";
		// This folder name has no trailing "/", so the file is built with File(parent, child)
		// rather than by string concatenation.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("");
			newfoldername = Environment.getExternalStorageDirectory()
					+ "/Mosaic_Camera/pendant";

		} else {
			newfoldername = "/data/data/Mosaic_Camera/pendant";

		}
		File newfolder;
		try {
			newfolder = new File(newfoldername);
			if (!newfolder.isDirectory()) {
				newfolder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 try {
			 httpUrl = ImageUrl;
				String urls[] =httpUrl.split("/");
				File localFile = new File(newfoldername, urls[urls.length-1]);
				System.out.println(localFile.getPath()); 
				if (localFile.exists()) {
					result="ok";
				}else{
				 URL url = new URL(httpUrl);
				 System.out.println(url);
				 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				 conn.setReadTimeout(10000);//设置读取超时为10秒
				 // Reading the response code sends the request; the 10-second limit set above
				 // applies to reads from the connection.
				 if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					    //得到输入流
					   try {
						// If reading, decoding or writing throws, this inner catch only prints the
						// trace, so result is left as it was and is null on a fresh thread.
						InputStream inputStream = conn.getInputStream();
						  //获取字节数组
						   byte[] data = readInputStream(inputStream);
						   //生成Bitmap
						   Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						   
						   FileOutputStream out = new FileOutputStream(localFile.getPath());
						   // PNG is lossless, so the quality argument of 100 has no effect on the
						   // output.
						   bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						   out.close();
						   result="ok";
					} catch (Exception e) {
						e.printStackTrace();
					}
					  
					 }
				 else{
					 System.out.println(conn.getResponseCode());
					 // A 404 reply, for example, reaches the callback as "404".
					 result=conn.getResponseCode()+"";
				 }
				 conn.disconnect();
				}

		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException");
			result="";
		} catch (IOException e) {
			System.out.println("IOException");
			result="";
		}
		callback.callback(result);
	}
			
			 /**
			  * Buffers the entire stream in memory before decoding, so the whole image must fit in
			  * RAM; it closes the input stream when done.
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
