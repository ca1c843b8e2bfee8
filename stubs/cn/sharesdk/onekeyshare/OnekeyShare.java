// Stand-in for the share SDK's one-key share: keeps what shareActivity sets and hands it on to
// Android's own share (an ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	int notificationIcon;
	String notificationTitle, address, title, titleUrl, text, imagePath, url, comment;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Here the address, title URL, comment and icon go nowhere, unlike the share SDK's one-key
	 * share, which shows its own platform list.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		context.startActivity(Intent.createChooser(send, notificationTitle));
	}
}
