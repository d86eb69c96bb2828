/*
 * Searches the local book database by keyword and shows the matching books, or an empty-state
 * panel whose link returns to the app's service screen. Each search replaces the shared listItem,
 * and the inner adapter reads it by position to build the rows. Tapping a row checks that the
 * book's folder exists under the base path. It then unpacks the book's .book archive on a worker
 * thread behind a progress dialog and, back on the main thread through mHandler, opens
 * ContentActivity with the BookCode.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.play.ContentActivity;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.upZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索课程
 */
public class SeacherCourseActivity extends Activity {
	/**
	 * Holds one Map per matching book, with the keys Name, BKImg, Author and BookCode read by the
	 * adapter; each search reassigns it rather than mutating it.
	 */
	List listItem = new ArrayList();
	ListView mListView = null;
	MyListAdapter myAdapter = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; it is shared with the progress dialog and the popup messages.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seachercourse);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 将输入法进行隐藏
		final EditText SercherName = (EditText) findViewById(R.id.SercherName);
		final ListView ListView1 = (ListView) findViewById(R.id.ListView);
		// Both result views start hidden, and the first search decides which one to show.
		ListView1.setVisibility(View.GONE);
		final LinearLayout NoBook = (LinearLayout) findViewById(R.id.NoBook);
		LinearLayout BACK = (LinearLayout) findViewById(R.id.BACK);
		// 搜索
		final TextView tvGoToBookSeach = (TextView) findViewById(R.id.tvGoToBookSeach);
		BACK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				SystemUtil.hideInputWindows(
						SeacherCourseActivity.this, SercherName.getWindowToken());
			}
		});
		NoBook.setVisibility(View.GONE);
		ImageView tvSEACH = (ImageView) findViewById(R.id.tvSEACH);
		tvSEACH.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyword is trimmed, so a keyword of only spaces counts as empty and shows
				// the prompt instead of running a query.
				String keyword = SercherName.getText().toString().trim();
				SystemUtil.hideInputWindows(
						SeacherCourseActivity.this, SercherName.getWindowToken());
				// 获取搜索内容
				if (keyword.equals("")) {
					DialogUtils.showPopMsgInHandleThread(SeacherCourseActivity.this, mHandler, "请输入关键词");
				} else {
					BookDb db = new BookDb(SeacherCourseActivity.this);
					listItem = db.getBookByName(keyword);
					// The adapter re-reads the new listItem reference, because getCount and
					// getView look it up on every call.
					myAdapter.notifyDataSetChanged();
					if (listItem.size() == 0) {
						NoBook.setVisibility(View.VISIBLE);
						ListView1.setVisibility(View.GONE);
						// 跳转到书集
						tvGoToBookSeach.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Passes "ServiceFrame" to the app main object's setDialog, then
								// closes this activity.
								Application.appMain.setDialog("ServiceFrame");
								finish();
							}
						});

					} else {
						// 有搜索结果时显示列表
						ListView1.setVisibility(View.VISIBLE);
						NoBook.setVisibility(View.GONE);
					}
				}
			}
		});
		// 显示搜索结果
		ListView listview = (ListView) findViewById(R.id.ListView);
		mListView = listview;
		myAdapter = new MyListAdapter(this);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			}
			
		});
		super.onCreate(savedInstanceState);
	}

	class MyListAdapter extends BaseAdapter {
		private Context mContext;

		private int[] colors = new int[] { -10328727, -11578793 };

		public MyListAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and its click listener captures this position's
			// map.
			final Map map = (Map) listItem.get(position);
				View view = LayoutInflater.from(mContext).inflate(R.layout.activity_listview, null);
				ImageView iamge = (ImageView) view.findViewById(R.id.color_image);
				TextView title = (TextView) view.findViewById(R.id.color_title);
				TextView text = (TextView) view.findViewById(R.id.color_text);
				int i = position % colors.length;
				String name = map.get("Name").toString();
				String BKImg = map.get("BKImg").toString();
				String Author = map.get("Author").toString();
				text.setText(Author);
				title.setText(name);
				// If loadBitmap returns null, the image view keeps whatever image the layout sets.
				Bitmap bm = ImageUtils.loadBitmap(BKImg);
				
				
				if (bm != null) {
					iamge.setImageBitmap(bm);
				}
				LinearLayout ListView = (LinearLayout) view.findViewById(R.id.ListView);
				ListView.setOnClickListener(new   LinearLayout.OnClickListener() {
				public void onClick(View v) {
					// BookCode is parsed as an int; for example, "12" checks the folder basePath +
					// "/12".
					final int BookCode = new Integer(map.get("BookCode").toString());	
					File file = new File(Define.getPathBase() + "/"+BookCode); 
					// If the folder is absent, only a popup is shown and nothing is unpacked.
					if (!file.exists()){
						DialogUtils.showPopMsgInHandleThread(SeacherCourseActivity.this, mHandler, "请到我的课程下载观看");
					
					}else {
					// The dialog is shown before the thread starts and closed in finally, so it
					// goes away even if unzipping throws.
					progressDlgEx.simpleModeShowHandleThread();  
					new Thread(new Runnable() {  
						@Override  
						public void run() {  
							try { 
								if(!FileUtils.isDirExist(Define.getPathBase() +BookCode+"Data"))//目录不存在，创建一个 
								{ 
									FileUtils.isExist(Define.getPathBase() +BookCode+"Data"); 
								} 
								if(!FileUtils.isDirExist(Define.getPathBase() +BookCode+"/"))//目录不存在，创建一个 
								{ 
									FileUtils.mkDir(Define.getPathBase() +BookCode+"/"); 
								}
								// Extracts basePath + BookCode + ".book" into basePath + BookCode
								// + "/" after both the Data directory and the target directory
								// have been checked and created.
								upZipFile.unZipFile(Define.getPathBase() +BookCode+".book",Define.getPathBase()+BookCode+ "/"); 
							} catch (Exception e) {  
								e.printStackTrace();
							}finally{
								progressDlgEx.closeHandleThread();
							}
							// The launch is posted after the try block whatever its outcome, and
							// mHandler runs it on the UI thread; the result request code is 0.
							mHandler.post(new Runnable() {  
								@Override  
								public void run() { 
									Intent intent = new Intent(SeacherCourseActivity.this, ContentActivity.class); 
									intent.putExtra("BookCode", BookCode);
									startActivityForResult(intent, 0); 
								}
							});
					}  
				}).start();  
					}
			}
									
		});
			return view;
		}
	}
}
