/*
 * Fixed settings for the app's self-update: the check endpoint, the downloaded APK's file path,
 * and a default day value.
 */
package com.valnenix.utils.update.po;

import android.os.Environment;

import com.valnenix.config.Define;

public final class Const {
	
	public static final String apkCheckUpdateUrl = Define.BASEURL+"/user.php?fun=apkupdate";
	/**
	 * Computed once when the class loads, using the external storage path at that moment.
	 */
	public static final String apkSavepath = Environment.getExternalStorageDirectory().getPath()+"/_update.apk";
	public static final int defaultMinUpdateDay = 0;
}
