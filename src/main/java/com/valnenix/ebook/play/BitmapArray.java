/*
 * Saves page drawings as PNG files named <pageidx>HuiTu.seven in a per-book folder under
 * Define.getPathBase(). addQueue writes one bitmap straight away. queue holds pending entries as
 * maps with keys bookcode, pageidx and bitmap. saveQueue drains it on a background thread, writing
 * each entry, removing it, and recycling its bitmap on mHandler's thread. getItem reports whether
 * a page is still pending.
 */
package com.valnenix.ebook.play;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.valnenix.config.Define;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存文件队列类 将bitmap转为文件
 */

public class BitmapArray {
	/**
	 * Set by saveQueue before the worker starts, so a second call in quick succession does not
	 * start another thread.
	 */
	public static boolean isRun = false;

	/**
	 * Each entry stays in the list until its file has been written.
	 */
	public static List<Map> queue = new ArrayList<Map>();

	/**
	 * Handler() takes the looper of the thread that first loads this class, so that thread must
	 * have one.
	 */
	public static Handler mHandler = new Handler();

	/**
	 * Despite its name, this method writes the file immediately and never touches queue.
	 */
	public static void addQueue(int bookcode, int pageidx, Bitmap bm) {
		if (bm != null) {
			{
				// With bookcode 12 and pageidx 3, the path is getPathBase() +
				// "12Data/3HuiTu.seven". The folder must already exist, otherwise
				// FileNotFoundException is printed and nothing is written.
				String path = Define.getPathBase() + bookcode + "Data/";
				path = path + pageidx + "HuiTu.seven";
				File bitmapFile = new File(path);

				FileOutputStream bitmapWtriter = null;
				try {
					// A bitmap that is already recycled is skipped without writing anything.
					if (!bm.isRecycled()) {
						bitmapWtriter = new FileOutputStream(bitmapFile);
						// PNG is lossless, so Android ignores the quality value 90 for this
						// format.
						bm.compress(Bitmap.CompressFormat.PNG, 90, bitmapWtriter);
						bitmapWtriter.flush();
						bitmapWtriter.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// This close repeats the one in the try block when the write succeeds. It is
					// reached on its own when an exception is thrown.
					if (bitmapWtriter != null) {
						try {
							bitmapWtriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}

	}

	public static boolean getItem(int bookcode, int pageidx) {
		boolean ret = false;
		for (int i = 0; i < queue.size(); i++) {
			Map map = (Map) queue.get(i);
			// The values are parsed from toString, so either Integer or String values work.
			int _bookcode = new Integer(map.get("bookcode").toString());
			int _pageidx = new Integer(map.get("pageidx").toString());
			if (bookcode == _bookcode && _pageidx == pageidx) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static void saveQueue() {
		if (!isRun) {
			// The flag is set before the thread starts and is cleared only when the queue is
			// empty.
			isRun = true;

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Entries are read from the front. Each entry is removed only after its file
					// is written, so getItem still reports a page as pending while it is being
					// saved.
					while (queue.size() > 0) {
						Map map = queue.get(0);
						final Bitmap bm = (Bitmap) map.get("bitmap");
						final int bookcode = new Integer(map.get("bookcode")
								.toString());
						final int pageidx = new Integer(map.get("pageidx")
								.toString());
						synchronized (queue) {
							// Same file and format as a direct save.
							addQueue(bookcode, pageidx, bm);
							queue.remove(0);
							// The recycle runs on the handler's thread after the write has
							// finished with the bitmap.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (!bm.isRecycled()) {
										bm.recycle();
										System.gc();
									}
								}
							});

							Log.e("que", "" + queue.size());
						}
					}
					// Clearing the flag lets the next saveQueue call start a new worker.
					isRun = false;
				}
			}).start();
		}

	}

}
