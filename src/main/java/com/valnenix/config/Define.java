/*
 * Keeps mutable app-wide settings in static fields. The server roots are read once from the
 * ebook.server system property. LaunchActivity sets the pad flag at startup. One image option set
 * is built lazily and shared by the cover loads.
 */
package com.valnenix.config;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * App-wide settings: the course server, page size, storage folder and screen kind.
 */
public class Define {
	// 课程服务器（系统属性 ebook.server 可改）
	public static String BASEURL = System.getProperty("ebook.server", "http://127.0.0.1:8090/");
	// 图片、课程包地址（同一服务器根）
	public static String BASEIMGADDR = BASEURL;
	// 其他服务器（BaseDataService、SquareData 用，无调用者）
	public static String BASEADDR = BASEURL;
	/**
	 * These are assigned when the class loads, so changing BASEURL later does not change them.
	 */
	public static String BASEADDR1 = BASEURL;
	public static String key = "";
	public static String skey = "";
	public static String key1 = "";
	public static String skey1 = "";

	// 平板（启动时按屏幕设置：最小宽度 600dp 以上）
	public static boolean isPad = false;
	// 横幅平台
	public static int PLATFORM = 0;
	// 每页条数
	public static int CountEveryPage = 10;
	// 封面高宽比
	public static float PrcWH = 1.4f;

	/**
	 * Built on the first call of getDisplayImageOptions and reused after that.
	 */
	private static DisplayImageOptions options;

	/**
	 * 本地存储目录，以分隔符结尾
	 */
	public static String getPathBase() {
		// The path is rebuilt on every call from the external storage root; e.g. root /sdcard
		// gives "/sdcard/Android/data/.tmp/.tt/".
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "Android"
				+ File.separator + "data" + File.separator + ".tmp" + File.separator + ".tt" + File.separator;
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}
}
