// Stand-in for the share SDK's setup call; the share itself goes through OnekeyShare's Android chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
