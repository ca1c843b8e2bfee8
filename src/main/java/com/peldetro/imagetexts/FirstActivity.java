/*
 * Start screen that gets a photo and hands it to MainActivity. The start button offers a camera
 * capture into a timestamped file under DCIM/Camera, or a gallery pick. onActivityResult then
 * forwards either a content URI as "imageurl" with way "choose", or a file path as "filename" with
 * way "take". The other three buttons open separate screens. The capture file is shared by the
 * click handler, onSaveInstanceState and onActivityResult, and findView must run before initView
 * because initView sets listeners on the buttons findView assigns.
 */
package com.peldetro.imagetexts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.activity.Guangchang;
import com.solsano.online.MyTabHostFive;
import com.solsano.online.Onlinedaka;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirstActivity extends Activity {
	Button start, daka, tosquare, online;
	/**
	 * Computed once, when the activity object is created, from the external storage root; the
	 * camera is told to write its photo into this folder.
	 */
	String localPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/";
	String fileName;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		// The camera's output file, kept across a recreation while the camera app is open.
		if (savedInstanceState != null) {
			file = (File) savedInstanceState.getSerializable("file");
		}
		ShareSDK.initSDK(this);
		findView();
		initView();

	}

	public void initView() {
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indices 0 and 1 of this array select the camera and album cases of the switch
				// below.
				String[] items = { "拍照", "相册选取" };
				new android.app.AlertDialog.Builder(FirstActivity.this)
						.setTitle("选择照片来源").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {

										switch (item) {
										case 0:
											Intent it = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											fileName=getPhotoFileName();
											// Kept in a field (and in the saved state) because
											// onActivityResult reads it back when the camera
											// returns no thumbnail.
											file = new File(localPath,fileName);
											it.putExtra(MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(file));
											// Request codes pair with onActivityResult: 1 marks
											// this capture and 0 marks the album pick below.
											startActivityForResult(it, 1);
											break;
										case 1:
											Intent openAlbumIntent = new Intent(
													Intent.ACTION_GET_CONTENT);
											openAlbumIntent
													.addCategory(Intent.CATEGORY_OPENABLE);
											openAlbumIntent.setType("image/*");
											startActivityForResult(
													openAlbumIntent, 0);
											break;

										}
									}
								}).show();
			}
		});
		tosquare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstActivity.this, Guangchang.class);
				i.putExtra("productName", "邪恶照相机");
				startActivity(i);

			}
		});

		online.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstActivity.this, MyTabHostFive.class);
				startActivity(i);

			}
		});
		daka.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstActivity.this, Onlinedaka.class);
				startActivity(i);

			}
		});
	}

	public void findView() {
		start = (Button) findViewById(R.id.start);

		daka = (Button) findViewById(R.id.playdaka);
		tosquare = (Button) findViewById(R.id.tosquare);
		

		online = (Button) findViewById(R.id.onlinesucai);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {    
	    Date date = new Date(System.currentTimeMillis());    
	    // Names follow IMG_yyyyMMdd_HHmmss.jpg to the second, so two captures within the same
	    // second get the same name and the second one overwrites the first file.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");    
	    return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri originalUri;
		// Cancelled results fall through and nothing is launched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// For the album pick the image comes back as a URI in the result data and is
				// passed on in its string form.
				originalUri = data.getData(); // 获得图片的uri

				System.out.println(originalUri);
				Intent i = new Intent();
				i.setClass(FirstActivity.this, MainActivity.class);
				i.putExtra("imageurl", originalUri.toString());
				i.putExtra("way", "choose");
				startActivity(i);

			} 
			else if (requestCode == 1) {

				// Camera result: a thumbnail in the "data" extra is saved through savehtc first.
				// When there is no thumbnail, the photo is expected in the EXTRA_OUTPUT file and is
				// forwarded only if that file exists.
				if (data != null && data.hasExtra("data")) {							
					if (data.getExtras() != null) {
						System.out.println("不为空");
						Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
						Intent i = new Intent();
						i.setClass(FirstActivity.this, MainActivity.class);				
						i.putExtra("way", "take");
						// savehtc writes the thumbnail to a fixed file and returns its path, so
						// MainActivity receives that path instead of the EXTRA_OUTPUT file.
						i.putExtra("filename", savehtc(myBitmap));
						startActivity(i);
					} else {
						System.out.println("null");
					}
				} else {
					System.out.println("为空");
					System.out.println(file.exists());
					// file is the field set when the camera was launched, or restored in onCreate;
					// if the camera wrote nothing there, nothing is launched.
					if (file.exists()) {
						System.out.println("文件存在");
						Intent i = new Intent();
						i.setClass(FirstActivity.this, MainActivity.class);
						i.putExtra("way", "take");
						i.putExtra("filename", file.toString());
						startActivity(i);

					}

				}

			}

		}
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG named kusopicture.jpg in a kuso folder, on external
	 * storage when it is mounted and under the app's files directory otherwise, and returns that
	 * path. The name is fixed, so each call replaces the previous picture. An IOException is only
	 * printed, and the path is returned either way.
	 */
	public String savehtc(Bitmap bitmap)
	{
		String filepath;
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			filepath = Environment.getExternalStorageDirectory() + "/kuso/";
		}else
		{
			filepath = getFilesDir() + "/kuso/";
		}
		File dir = new File(filepath);
		if (!dir.exists())
		{
			// mkdir creates only this one folder level and not any missing parents.
			dir.mkdir();
		}
		String filename = "kusopicture.jpg";
		File file = new File(filepath, filename);
		filename=filepath+filename;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filename ;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the read in onCreate; when no capture has been started the field is null and
		// is stored as null.
		outState.putSerializable("file", file);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back. The activity finishes only through the positive button,
		// and setCancelable(false) keeps the dialog from being dismissed by Back or an outside
		// touch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗？").setCancelable(false).setPositiveButton(
					"是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							FirstActivity.this.finish();
						}
					}).setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired across these two lifecycle
		// methods.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
