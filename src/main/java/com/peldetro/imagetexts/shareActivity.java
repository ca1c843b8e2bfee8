/*
 * Shows a finished picture and offers to share it. onCreate reads a file path from the "imgurl"
 * extra and decodes that file into the mypictures view. Tapping gotoshare opens a dialog. Its
 * positive button builds a SquareObj with a user name taken from the device ID and starts an
 * UpLoadImgThread for the same file before opening the share panel; its negative button opens the
 * panel directly.
 */
package com.peldetro.imagetexts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.uploadimg.SquareObj;
import com.uploadimg.UpLoadImgListen;
import com.uploadimg.UpLoadImgThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class shareActivity extends Activity implements UpLoadImgListen {
	ImageView gotoshare;
	String imgurl;
	Bitmap photobit;
	TelephonyManager telephonyManager;
	/**
	 * imei and user are filled in only when the positive dialog button is pressed.
	 */
	String imei, user;
	ImageView myphoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		ShareSDK.initSDK(this);
		// getExtras() is used without a check, so the launching intent must carry extras, and
		// imgurl must be a file path rather than a URI.
		imgurl = this.getIntent().getExtras().getString("imgurl");
		gotoshare = (ImageView) findViewById(R.id.gotoshare);
		myphoto = (ImageView) findViewById(R.id.mypictures);
		File fl = new File(imgurl);
		FileInputStream fin;
		// If the file is missing or unreadable, the exception is only printed and the view keeps
		// what the layout set. If the file opens but cannot be decoded, decodeStream returns null
		// and the view is cleared. Closing the buffered stream also closes fin.
		try {
			fin = new FileInputStream(fl);
			BufferedInputStream bin = new BufferedInputStream(fin);
			Bitmap photo = BitmapFactory.decodeStream(bin, null, null);
			myphoto.setImageBitmap(photo);
			bin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gotoshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						shareActivity.this);
				builder.setMessage("亲，你的作品太邪恶了，是否贡献到趣图广场炫耀一下？")
						.setCancelable(false)
						.setPositiveButton("好的",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// 取得手机机器码截取最后6位数作为userName
										telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
										// getDeviceId needs the READ_PHONE_STATE permission and
										// is null without telephony; the Android ID stands in
										// then. The user name is the last six characters, so an
										// ID shorter than six throws StringIndexOutOfBoundsException.
										imei = telephonyManager.getDeviceId();
										if (imei == null) {
											imei = Settings.Secure.getString(getContentResolver(),
													Settings.Secure.ANDROID_ID);
										}
										user = imei.substring(
												imei.length() - 6, imei.length());

										SquareObj so = new SquareObj();
										so.setDownLoadUrl("http://downloads.example/apk2/xieecamera.apk");
										so.setProductSrc(17);
										so.setShareValue("aa");
										so.setTabName("xiee_camera");
										so.setUserName(user);

										UpLoadImgThread mProgressThread = new UpLoadImgThread(
												shareActivity.this, imgurl, 1,
												so);									
										// Both buttons end in showOnkeyShare, so the share panel
										// opens whether or not the upload was chosen.
										mProgressThread.start();
										dialog.cancel();
										showOnkeyShare();		
									}
								})
						.setNegativeButton("算了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										showOnkeyShare();
									}
								});
				android.app.AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	/**
	 * Configures the one-key share panel and shows it over this activity. The image is the local
	 * file at imgurl, the same one previewed in onCreate.
	 */
	public void showOnkeyShare() {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// address是接收人地址
		oks.setAddress("12345678901");
		// title标题
		oks.setTitle("我在玩邪恶照相机");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://downloads.example/apk2/kusocamera1.apk");
		// text是分享文本
		oks.setText("来围观如此邪恶的照片");
		// imagePath是图片的本地路径
		oks.setImagePath(imgurl);
		// url是分享的链接
		oks.setUrl("http://downloads.example/apk2/kusocamera1.apk");
		// comment是我对这条分享的评论
		oks.setComment("邪恶照相机");

		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * The UpLoadImgListen callback is empty, so whatever thread ID is reported leaves this screen
	 * unchanged.
	 */
	@Override
	public void upLoadImageListen(int threadID) {
	}

}
