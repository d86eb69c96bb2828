/*
 * Stand-in for ShareSDK (cn.sharesdk): no network, no keys. initSDK/stopSDK do nothing;
 * getPlatform returns the stand-in Platform of that name (see Platform for sign-in).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
