/*
 * Lists the courses a member has bought, loaded page by page from
 * BookDataService.getMemberBookList with the signed-in member's key. Each row shows name, author,
 * buy date and a cover loaded by ImageLoader. Tapping a course whose BookKey folder exists under
 * Define.getPathBase() only shows a message. Otherwise its missing covers are fetched on
 * background threads and the course goes onto the local BookDb shelf, setting Data.iSBuy: a Type 1
 * bundle becomes a folder holding its sub-courses, and any other type a single book.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DrawableLoadUtils;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
	名称：课程列表
	介绍：介绍我的课程
 */
public class KechengView extends BaseXListView{
	/**
	 * Set again for each sub-course of a bundle, from AndroidPadUrl when Define.isPad holds and
	 * from AndroidPhoneUrl otherwise.
	 */
	String androidPhoneUrl;
	public KechengView(Context context,int Memberkey) {
		super(context,R.layout.collectview);
		setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg3 < 0 || arg3 >= items.size()) return;
				Map map=(Map) items.get((int)arg3);
				//书的ID
				int bookkey = new Integer(map.get("BookKey").toString());
				//书本未下载
				if (!FileUtils.isDirExist(Define.getPathBase() + "/" + bookkey)) {
					final String AndroidPhoneUrl=map.get("AndroidPhoneUrl").toString();
					final String name=map.get("Name").toString();//书名
					final String img=map.get("Img").toString();//封皮
					final String author=map.get("Author").toString();//作者
					final int hasAndroidPhone=new Integer(map.get("HasAndroidPhone").toString());//在线阅读
					final List SubBookList=(List) map.get("SubBookList");
					final int type= new Integer(map.get("Type").toString());
					// The cover is fetched only if it is missing and its path stays inside the
					// base folder once resolved, so an img value such as "../x" cannot write
					// outside it.
					// A bundle's courses go onto the shelf with their own covers, so those are
					// fetched too.
					List<String> covers = new ArrayList<String>();
					covers.add(img);
					// The type check sits in the loop condition, so for any type other than 1 only
					// the main cover is added and SubBookList is not read.
					for (int i = 0; type == 1 && i < SubBookList.size(); i++) {
						covers.add(((Map) SubBookList.get(i)).get("Img").toString());
					}
					for (final String cover : covers) {
					if (!FileUtils.isDirExist(Define.getPathBase() + cover) && isInsideBase(Define.getPathBase() + cover)) {//下载封皮
						new Thread(new Runnable(){
							@Override
							public void run() {
								Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR + "img/bk/" + cover);
								// A failed download returns without saving, so the cover is still
								// missing and is tried again on the next tap.
								if (drawable == null) return;
								Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
								ImageUtils.saveJPEGImage(Define.getPathBase() + cover, bm, bm.getWidth(), bm.getHeight(), 100);
							}
						}).start();
					}
					}
					// isSd is 1 when external storage is mounted and 0 otherwise, and is stored
					// with every book added below.
					boolean isable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					int isSd=0;
					if(isable){
						isSd=1;
					}
					BookDb db=new BookDb(getContext());
					if(type == 1){
						// The folder is made only when a course of the bundle is not on the shelf
						// yet, so tapping the bundle again adds no empty folder.
						int missing = 0;
						// For example, a bundle of three courses with one already on the shelf
						// gives missing 2, so one folder is made and the two absent courses are
						// added to it.
						for (int i = 0; i < SubBookList.size(); i++) {
							if (db.getBookCode(new Integer(((Map) SubBookList.get(i)).get("BookKey").toString())).size() == 0) missing++;
						}
						if (missing > 0)
						db.addBookFolder(Data.getInstance().MemberKey, name, bookkey);
						// When missing is 0, no course is added below, so the key read here is not
						// used for any new row.
						int AppFolderkey=db.getLastBookFolderKey();
						for(int i=0;i<SubBookList.size();i++){
							Map map1= (Map) SubBookList.get(i);
							String SubName= map1.get("Name").toString();
							String SubImg= map1.get("Img").toString();
							String Subauthor=map1.get("Author").toString();
							if(Define.isPad){
								androidPhoneUrl=map1.get("AndroidPadUrl").toString();
							}else{
								androidPhoneUrl=map1.get("AndroidPhoneUrl").toString();
							}
							int Bookkey= new Integer(map1.get("BookKey").toString());
							List list = db.getBookCode(Bookkey);
							// Data.iSBuy ends up true whether the course was already on the shelf
							// or added now.
							if (list.size() > 0) {
								Data.iSBuy = true;
							} else {
								db.addBook(AppFolderkey, Data.getInstance().MemberKey, SubName, Bookkey, 0, "", Define.getPathBase()+SubImg, Subauthor, isSd, androidPhoneUrl, hasAndroidPhone);
								Data.iSBuy = true;
								progressDlgEx.closeHandleThread();
							}
						}
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请到我的课程下载观看");
					}else{
						List list = db.getBookCode(bookkey);
						if (list.size() > 0) {
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请到我的课程下载观看");
						}else{
							// A single course is added with folder key 0 and its own cover path
							// under the base folder.
							db.addBook(0, Data.getInstance().MemberKey, name, bookkey, 0, "", Define.getPathBase()+img, author, isSd, AndroidPhoneUrl, hasAndroidPhone);
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请到我的课程下载观看");
							Data.iSBuy = true;
						}
					}
				}else{
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "课程已下载，请到我的课程点击观看");
				}
			}
		});
		startRefresh();
	}
	
	protected void init(){
		startRefresh();
	}
	
	/**
	 * getCanonicalPath resolves ".." and links before comparing. The trailing separator stops a
	 * sibling such as "/sdcard/ebook2/x" from matching a base of "/sdcard/ebook". An IOException
	 * gives false, so no cover is fetched.
	 */
	private static boolean isInsideBase(String path) {
		try {
			String base = new File(Define.getPathBase()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Field initialisers run after super(), before the constructor body sets the click listener
	 * that uses mHandler.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
	
	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		// Pages count from 1: with CountEveryPage 10, page 2 starts at 10.
		int KeyEnd = (page - 1) * Define.CountEveryPage;
		return BookDataService.getMemberBookList(KeyEnd, Define.CountEveryPage, Data.getInstance().MemberKey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// Each row is inflated anew and filled from the item's Name, Author, BuyDate and Img;
		// positions past items return convertView unchanged.
		if(position < items.size()){
			convertView = inflater.inflate(R.layout.ygmkc_activity, null);
			Map map=(Map) items.get(position);
			TextView ivName=(TextView) convertView.findViewById(R.id.ivName);
			TextView ivAuthor=(TextView) convertView.findViewById(R.id.ivAuthor);
			TextView BuyTime=(TextView) convertView.findViewById(R.id.BuyTime);
			RoundAngleImageView ivHotread=(RoundAngleImageView) convertView.findViewById(R.id.ivHotread);
			String UserIconAddr = map.get("Img").toString();
			String Name=map.get("Name").toString();
			String Author=map.get("Author").toString();
			String BuyDate= map.get("BuyDate").toString();
			ivName.setText(Name);
			ivAuthor.setText(Author);
			BuyTime.setText(BuyDate);
			try {
				// An ImageLoader failure is only printed, so the row still shows its text.
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/"+UserIconAddr, ivHotread, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	@Override
	public void onInit() {
		init();
	}
	@Override
	public void onResume() {
		init();
	}
	

	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
	}
}
