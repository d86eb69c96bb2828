/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): onResume/onPause do nothing;
 * getConfigParams returns the online parameter a test set with setConfigParam, "" when none.
 */
package com.umeng.analytics;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class MobclickAgent {
	private static final Map<String, String> configParams = new HashMap<String, String>();

	/** Test hook: the online parameter key answers value from now on (null removes it). */
	public static synchronized void setConfigParam(String key, String value) {
		if (value == null) {
			configParams.remove(key);
		} else {
			configParams.put(key, value);
		}
	}

	public static synchronized String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
