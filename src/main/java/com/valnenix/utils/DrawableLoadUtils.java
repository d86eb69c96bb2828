/*
 * Fetches one image over HTTP and decodes it into a drawable, turning any failure into null.
 */
package com.valnenix.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads an image from the network. Blocking: call it on a worker thread.
 */
public class DrawableLoadUtils {
	/**
	 * 下载图片，失败时返回 null
	 */
	public static Drawable loadDrawable(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status but 200, such as 404, yields null; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bm = BitmapFactory.decodeStream(in);
				// decodeStream gives null for data it cannot decode.
				return bm == null ? null : new BitmapDrawable(Resources.getSystem(), bm);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
