/* Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): every method does nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void resumePush(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
