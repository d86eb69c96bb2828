/*
 * Keeps one Dao over a SQLite database whose table download_info stores one row per download part:
 * thread id, byte range, bytes done and URL. Downloader writes the parts once with saveInfos,
 * raises each part's done count with updataInfos while reading, reads them back with getInfos to
 * resume and removes them with delete. Every data method is synchronized on the Dao instance, so
 * part threads and workers do not interleave their writes.
 */
package com.valnenix.ebook.bookhome;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved download parts, by URL, in their own database (download.db), so a paused download goes on
 * where it stopped after a restart.
 */
public class Dao {
	private static Dao dao;
	private Context context;
	private DBHelper dbHelper;

	private Dao(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	public static synchronized Dao getInstance(Context context) {
		// The application context keeps the shared instance from holding an activity; the given
		// context is used only when there is no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A call with a different application context replaces the shared instance and its helper.
		if (dao == null || dao.context != app) {
			dao = new Dao(app);
		}
		return dao;
	}

	/**
	 * 保存各线程的下载信息
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All parts are written in one transaction: if an insert throws, endTransaction runs
		// without setTransactionSuccessful and none of the rows stay.
		db.beginTransaction();
		try {
			for (DownloadInfo info : infos) {
				db.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
						new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(),
								info.getCompeleteSize(), info.getUrl() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 得到 url 的各部分下载信息，没有时为空列表
	 */
	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Ordered by thread_id so list position matches part number; an unknown URL gives an empty
		// list, never null.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id,start_pos,end_pos,compelete_size,url from download_info where url=? order by thread_id",
				new String[] { url });
		try {
			while (cursor.moveToNext()) {
				list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 更新某一部分已完成的字节数
	 */
	public synchronized void updataInfos(int threadId, int compeleteSize, String url) {
		// Matches by both thread_id and url; with no matching row nothing changes and no error is
		// raised.
		dbHelper.getWritableDatabase().execSQL(
				"update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, url });
	}

	/**
	 * 删除 url 的全部下载信息
	 */
	public synchronized void delete(String url) {
		dbHelper.getWritableDatabase().execSQL("delete from download_info where url=?", new Object[] { url });
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the only key, so the same thread_id and url may appear in more than one row.
			db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
