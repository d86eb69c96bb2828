/*
 * Handles SQLite access for two tables. AppBookFolder holds shelves, and AppBookList holds
 * downloaded books, each linked to a shelf by AppBookFolderKey. SQL is built as strings: numbers
 * are formatted in directly and string values pass through escapeSql. Writes go through execSQL,
 * and reads go through the inherited getCursorData, whose rows come back as maps keyed by column
 * name. To create a shelf and fill it, call addBookFolder, then getLastBookFolderKey to learn the
 * new key, then addBook with that key.
 */
package com.valnenix.ebook.db;

import android.content.Context;
import android.database.Cursor;

import com.valnenix.utils.DateUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Map;

public class BookDb extends DatabaseHelper {
	public BookDb(Context context) {
		super(context);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each quote so the value stays inside its SQL literal, for example O'Neil becomes
		// O''Neil. A null stays null, and Formatter's %s then writes the text null inside the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	// 添加书籍文件夹
	public void addBookFolder(int MemberKey, String Name, int BookSetCode) {
		Formatter formatter = new Formatter();
		String sql = formatter.format("insert into AppBookFolder(MemberKey,Name,BookSetCode) values(%d,'%s',%d)", MemberKey,
				escapeSql(Name), BookSetCode).toString();
		getWritableDatabase().execSQL(sql);
	}

	// 得到最后一条记录的AppBookFolderKey
	public int getLastBookFolderKey() {
		// The newest folder is assumed to have the highest key. The table must hold at least one
		// row, because list.get(0) throws IndexOutOfBoundsException on an empty result.
		String sql = "select * from AppBookFolder order by AppBookFolderKey desc";
		ArrayList list = this.getCursorData(sql);
		Map map = (Map) list.get(0);
		// Parsing the value's text works whether the row map holds the key as a number or as a
		// string.
		return new Integer(map.get("AppBookFolderKey").toString());
	}

	// 添加书籍
	public void addBook(int AppBookFolderKey, int MemberKey, String Name, int BookCode, int FileSize, String FileName,
			String BKImg, String Author, int IsSD, String Url, int HasFile) {
		Formatter formatter = new Formatter();
		String sql = formatter
				.format("insert into AppBookList(AppBookFolderKey,MemberKey,Name,BookCode,FileSize,DownDate,FileName,BKImg,Author,IsSD,Url,HasFile) values(%d,%d,'%s',%d,%d,'%s','%s','%s','%s',%d,'%s',%d)",
						AppBookFolderKey, MemberKey, escapeSql(Name), BookCode, FileSize, DateUtils.getDefaultStringDateTime(),
						escapeSql(FileName), escapeSql(BKImg), escapeSql(Author), IsSD, escapeSql(Url), HasFile).toString();
		getWritableDatabase().execSQL(sql);
	}

	// 删除书籍
	public void deleteBook(int AppBookKey) {
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from AppBookList where AppBookKey=" + AppBookKey).toString();
		getWritableDatabase().execSQL(sql);
	}

	// 查询书籍
	public ArrayList getBookCode(int bookcode) {
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from AppBookList where bookcode=" + bookcode).toString();
		return this.getCursorData(sql);
	}

	// 删除书籍文件夹
	public void deleteBookFolder(int AppBookFolderKey) {
		// The folder row is deleted first. Its books are then kept rather than deleted, and moved
		// to AppBookFolderKey 0.
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from AppBookFolder where AppBookFolderKey=" + AppBookFolderKey).toString();
		getWritableDatabase().execSQL(sql);

		Formatter formatter1 = new Formatter();
		sql = formatter1.format("update AppBookList set AppBookFolderKey = 0  where AppBookFolderKey=" + AppBookFolderKey)
				.toString();
		getWritableDatabase().execSQL(sql);
	}

	// 找到书架列表
	public ArrayList getBookFolderList() {
		ArrayList list = new ArrayList();
		String sql = "select * from AppBookFolder ";
		list = this.getCursorData(sql);
		return list;
	}

	// 找到书架下书籍列表
	public ArrayList getBookList(int AppBookFolderKey) {
		ArrayList list = new ArrayList();
		String sql = "select * from AppBookList where AppBookFolderKey=" + AppBookFolderKey;
		list = this.getCursorData(sql);
		return list;
	}

	// 找到书架下所有书籍列表
	public ArrayList getBookListAll() {
		ArrayList list = new ArrayList();
		String sql = "select * from AppBookList ";
		list = this.getCursorData(sql);
		return list;
	}

	// 找到下载书籍列表(下载时间，先下载后显示)
	public ArrayList getBookListByTime() {
		ArrayList list = new ArrayList();
		// DownDate is compared as whatever text is stored, so the newest rows come first only if
		// that text sorts chronologically.
		String sql = "select * from AppBookList order by DownDate desc";
		list = this.getCursorData(sql);
		return list;
	}

	public ArrayList getBookByName(String KeyWord) {
		ArrayList list = new ArrayList();
		// The keyword matches anywhere in Name. escapeSql handles only quotes, so a % or _ in the
		// keyword still acts as a LIKE wildcard.
		String sql = "select * from AppBookList where Name like '%" + escapeSql(KeyWord) + "%'";
		list = this.getCursorData(sql);
		return list;
	}

	/**
	 * Moves one book to another shelf, identified by AppBookKey.
	 */
	public void updateBookFolderList(int AppBookFolderKey, int AppBookKey) {
		Formatter formatter = new Formatter();
		String sql = formatter.format("update AppBookList set AppBookFolderKey=" + AppBookFolderKey + " where AppBookKey="
				+ AppBookKey).toString();
		getWritableDatabase().execSQL(sql);
	}

	public int getBookNumOfFolder(int AppBookFolderKey) {
		Formatter formatter = new Formatter();
		// The count is aliased as count so it can be read by column name below.
		String sql = formatter.format("select count(*) as count from AppBookList where AppBookFolderKey=%d",
				AppBookFolderKey).toString();
		// The cursor is closed once the count has been read.
		Cursor cursor = getWritableDatabase().rawQuery(sql, null);
		try {
			// If the cursor has no first row, 0 is returned instead.
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("count"));
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

}
