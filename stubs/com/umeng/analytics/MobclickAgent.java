// Stand-in for the analytics SDK: only the session calls the app makes; it logs and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
