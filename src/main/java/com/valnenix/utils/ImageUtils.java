/*
 * loadBitmap routes http addresses through DrawableLoadUtils and convertBitmapToDrawable and
 * decodes local files directly. saveJPEGImage scales through scaleBitmap and recycles that
 * temporary copy once it is written.
 */
package com.valnenix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: load, scale, save as JPEG, and convert between Bitmap and Drawable.
 * The two convert methods are named the other way round from what they return, as the callers use
 * them.
 */
public class ImageUtils {
	/**
	 * 读取本地图片（http 开头的地址从网络下载），文件不存在或无法解码时返回 null
	 */
	public static Bitmap loadBitmap(String path) {
		// Checked before the null test; https addresses also start with http and take the network
		// path.
		if (path != null && path.startsWith("http")) {
			return convertBitmapToDrawable(DrawableLoadUtils.loadDrawable(path));
		}
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 缩放到 width x height，总是返回新的 Bitmap（调用者随后回收原图）；src 为 null 时返回 null
	 */
	public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
		if (src == null) {
			return null;
		}
		// Bitmap.createBitmap rejects sizes below 1, so a 0 by 0 request becomes a 1 by 1 bitmap.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// A null source rectangle draws the whole source, stretched to fill; filtering smooths the
		// scaling.
		canvas.drawBitmap(src, null, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		return bm;
	}

	/**
	 * 保存为 JPEG；width、height 为 0 时保持原尺寸。返回是否成功
	 */
	public static boolean saveJPEGImage(String path, Bitmap bm, int width, int height, int quality) {
		if (path == null || bm == null) {
			return false;
		}
		Bitmap out = bm;
		// For an 800 by 600 bitmap, 400 by 300 scales, while 0 by 300 or 800 by 600 writes the
		// original.
		if (width > 0 && height > 0 && (width != bm.getWidth() || height != bm.getHeight())) {
			out = scaleBitmap(bm, width, height);
		}
		File file = new File(path);
		// A bare file name has no parent directory to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			return out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the scaled copy is recycled; the caller's bitmap stays usable.
			if (out != bm) {
				out.recycle();
			}
		}
	}

	/**
	 * Drawable 转 Bitmap（名称与返回类型相反，调用处如此使用）
	 */
	public static Bitmap convertBitmapToDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// Returns the drawable's own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, which becomes 1 pixel.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bm;
	}

	/**
	 * Bitmap 转 Drawable（名称与返回类型相反，调用处如此使用）；null 返回 null
	 */
	public static Drawable convertDrawableToBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		return new BitmapDrawable(Resources.getSystem(), bm);
	}
}
