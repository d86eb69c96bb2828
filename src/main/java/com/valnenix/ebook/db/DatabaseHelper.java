/*
 * Holds one SQLite database with tables for ebook folders and books, photo albums and their
 * special subfolders, photos, trips, position cards, message contacts and messages, and gives one
 * method per read or write on them. Most writes build a SQL string with java.util.Formatter and
 * run it on the writable database. Text values pass through escape first. Most reads hand a query
 * to getCursorData or getCursorRowData, which turn rows into maps from column name to string.
 * Methods that return a new key read max(Mainkey) straight after their insert. Photo rows point at
 * their parent through Folderkey and a Type number, so photo deletes and counts for a parent
 * filter on both.
 */
package com.valnenix.ebook.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.valnenix.utils.DateUtils;
import com.valnenix.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * A bare name, so SQLiteOpenHelper keeps the file in the app's default database directory.
	 */
	private static final String DB_NAME = "cosin_ebook.db";
	/**
	 * SQLiteOpenHelper compares this with the number stored in the file and calls onUpgrade only
	 * when this one is higher; onCreate's tables are never rebuilt for a file that already exists.
	 */
	private static final int version = 1;

	public DatabaseHelper(Context context) {
		// Nothing is opened here; the file is created or opened on the first getReadableDatabase
		// or getWritableDatabase call, and onCreate runs at that moment for a new file.
		super(context, DB_NAME, null, version);
	}

	/**
	 * Runs only when the database file does not exist yet, and creates every table that the
	 * methods below read and write.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		sql = "create table AppBookFolder(" +
				"AppBookFolderKey       INTEGER PRIMARY KEY," +
				"MemberKey              INTEGER," +
				"Name           varchar(30)," +
				"BookSetCode    INTEGER" +
				");";
		db.execSQL(sql);
		sql = "create table AppBookList(" +
				"AppBookKey       INTEGER PRIMARY KEY," +
				"AppBookFolderKey  INTEGER," +
				"MemberKey        INTEGER," +
				"Name           varchar(30)," +
				"BookCode    INTEGER," +
				"FileSize    INTEGER," +
				"DownDate    DateTime," +
				"FileName    varchar(50)," +
				"BKImg    varchar(30)," +
				"Author    varchar(30)," +
				"IsSD    INTEGER," +
				"Url    varchar(50)," +
				"HasFile    INTEGER" + ");";
		db.execSQL(sql);
		// Each Mainkey INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves it out
		// gets one above the current largest key. For example, keys 1, 2 and 5 give the new row 6,
		// which is what the add methods read back with max(Mainkey).
		sql = "create table PhotoAlbum(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"Userkey       INTEGER," +
				"Type          INTEGER," +
				"Name          varchar(30)," +
				"Introduction  text," +
				"Icon          varchar(50)," +
				"CreateDate    DateTime," +
				"UpdateDate    DateTime," +
				"State         INTEGER," +
				"FolderName    varchar(50)" + ");";
		db.execSQL(sql);
		sql = "create table SpecialFolder(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"PhotoAlbumKey INTEGER," +
				"Name          varchar(30)," +
				"Introduction  text," +
				"Icon          varchar(50)," +
				"State         INTEGER," +
				"FolderName    varchar(50)" + ");";
		db.execSQL(sql);
		// Folderkey is read together with Type. Type 0 rows come from saveDownLoadImg with
		// Folderkey 0. Type 1 rows are deleted with the PhotoAlbum whose Mainkey they hold. Type 2
		// rows hold a SpecialFolder Mainkey, and Type 3 rows are counted per folderkey by
		// getTripPhotNum.
		sql = "create table Photo(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"Folderkey     INTEGER," +
				"Type          INTEGER," +
				"Name          varchar(30)," +
				"Introduction  text," +
				"Img           varchar(50)," +
				"Longitude     INTEGER," +
				"Latitude      INTEGER," +
				"CreateDate    DateTime," +
				"UpdateDate    DateTime," +
				"State         INTEGER," +
				"City          varchar(30)," +
				"PositionName  varchar(50)," +
				"Code          varchar(50)," +
				"Tab1          varchar(30)," +
				"Tab2          varchar(30)," +
				"Tab3          varchar(30)," +
				"Ver           INTEGER" + ");";
		db.execSQL(sql);
		sql = "create table Trip(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"Userkey       INTEGER," +
				"Name          varchar(30)," +
				"Introduction  text," +
				"StartCity     varchar(30)," +
				"EndCity       varchar(30)," +
				"TransferCity  varchar(30)," +
				"CreateDate    DateTime," +
				"UpdateDate    DateTime," +
				"State         INTEGER," +
				"FolderName    varchar(50)" + ");";
		db.execSQL(sql);
		// ServerMainkey is filled from the caller in addPositionCard and is separate from the
		// local Mainkey that the get, update and delete methods use.
		sql = "create table PositionCard(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"Userkey       INTEGER," +
				"Type          INTEGER," +
				"Name          varchar(30)," +
				"ImgAddr       varchar(50)," +
				"Longitude     INTEGER," +
				"Latitude      INTEGER," +
				"ImgDesc       text," +
				"Destination   varchar(50)," +
				"RefIMg        varchar(50)," +
				"City          varchar(30)," +
				"State         INTEGER," +
				"CreateDate    DateTime," +
				"UpdateDate    DateTime," +
				"ServerMainkey INTEGER," +
				"Code          varchar(50)," +
				"PositionName  varchar(50)" + ");";
		db.execSQL(sql);
		// Nothing enforces one row per Targetkey: addMessageContact inserts without checking, and
		// getMessageContact returns only the first match. A lookup before choosing add or update
		// keeps them one to one.
		sql = "create table MessageContact(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"Userkey       INTEGER," +
				"Targetkey     INTEGER," +
				"TargetName    varchar(30)," +
				"TargetIcon    varchar(50)," +
				"LastDate      DateTime" + ");";
		db.execSQL(sql);
		// getLastMessage and getTalkMessage match a peer key in either Userkey or Recvkey, always
		// within one LocalUserkey.
		sql = "create table Email(" +
				"Mainkey       INTEGER PRIMARY KEY," +
				"LocalUserkey  INTEGER," +
				"Userkey       INTEGER," +
				"Recvkey       INTEGER," +
				"Type          INTEGER," +
				"MsgType       INTEGER," +
				"Res           INTEGER," +
				"Content       text," +
				"CreateDate    DateTime," +
				"IsRead        INTEGER," +
				"Name          varchar(30)," +
				"Icon          varchar(50)," +
				"GroupUserkey  INTEGER," +
				"Group_UserName     varchar(30)," +
				"Group_UserIconAddr varchar(50)" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Writes the bitmap to disk through ImageUtils before inserting a Type 0 Photo row with
	 * Folderkey 0 and State 0. The stored Img is imgname as given, while the file location comes
	 * from dir; the method does not relate the two.
	 */
	public void saveDownLoadImg(String imgname,String dir,Bitmap bm,String Name,String Introduction,int Longitude,int Latitude,String city,String positionname) {
		// 保存图片
		ImageUtils.saveJPEGImage(dir,bm,0,0,100);
		// A Formatter appends every format call to its own buffer, so each statement in this class
		// gets a new one; reusing one would join two statements into a single string.
		Formatter formatter = new Formatter();
		// A null text argument goes through escape unchanged, and %s writes it as the word null,
		// so the column receives the text 'null' rather than SQL NULL.
		String sql = formatter.format("insert into Photo(Folderkey,Type,Name,Introduction,Img,Longitude,Latitude,CreateDate,UpdateDate,State,City,PositionName) values(%d,%d,'%s','%s','%s',%d,%d,'%s','%s',%d,'%s','%s')",0,0,escape(Name),escape(Introduction),escape(imgname),Longitude,Latitude,DateUtils.getDefaultStringDate(),DateUtils.getDefaultStringDate(),0,escape(city),escape(positionname)).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Unlike getCursorData, this keeps Mainkey, Type and State as numbers in the map, while the
	 * methods built on getCursorData return every value as a String. Callers must cast to match
	 * the method they used. Rows come newest first by the stored CreateDate text.
	 */
	public List getPhotoAlbumList(int type){
		List list = new ArrayList();
		Cursor cursor = this.getReadableDatabase().rawQuery("select * from PhotoAlbum where Type="+type+" order by CreateDate desc", null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Integer Mainkey = cursor.getInt(cursor.getColumnIndex("Mainkey"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			String Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
			int Type = cursor.getInt(cursor.getColumnIndex("Type"));
			String Icon = cursor.getString(cursor.getColumnIndex("Icon"));
			String CreateDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
			String UpdateDate = cursor.getString(cursor.getColumnIndex("UpdateDate"));
			int State = cursor.getInt(cursor.getColumnIndex("State"));
			String FolderName = cursor.getString(cursor.getColumnIndex("FolderName"));
			Map map = new HashMap();
			map.put("Mainkey", Mainkey);
			map.put("Name", Name);
			map.put("Introduction", Introduction);
			map.put("Type", Type);
			map.put("Icon", Icon);
			map.put("CreateDate", CreateDate);
			map.put("UpdateDate", UpdateDate);
			map.put("State", State);
			map.put("FolderName", FolderName);
			list.add(map);
			cursor.moveToNext();
		}
		return list;
	}
	
	/**
	 * No ORDER BY here, so rows come in whatever order SQLite returns them, unlike
	 * getPhotoAlbumList.
	 */
	public ArrayList getPhotoAlbumListByState(int type,int state){
		ArrayList list = new ArrayList();
		String sql = "select * from PhotoAlbum where Type="+type+" and State="+state;
		list = getCursorData(sql);
		return list;
	}
	public ArrayList getPhotoAlbumListByType(int type){
		ArrayList list = new ArrayList();
		String sql = "select * from PhotoAlbum where Type="+type;
		list = getCursorData(sql);
		return list;
	}
	/**
	 * Returns the key of the row just inserted by reading max(Mainkey) afterwards. This relies on
	 * no other insert into PhotoAlbum happening between the two statements. The result is 0 only
	 * if the table still has no row.
	 */
	public int addPhotoAlbum(int userkey,int type,String Name,String Desc,String Icon,int state,String foldername){
		Formatter formatter = new Formatter();
		String sql = formatter.format("insert into PhotoAlbum(Userkey,Type,Name,Introduction,Icon,CreateDate,UpdateDate,State,FolderName) values(%d,%d,'%s','%s','%s','%s','%s',%d,'%s')",userkey,type,escape(Name),escape(Desc),escape(Icon),DateUtils.getDefaultStringDate(),DateUtils.getDefaultStringDate(),state,escape(foldername)).toString();
		this.getWritableDatabase().execSQL(sql);
		sql = "select max(Mainkey) as MaxMainkey from PhotoAlbum";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		int mainkey = 0;
		if(cursor.moveToFirst()){
			mainkey = cursor.getInt(cursor.getColumnIndex("MaxMainkey"));
		}
		return mainkey;
	}
	/**
	 * Always sets State to 3 along with the new text, and leaves UpdateDate as it was.
	 */
	public void updatePhotoAlbum(int mainkey,String Name,String Desc){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update PhotoAlbum set Name='%s',Introduction='%s',State=%d where Mainkey=%d",escape(Name),escape(Desc),3,mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Updates every album with this Type and FolderName, leaving State unchanged, unlike the
	 * Mainkey overload.
	 */
	public void updatePhotoAlbum(int type,String Name,String Desc,String foldername){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update PhotoAlbum set Name='%s',Introduction='%s' where Type=%d and FolderName='%s'",escape(Name),escape(Desc),type,escape(foldername)).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * getCursorRowData gives the first matching row, or null when none matches.
	 */
	public Map getPhotoAlbum(int type,String foldername){
		Map map = null;
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from PhotoAlbum where Type=%d and FolderName='%s'",type,escape(foldername)).toString();
		map = getCursorRowData(sql);
		return map;
	}
	public void updatePhotoAlbumState(int mainkey,int state){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update PhotoAlbum set State=%d where Mainkey=%d",state,mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	//删除相册,同时删除相册下的所有照片
	public void deltePhotoAlbum(int mainkey){
		// Deletes the album, then its Type 1 photos, as two statements with no transaction.
		// SpecialFolder rows under the key are not touched here; deleteSpecial handles those.
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from PhotoAlbum where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
		// A fresh Formatter is needed because the first one still holds the PhotoAlbum delete;
		// formatting into it again would produce both statements joined together.
		formatter = new Formatter();
		sql = formatter.format("delete from Photo where Type=1 and Folderkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	//删除专辑，同时删除专辑下的二级文件夹及照片
	public void deleteSpecial(int mainkey){
		Formatter formatter = new Formatter();
		// Three separate deletes with no transaction: the album row, Type 2 photos whose Folderkey
		// is one of its SpecialFolder keys, then its SpecialFolder rows.
		String sql = formatter.format("delete from PhotoAlbum where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
		// The next statement binds mainkey as an argument and does not use this Formatter; the new
		// buffer is the one the SpecialFolder delete below formats into.
		formatter = new Formatter();
		// Type 2 photos are matched against the album's SpecialFolder keys, as in
		// deleteSpecialFolder and getSpecialSubFolderPhotoNum.
		this.getWritableDatabase().execSQL("delete from Photo where Type=2 and Folderkey in (select Mainkey from SpecialFolder where PhotoAlbumKey=?)", new Object[] { mainkey });
		// This delete must stay after the Photo delete, whose subquery finds the photos through
		// these SpecialFolder rows. Run first, it would leave no Type 2 photos to match.
		sql = formatter.format("delete from SpecialFolder where PhotoAlbumKey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Same insert-then-max(Mainkey) pattern as addPhotoAlbum, returning the new SpecialFolder key
	 * or 0 if the table is empty.
	 */
	public int addSpecialFolder(int photoalbumkey,String Name,String Desc,String Icon,int state,String foldername){
		Formatter formatter = new Formatter();
		String sql = formatter.format("insert into SpecialFolder(PhotoAlbumKey,Name,Introduction,Icon,State,FolderName) values(%d,'%s','%s','%s',%d,'%s')",photoalbumkey,escape(Name),escape(Desc),escape(Icon),state,escape(foldername)).toString();
		this.getWritableDatabase().execSQL(sql);
		sql = "select max(Mainkey) as MaxMainkey from SpecialFolder";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		int mainkey = 0;
		if(cursor.moveToFirst()){
			mainkey = cursor.getInt(cursor.getColumnIndex("MaxMainkey"));
		}
		return mainkey;
	}
	/**
	 * Changes only Name and Introduction; State stays as it was, unlike updatePhotoAlbum(int,
	 * String, String), which also writes 3.
	 */
	public void updateSpecialFolder(int mainkey,String Name,String Desc){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update SpecialFolder set Name='%s',Introduction='%s' where Mainkey=%d",escape(Name),escape(Desc),mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Matches on FolderName alone across all albums and returns the first row, or null.
	 */
	public Map getSpecialFolder(String foldername){
		Map map = null;
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from SpecialFolder where FolderName='%s'",escape(foldername)).toString();
		map = getCursorRowData(sql);
		return map;
	}
	public void updateSpecialFolderState(int mainkey,int state){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update SpecialFolder set State=%d where Mainkey=%d",state,mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Removes one subfolder and its Type 2 photos in two statements; the parent PhotoAlbum row is
	 * left.
	 */
	public void deleteSpecialFolder(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from SpecialFolder where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
		formatter = new Formatter();
		sql = formatter.format("delete from Photo where Type=2 and Folderkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Inserts with Userkey 0 and State 0, with both dates set to the current date string, then
	 * returns the new key through max(Mainkey).
	 */
	public int addTrip(String Name,String Introduction,String Start,String End,String Transfer,String foldername){
		Formatter formatter = new Formatter();
		String sql = formatter.format("insert into Trip(Userkey,Name,Introduction,StartCity,EndCity,TransferCity,CreateDate,UpdateDate,State,FolderName) values(%d,'%s','%s','%s','%s','%s','%s','%s',%d,'%s')",0,escape(Name),escape(Introduction),escape(Start),escape(End),escape(Transfer),DateUtils.getDefaultStringDate(),DateUtils.getDefaultStringDate(),0,escape(foldername)).toString();
		this.getWritableDatabase().execSQL(sql);
		sql = "select max(Mainkey) as MaxMainkey from Trip";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		int mainkey = 0;
		if(cursor.moveToFirst()){
			mainkey = cursor.getInt(cursor.getColumnIndex("MaxMainkey"));
		}
		return mainkey;
	}
	/**
	 * Besides the text fields, refreshes UpdateDate; CreateDate and State are left.
	 */
	public void updateTrip(int mainkey,String Name,String Introduction,String Start,String End,String Transfer){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Trip set Name='%s',Introduction='%s',StartCity='%s',EndCity='%s',TransferCity='%s',UpdateDate='%s' where Mainkey=%d",escape(Name),escape(Introduction),escape(Start),escape(End),escape(Transfer),DateUtils.getDefaultStringDate(),mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	public void updateTripState(int mainkey,int state){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Trip set State=%d where Mainkey=%d",state,mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Only the Trip row is removed; Photo rows that getTripPhotNum counts for this key stay in the
	 * table.
	 */
	public void delTrip(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from Trip where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);

	}
	/**
	 * Leaves Img, Ver, Code and State unchanged and refreshes UpdateDate.
	 */
	public void updatePhoto(int mainkey,String name,String Introduction,int Longitude,int Latitude,String city,String positionname,String tab1,String tab2,String tab3){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Photo set Name='%s',Introduction='%s',Longitude=%d,Latitude=%d,UpdateDate='%s',City='%s',PositionName='%s',Tab1='%s',Tab2='%s',Tab3='%s' where Mainkey=%d",escape(name),escape(Introduction),Longitude,Latitude,DateUtils.getDefaultStringDate(),escape(city),escape(positionname),escape(tab1),escape(tab2),escape(tab3),mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Saves the image file, inserts the row with State 0, then returns max(Mainkey) as the new
	 * photo key. The photo belongs to the folder given by Folderkey under the given type.
	 */
	public int savePhoto(int Folderkey,int type,String imgname,String dir,Bitmap bm,String Name,String Introduction,int Longitude,int Latitude,String city,String positionname,String code,String tab1,String tab2,String tab3) {
		// 保存图片
		ImageUtils.saveJPEGImage(dir,bm,0,0,100);
		Formatter formatter = new Formatter();
		String sql = formatter.format("insert into Photo(Folderkey,Type,Name,Introduction,Img,Longitude,Latitude,CreateDate,UpdateDate,State,City,PositionName,Code,Tab1,Tab2,Tab3) values(%d,%d,'%s','%s','%s',%d,%d,'%s','%s',%d,'%s','%s','%s','%s','%s','%s')",Folderkey,type,escape(Name),escape(Introduction),escape(imgname),Longitude,Latitude,DateUtils.getDefaultStringDate(),DateUtils.getDefaultStringDate(),0,escape(city),escape(positionname),escape(code),escape(tab1),escape(tab2),escape(tab3)).toString();
		this.getWritableDatabase().execSQL(sql);
		sql = "select max(Mainkey) as MaxMainkey from Photo";
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		int mainkey = 0;
		if(cursor.moveToFirst()){
			mainkey = cursor.getInt(cursor.getColumnIndex("MaxMainkey"));
		}
		return mainkey;
	}
	/**
	 * Overwrites Ver with the given value.
	 */
	public void updatePhotoVer(int photokey,int Ver){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Photo set Ver=%d where Mainkey=%d",Ver,photokey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	public void updatePhotoState(int photokey,int state){
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Photo set State=%d where Mainkey=%d",state,photokey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Writes the new image to disk, then points Img at imgname and sets Ver in the same update.
	 * Code, the Tab fields and State keep their values.
	 */
	public void updatePhoto(int photokey,String imgname,String dir,Bitmap bm,String Name,String Introduction,int Longitude,int Latitude,String city,String positionname,int Ver){
		ImageUtils.saveJPEGImage(dir,bm,0,0,100);
		Formatter formatter = new Formatter();
		String sql = formatter.format("update Photo set Name='%s',Introduction='%s',Img='%s',Longitude=%d,Latitude=%d,UpdateDate='%s',City='%s',PositionName='%s',Ver=%d where Mainkey=%d",escape(Name),escape(Introduction),escape(imgname),Longitude,Latitude,DateUtils.getDefaultStringDate(),escape(city),escape(positionname),Ver,photokey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public void deletePhoto(int mainkey){
		// The int key is joined directly into the SQL; this has the same effect as delPhoto.
		String sql = "delete from Photo where Mainkey="+mainkey;
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * count(*) always returns one row, so the result is 0 when no Type 1 photo has this Folderkey.
	 */
	public int getAlbumPhotNum(int specialkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select count(*) as count from Photo where Folderkey=%d and Type=1",specialkey).toString();
		Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		return count;
	}
	/**
	 * Sums the Type 2 photo counts of every SpecialFolder under the album, one query per
	 * subfolder. For example, subfolders holding 2, 0 and 5 photos give 7; an album with no
	 * subfolders gives 0.
	 */
	public int getSpecialPhotoNum(int specialkey){
		List list = getSpecialSubFolder(specialkey);
		int count = 0;
		for(int i = 0;i < list.size();i++){
			Map map = (Map)list.get(i);
			// getCursorData returns Mainkey as text, so it is parsed back to a number here; "12"
			// becomes 12.
			count += getSpecialSubFolderPhotoNum(new Integer(map.get("Mainkey").toString()));
		}
		return count;
	}
	public int getSpecialSubFolderPhotoNum(int specialkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select count(*) as count from Photo where Folderkey=%d and Type=2",specialkey).toString();
		Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		return count;
	}
	/**
	 * Returns every SpecialFolder row whose PhotoAlbumKey is the given album key, with all values
	 * as strings.
	 */
	public ArrayList getSpecialSubFolder(int specialkey){
		ArrayList list = new ArrayList();
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from SpecialFolder where PhotoAlbumKey=%d",specialkey).toString();
		list = getCursorData(sql);
		return list;
	}
	/**
	 * Returns the single SpecialFolder with this Mainkey, or null if there is none.
	 */
	public Map getSpecialSubFolderByMainkey(int specialkey){
		ArrayList list = new ArrayList();
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from SpecialFolder where Mainkey=%d",specialkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	/**
	 * Counts every Type 0 photo regardless of Folderkey.
	 */
	public int getDownloadPhotNum(){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select count(*) as count from Photo where Type=0").toString();
		Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		return count;
	}
	public int getTripPhotNum(int folderkey){
		Formatter formatter = new Formatter();
		// folderkey is appended to the pattern itself instead of going through %d. An int's digits
		// and minus sign contain no format specifier, so the resulting SQL is the same.
		String sql = formatter.format("select count(*) as count from Photo where Type=3 and Folderkey="+folderkey).toString();
		Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		return count;
	}
	/**
	 * Type 0 ignores folderkey and returns every Type 0 photo; the Formatter ignores the surplus
	 * arguments passed to that pattern.
	 */
	public ArrayList getPhoto(int type,int folderkey){
		ArrayList list = new ArrayList();
		Formatter formatter = new Formatter();
		String sql = "";
		if(type==0){
			sql = formatter.format("select * from Photo where Type=0",type,folderkey).toString();			
		}else{
			sql = formatter.format("select * from Photo where Type=%d and Folderkey=%d",type,folderkey).toString();
		}
		list = getCursorData(sql);
		return list;
	}
	/**
	 * Sets State on all photos of one type in one folder; for example, type 3 and folderkey 7
	 * update every Type 3 row with Folderkey 7. Type 0 also filters on Folderkey here, unlike
	 * getPhoto.
	 */
	public void updatePhotoState(int type,int folderkey,int state){
		Formatter formatter = new Formatter();
		// Rows are matched on Type and Folderkey.
		String sql = formatter.format("update Photo set State=%d where Type=%d and Folderkey=%d",state,type,folderkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public Map getPhoto(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Photo where Mainkey=%d",mainkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	/**
	 * Returns the first Photo whose Code equals the given text, or null.
	 */
	public Map getPhoto(String code){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Photo where Code='%s'",escape(code)).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	public Map getPhotoAlbum(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from PhotoAlbum where Mainkey=%d",mainkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	public Map getTrip(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Trip where Mainkey=%d",mainkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	public Map getTrip(String foldername){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Trip where FolderName='%s'",escape(foldername)).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	public Map getPositionCard(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from PositionCard where Mainkey=%d",mainkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	/**
	 * SQLite column names ignore case, so state in this statement refers to the State column.
	 */
	public void updatePositionCardState(int mainkey,int state){
		Formatter formatter = new Formatter();
		// The update writes the given state.
		String sql = formatter.format("update PositionCard set state=%d where Mainkey=%d",state,mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	public void delPositionCard(int mainkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("delete from PositionCard where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Returns every trip with no filter and no ordering.
	 */
	public List getTripList(){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Trip").toString();
		List list = getCursorData(sql);
		return list;
	}
	/**
	 * The int type is joined into the pattern; with no % in its digits, formatting leaves it
	 * unchanged.
	 */
	public List getPositionCardList(int type){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from PositionCard where Type="+type).toString();
		List list = getCursorData(sql);
		return list;
	}
	/**
	 * Counts position cards of the given type; the result is 0 when there are none.
	 */
	public int getCollectPositionCardNum(int type){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select count(*) as count from PositionCard where Type=%d",type).toString();
		Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		return count;
	}
	/**
	 * Same effect as deletePhoto. Only the row is removed; no image file is deleted by either
	 * method.
	 */
	public void delPhoto(int mainkey){
		Formatter formatter = new Formatter();
		// This statement deletes from the Photo table by Mainkey.
		String sql = formatter.format("delete from Photo where Mainkey=%d",mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public Map getMessageContact(int friendkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from MessageContact where Targetkey=%d",friendkey).toString();
		Map map = null;
		map = getCursorRowData(sql);
		return map;
	}
	
	/**
	 * Sorted by the stored LastDate text, so the order matches time only as far as that text sorts
	 * that way.
	 */
	public List getMessageContactList(){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from MessageContact order by LastDate desc").toString();
		List list = getCursorData(sql);
		return list;
	}
	
	/**
	 * Filters on Userkey alone, so rows stored under every LocalUserkey are returned, newest
	 * CreateDate first.
	 */
	public List getMessage(int userkey){
		Formatter formatter = new Formatter();
		String sql = formatter.format("select * from Email where Userkey=%d order by CreateDate desc",userkey).toString();
		List list = getCursorData(sql);
		return list;
	}
	public List getMessageByGroup(int localuserkey){
		Formatter formatter = new Formatter();
		// With GROUP BY, SQLite fills Name and Icon from one row of each group without a defined
		// choice, so these may come from any message in that group.
		String sql = formatter.format("select Type,Userkey,Recvkey,Name,Icon from Email where LocalUserkey=%d group by Type,Userkey,Recvkey",localuserkey).toString();
		List list = getCursorData(sql);
		return list;
	}
	public Map getLastMessage(int localusrkey,int userkey){
		Formatter formatter = new Formatter();
		// The descending order makes the first row the latest message with the peer;
		// getCursorRowData keeps only that row, or returns null when there is none.
		String sql = formatter.format("select * from Email where (Userkey=%d or Recvkey=%d) and LocalUserkey=%d order by CreateDate desc",userkey,userkey,localusrkey).toString();
		Map map = getCursorRowData(sql);
		return map;
	}
	public List getTalkMessage(int localusrkey,int userkey){
		Formatter formatter = new Formatter();
		// The same match as getLastMessage, but every row in ascending CreateDate order, so the
		// oldest message comes first.
		String sql = formatter.format("select * from Email where (Userkey=%d or Recvkey=%d) and LocalUserkey=%d order by CreateDate",userkey,userkey,localusrkey).toString();
		List list = getCursorData(sql);
		return list;
	}
	
	public void addMessageContact(int friendkey,String TargetName,String TargetIcon,String LastDate){
		Formatter formatter = new Formatter();
		// Userkey is always 0, and LastDate is stored exactly as the caller formats it, which is
		// the text getMessageContactList sorts on.
		String sql = formatter.format("insert into MessageContact(Userkey,Targetkey,TargetName,TargetIcon,LastDate) values(0,%d,'%s','%s','%s')",friendkey,escape(TargetName),escape(TargetIcon),escape(LastDate)).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public void  updateMessageContact(int friendkey,String TargetName,String TargetIcon,String LastDate){
		Formatter formatter = new Formatter();
		// Updates every contact row with this Targetkey.
		String sql = formatter.format("update MessageContact set TargetName='%s',TargetIcon='%s',LastDate='%s' where Targetkey=%d",escape(TargetName),escape(TargetIcon),escape(LastDate),friendkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public void updateMailReadState(int friendkey){
		Formatter formatter = new Formatter();
		// Marks read every message whose Userkey matches, under any LocalUserkey; rows where the
		// key appears only in Recvkey are not changed.
		String sql = formatter.format("update Email set IsRead=1 where Userkey=%d",friendkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	
	public void addEmail(int localuserkey,int userkey,int recvuserkey,int type,int msgtype,int res,String content,String createdate,String name,String icon,int group_userkey,String group_username,String group_usericonaddr){
		Formatter formatter = new Formatter();
		// New messages always start with IsRead 0, and CreateDate is taken from the caller rather
		// than the current date.
		String sql = formatter.format("insert into Email(LocalUserkey,Userkey,Recvkey,Type,MsgType,Res,Content,CreateDate,IsRead,Name,Icon,GroupUserkey,Group_UserName,Group_UserIconAddr) values(%d,%d,%d,%d,%d,%d,'%s','%s',%d,'%s','%s',%d,'%s','%s')",localuserkey,userkey,recvuserkey,type,msgtype,res,escape(content),escape(createdate),0,escape(name),escape(icon),group_userkey,escape(group_username),escape(group_usericonaddr)).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	public void addPositionCard(int serverMainkey,int type,String Name,String ImgAddr,int Longitude,int Latitude,String ImgDesc,String Destination,String RefImg,String City,String PositionName,String code){
		Formatter formatter = new Formatter();
		// Stores Userkey 0 and State 0, stamps both dates with the current date string, and keeps
		// serverMainkey alongside the new local Mainkey.
		String sql = formatter.format("insert into PositionCard(Userkey,Type,Name,ImgAddr,Longitude,Latitude,ImgDesc,Destination,RefIMg,City,State,CreateDate,UpdateDate,ServerMainkey,Code,PositionName) values(%d,%d,'%s','%s',%d,%d,'%s','%s','%s','%s',%d,'%s','%s',%d,'%s','%s')",0,type,escape(Name),escape(ImgAddr),Longitude,Latitude,escape(ImgDesc),escape(Destination),escape(RefImg),escape(City),0,DateUtils.getDefaultStringDate(),DateUtils.getDefaultStringDate(),serverMainkey,escape(code),escape(PositionName)).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	public void updatePositionCard(int mainkey,String Name,String ImgAddr,int Longitude,int Latitude,String ImgDesc,String Destination,String City,String PositionName,String RefImg){
		Formatter formatter = new Formatter();
		// Always sets State to 2 and refreshes UpdateDate. Type, Code and ServerMainkey keep their
		// values.
		String sql = formatter.format("update PositionCard set Name='%s',ImgAddr='%s',Longitude='%d',Latitude=%d,ImgDesc='%s',Destination='%s',RefIMg='%s',City='%s',State=%d,UpdateDate='%s',PositionName='%s' where Mainkey=%d",escape(Name),escape(ImgAddr),Longitude,Latitude,escape(ImgDesc),escape(Destination),escape(RefImg),escape(City),2, DateUtils.getDefaultStringDate(),escape(PositionName),mainkey).toString();
		this.getWritableDatabase().execSQL(sql);
	}
	/**
	 * Reads every column through getString, so INTEGER values come back as decimal strings and
	 * NULL columns as null in each row's map.
	 */
	public ArrayList getCursorData(String sql){
		ArrayList list = new ArrayList();
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		// An empty result leaves isAfterLast true at once, and the method returns an empty list.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Map data = new HashMap();
			String[] columns = cursor.getColumnNames();
			for(int i = 0;i < columns.length;i++){
				data.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
			}
			list.add(data);
			cursor.moveToNext();
		}
		// Closing here releases the cursor once all rows have been copied into maps, which keep no
		// link to it.
		cursor.close();
		return list;
	}
	/**
	 * Copies only the first row of the result, with string values as in getCursorData. It returns
	 * null when the query yields no rows, so callers must check for null.
	 */
	public Map getCursorRowData(String sql){
		Map map = null;
		Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
		if(cursor.moveToFirst()){
			map = new HashMap();
			String[] columns = cursor.getColumnNames();
			for(int i = 0;i < columns.length;i++){
				map.put(columns[i], cursor.getString(cursor.getColumnIndex(columns[i])));
			}
			return map;
		}else{
			return map;
		}
	}
	// 转义单引号，避免拼接SQL时被注入或出错
	private static String escape(String value){
		// Doubling quotes keeps the value a single SQL string literal, so it's becomes it''s,
		// which SQLite reads back as it's. A null input returns null.
		return value == null ? null : value.replace("'", "''");
	}
}
