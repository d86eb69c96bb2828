package com.valnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text settings of the app, kept in one SharedPreferences file.
 */
public class SharedPreferencesUtils {
	private static final String NAME = "ebook";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}
}
