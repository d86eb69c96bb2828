/*
 * Shows the user's books either as a flat grid by time or as a grid of folders, and drives each
 * book's download, unpacking and opening. The constructor builds the screen, wires the drop-down
 * menu and the batch move and delete bar, then picks the folder view when any folder exists and
 * the time view otherwise; timerank records which view is live and decides what later refreshes
 * redraw. show() and showGroup() rebuild the grid three records per row and refill listBook,
 * listCheck and listLayoutItem, whose indices match the tags set on row views, so every click
 * handler maps a tap back to a record by index. ReadBook starts a DownloadTask when a book's
 * content.xml is absent, and otherwise unzips the .book file on a worker thread and opens
 * ContentActivity. Download messages come back through the handler field and reach a row's widgets
 * by book code via ListDownFile, while the click flag blocks opening books during an edit state.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.ebook.MainFrameActivity;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.play.ContentActivity;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.MoreDownFile;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ZipControl;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the onResume, onBack and onActivityResult hooks of WindowsBase, and publishes the most
 * recently built instance through getInstance().
 */
public class MyEducationView extends WindowsBase {
	
	private LayoutInflater factory;// 布局转换器
	
	/**
	 * Written by the constructor on every construction, so it always holds the last instance
	 * built; it stays null until one exists.
	 */
	private static MyEducationView myEducationView = null;
	
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * One Downloader per full download URL, filled by DownloadTask.doInBackground; a later task
	 * for the same URL reuses the cached downloader and its state instead of creating a second
	 * one.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Set to the tapped cell's bar just before ReadBook and stored into DownState with it; each
	 * tap overwrites it.
	 */
	private ProgressBar progressBar;
	
	private ImageView DownFileImg;
	
	/**
	 * Created on the thread that builds the view, so Runnables that worker threads post here run
	 * on the UI thread; ReadBook and show post DownloadTask starts and activity launches through
	 * it.
	 */
	private Handler mHandler = new Handler();//不用这个的话无法再子线程中操作UI界面
	
	private List listMenu = new ArrayList();
	
	/**
	 * Key of the synthetic ungrouped entry that showGroup puts first; showGroupDelState shows no
	 * delete badge for this key or for the trailing -1 entry.
	 */
	private static final int AppBookFolderKey = 0;
	/**
	 * Folder pop-up opened by tapping a folder cell; itemsOnClick and onActivityResult dismiss it
	 * and reset it to null.
	 */
	PicPopupWindow menuWindow = null;
	/**
	 * Built anew on every tap of imList; the four menu labels dismiss it after acting, so they
	 * depend on it having been shown through imList first.
	 */
	PopupWindow menu; 
	/**
	 * Pop-up opened by the trailing -1 cell of the folder grid.
	 */
	SelectPicPopupWindow selectmenuWindow;
	/**
	 * Root view inflated from activity_education; the selection bar is looked up through it when
	 * edit state ends.
	 */
	LinearLayout layout;
	LinearLayout layoutMain;
	
	/**
	 * Scratch state shared by DeleteFolder, deleteFile and deleteDirectory; nested calls overwrite
	 * flag, so it only means something right after a call returns.
	 */
	File file;
	boolean flag = false;
    /**
     * Each book tap appends one entry with Code, Url, ProgressBar and DownFileImg; nothing here
     * clears it, so ReadBook's posted runnable scans it and keeps the last entry whose code
     * matches.
     */
    List DownState = new ArrayList();
	/** 为true时处于编辑状态，点击不打开图书 */
	private boolean click = false;
	
	/** true：按时间显示；false：按分组显示 */
	private boolean timerank = false;
	           
	/**
	 * Cell layouts of the current grid in display order, one per record, so index g matches index
	 * g of listBook and g%3 picks which of the three id sets (0, 1 or 2) the cell uses.
	 */
	private List listLayoutItem = new ArrayList();
	
	/**
	 * Selection flags parallel to listBook in the time view: 0 means unselected and 1 selected.
	 * show resets it to one 0 per book; showGroup leaves it as it is.
	 */
	private List listCheck = new ArrayList();
	
	private List mList;
	/**
	 * Records behind the grid on screen: books ordered by time after show, or the folder list
	 * wrapped with the ungrouped entry first and the -1 entry last after showGroup. Every
	 * index-based handler reads from it, so it must be replaced only together with a redraw.
	 */
	private List listBook=null;
	/**
	 * Rows that show registers for books whose cover loaded and whose unpacked folder is missing,
	 * each holding Code, Url, ProgressBar and DownFileImg; the handler and the resume step find a
	 * book's widgets here by code.
	 */
	List ListDownFile = new ArrayList();
	
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		// Whichever item of a pop-up is clicked, the folder pop-up is dismissed and forgotten
		// before the id is examined.
		public void onClick(View v) {
			menuWindow.dismiss();
			menuWindow = null;
			switch (v.getId()) {
			}
		}
	};
	/**
	 * The four menu labels belong to a separately inflated view that later becomes the drop-down's
	 * content, so they are looked up on that view; HasBook, tvquxiao and imList come from this
	 * view's own tree and are assigned before the closing show or showGroup call, which both touch
	 * them.
	 */
	public MyEducationView(final Context context) {
		super(context);
		myEducationView = this;
		factory = LayoutInflater.from(context);
		layout = (LinearLayout) factory.inflate(R.layout.activity_education, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Given mHandler; ReadBook shows it before the unzip thread starts and that thread closes
		// it in its finally block.
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		tvquxiao = (TextView)findViewById(R.id.tvquxiao);
		tvquxiao.setVisibility(View.GONE);
		
		View view = factory.inflate(R.layout.account_manage_list, null);
		HasBook = (LinearLayout)findViewById(R.id.HasBook);
		tvCourse1 = (TextView)view.findViewById(R.id.tvCourse1);
		tvCourse2 = (TextView)view.findViewById(R.id.tvCourse2);
		tvCourse3 = (TextView)view.findViewById(R.id.tvCourse3);
		tvCourse4 = (TextView)view.findViewById(R.id.tvCourse4);
		// Opens the course search screen with request code 0; whatever it returns arrives through
		// onActivityResult.
		tvCourse1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) getContext();
				Intent intent = new Intent(activity ,SeacherCourseActivity.class);
				activity.startActivityForResult(intent, 0);
				menu.dismiss();
			}
		});
		tvCourse2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters the edit state of the current view. In the time view at least one book is
				// needed; in the folder view listBook always holds the ungrouped and new-folder
				// entries, so size 2 means no real folder and only a size above 2 shows the delete
				// badges.
				if (timerank == true){
					if(listBook.size()==0) {
						//暂无课程
					
					}else{
					// Only the time-view edit state hides the main menu; the folder path leaves it
					// shown.
					showDelState();
					((MainFrameActivity) Application.appMain).hiddenMenu();
					menu.dismiss();
					}	}
				else if(timerank == false){
					if (listBook.size()>2){
					showGroupDelState();
					menu.dismiss();
					}
					if (listBook.size()==2){
					//暂无分组
					
					}
				}
		}
		});
		tvCourse3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// timerank is set before show so later refreshes, onActivityResult and onBack take
				// the time-view branch.
				timerank = true;
				tvCourse3.setTextColor(Color.parseColor("#00868B"));
				tvCourse4.setTextColor(Color.WHITE);
				show();	
				menu.dismiss();
			}
		});
		tvCourse4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refused only when no folder has been made yet.
				if(new BookDb(getContext()).getBookFolderList().size() == 0){
					// The message goes through mHandler; the view, the flag and the drop-down are
					// all left as they were.
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,"暂无分组");
				}else{
				timerank = false;
				tvCourse4.setTextColor(Color.parseColor("#00868B"));
				tvCourse3.setTextColor(Color.WHITE);
				showGroup();
				menu.dismiss();
				}
			}
		});
		imList = (ImageView)findViewById(R.id.imList);
		// Size captured once for the drop-down, which is a quarter of the width and a third of the
		// height: on a 1080 by 1920 screen that is 270 by 640 pixels.
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		final int heigth = dm2.heightPixels;
		final int width = dm2.widthPixels;
		imList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background drawable together with focusable and outside-touchable lets a tap
				// outside the drop-down dismiss it.
				menu = new PopupWindow(view,width/4,heigth/3);
				menu.setBackgroundDrawable(new BitmapDrawable());
				menu.setFocusable(true);
				menu.setOutsideTouchable(true);
				menu.showAsDropDown(v);
				
			}
		});
		final LinearLayout layoutSelect = (LinearLayout)findViewById(R.id.layoutSelect);
		layoutSelect.setVisibility(View.GONE);
		// Initial view follows the folder count: none gives the time view, any gives the folder
		// view, the same rule onResume applies when Data.iSBuy is set.
		BookDb db = new BookDb(getContext());
		listBook = db.getBookFolderList();
		if(listBook.size()==0){
			show();
			tvCourse3.setTextColor(Color.parseColor("#00868B"));
			tvCourse4.setTextColor(Color.WHITE);
			timerank = true;
		}
		else if (listBook.size()>0){
			showGroup();
			tvCourse4.setTextColor(Color.parseColor("#00868B"));
			tvCourse3.setTextColor(Color.WHITE);
			timerank = false;
		}
		
		TextView tvDelete = (TextView)findViewById(R.id.tvDelete);
		TextView tvMove = (TextView)findViewById(R.id.tvMove);
		
		// Collects the AppBookKey of every checked position and passes them as an int array to
		// MakeGroupActivity. The index mapping needs listCheck and listBook to be parallel, as
		// show builds them.
		tvMove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isFind = false;
				for (int i = 0;i<listCheck.size();i++){
					int ischeked = (Integer)listCheck.get(i);
					if (ischeked == 1){
						isFind = true;
						break;
					}
				}
				if (isFind){
					List list = new ArrayList();
					for (int i = 0;i<listCheck.size();i++){
						int ischeked = (Integer)listCheck.get(i);
						if (ischeked == 1){
						Map map = (Map)listBook.get(i);
						// With flags [0, 1, 1] and keys 5, 8 and 9 at those positions, the list
						// ends as {8, 9}.
						int appbookkey = new Integer(map.get("AppBookKey").toString());
						list.add(appbookkey);			
						}
					}
					int[] arr = new int[list.size()];
					for (int i=0;i<list.size();i++)
					{
						arr[i] = new Integer(list.get(i).toString());
					}
				
					// Started with request code 0; onActivityResult then reacts to result codes 7
					// and 1.
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity ,MakeGroupActivity.class);
					intent.putExtra("listCheck", arr);
					activity.startActivityForResult(intent, 0);
					
				}
				else
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getContext());
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
					builder.create(1).show();
				}
			}
		});
		// Batch delete in two steps: with nothing checked only a notice appears; otherwise a
		// confirmation dialog runs the deletion.
		tvDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isFind = false;
				for (int i = 0;i<listCheck.size();i++){
					int ischeked = (Integer)listCheck.get(i);
					if (ischeked == 1){
						isFind = true;
						break;
					}
				}
				
				if (!isFind)
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getContext());
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
					builder.create(1).show();
				}
				else 
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(
						getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Edit mode ends before the loop; the loop reads listBook and
								// listCheck by index, so show, which replaces both, must run only
								// after it.
								click = false;
								dialog.dismiss();
								for (int i=0;i<listCheck.size();i++){
									int ischeked = (Integer)listCheck.get(i);
									if (ischeked == 1){
										// For each checked book the database row, the packed .book
										// file, the unpacked folder and the Data folder under the
										// fixed external path are removed, then the saved download
										// record.
										BookDb db = new BookDb(getContext());
										Map map = (Map) listBook.get(i);
										int appbookkey = new Integer(map.get("AppBookKey").toString());
										int BookCode = new Integer(map.get("BookCode").toString());
										db.deleteBook(appbookkey);
										//删除book文件
										deleteFile((Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/").concat(BookCode + (".book")));
										deleteDirectory((Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/").concat(BookCode+""));
										//删除data文件夹
										deleteDirectory((Environment.getExternalStorageDirectory().getPath() + "/Android/data/.tmp/.tt/").concat(BookCode+"Data"));
										String url = (String)map.get("Url");
										//删除下载记录
										Dao.getInstance(getContext()).delete(Define.BASEIMGADDR+"/book/"+url);
									}
								}
								// Redraws the time view, then hides the selection bar and cancel
								// label and brings the main menu back.
								show();
								LinearLayout layoutSelect = (LinearLayout) layout.findViewById(R.id.layoutSelect);
								layoutSelect.setVisibility(View.GONE);
								tvquxiao.setVisibility(View.GONE);
								((MainFrameActivity) Application.appMain).showMenu();
							}

					});

					builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

					builder.create(2).show();
					}
				}
			
		});
		
	}
	/**
	 * Returns the instance kept by the constructor, or null before one is built.
	 */
	public static MyEducationView getInstance(){
		return myEducationView;
	}
	/**
	 * Receives messages from the MoreDownFile and Downloader objects given this handler. msg.obj
	 * must be a Map holding FileLength, BookCode and DownedFileLength, all parsed before the
	 * switch, so every message type needs all three keys.
	 */
	private Handler handler = new Handler() {
		// handler处理消息
		public void handleMessage(Message msg) {
			Map map = (Map) msg.obj;
			 int FileLength = new Integer(map.get("FileLength").toString());
			 int BookCode = new Integer(map.get("BookCode").toString());
			 int DownedFileLength = new Integer(map.get("DownedFileLength").toString());
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0://线程开始
					// Sets the maximum of the bar whose row code equals BookCode to FileLength;
					// rows of other books are left alone.
					for (int i = 0;i<ListDownFile.size();i++){
						Map maps = (Map)ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
						ImageView DownImg = (ImageView)maps.get("DownFileImg");
						if(Code == BookCode)
						{
							pro.setMax(FileLength);	
						}
					}
					break;
				case 1:
						// Moves the matching bar to DownedFileLength: with FileLength 2,000,000
						// and 500,000 bytes done, the bar shows a quarter.
						for (int i = 0;i<ListDownFile.size();i++){
							Map maps = (Map)ListDownFile.get(i);
							int Code = new Integer(maps.get("Code").toString());
							ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
							if(Code == BookCode)
							{
						        pro.setProgress((int) DownedFileLength);
							}
						}
					break;
				case 2:
					Toast.makeText(getContext(),
	    					"下载完成", 1).show();
					// Hides the bar and icon of the matching row, then records the download and
					// prepares the book's folder.
					for (int i = 0;i<ListDownFile.size();i++){
						Map maps = (Map)ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						 ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
						 ImageView DownImg = (ImageView)maps.get("DownFileImg");
						if(Code == BookCode)
						{
							pro.setVisibility(View.GONE);
							DownImg.setVisibility(View.GONE);
						}
				}
				// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
				{
							//下载完成保存信息到数据库
							new Thread(new Runnable(){
								@Override
								public void run() {
									try {
										// Runs on its own thread and only prints a failure, so the
										// UI carries on whether or not the record is saved.
										BookDataService.downBook(BookCode);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
				// Makes the book's folder under the fixed path when missing, then creates an empty
				// content.xml in it; ReadBook looks for a content.xml to choose between
				// downloading and unpacking.
				if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode))
				{
				  FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode); 				
				}
				 File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode + "/"+("content.xml"));
				  if(!file.exists())
				  {
					    try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
				  }
				}
					break;
				case 3:
		    		// Handled exactly like case 2: the same toast, row hiding, record thread and
		    		// content.xml marker.
		    		Toast.makeText(getContext(),
							"下载完成", 1).show();
		    			
		    			for (int i = 0;i<ListDownFile.size();i++){
							Map maps = (Map)ListDownFile.get(i);
							int Code = new Integer(maps.get("Code").toString());
		    				 ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
		    				 ImageView DownImg = (ImageView)maps.get("DownFileImg");
		    				if(Code == BookCode)
		    				{
		    					pro.setVisibility(View.GONE);
		    					DownImg.setVisibility(View.GONE);
		    				}
		    			}
		    			// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
		    			{
		    					//下载完成保存信息到数据库
		    					new Thread(new Runnable(){
		    						@Override
		    						public void run() {
		    							try {
		    								BookDataService.downBook(BookCode);
		    							} catch (Exception e) {
		    								e.printStackTrace();
		    							}
		    						}
		    					}).start();
		    				if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode))
				    				{
				    				  FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode); 				
				    				}
		    				 File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/Android/data/.tmp/.tt/" + BookCode + "/"+("content.xml"));
										  if(!file.exists())
										  {
											    try {
													file.createNewFile();
												} catch (IOException e) {
													e.printStackTrace();
												}
										  }
		    			}
					break;
				case 4:
					for (int i = 0;i<ListDownFile.size();i++){
						Map maps = (Map)ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
						ImageView DownImg = (ImageView)maps.get("DownFileImg");
					}
					break;
				default:
					break;
				}
			}
		}
	 };
	 /**
	  * Placeholder for an empty shelf, shown only when listBook is empty.
	  */
	 LinearLayout HasBook;
	 TextView tvCourse1;
	 TextView tvCourse2;
	 TextView tvCourse3;
	 TextView tvCourse4;
	 TextView tvquxiao;
	 ImageView imList;
	/** 显示课程，分类的课程*/
	public void show(){
		// Every shared list is reset first; the handler, tvMove and tvDelete index into them, so
		// they must match the grid about to be built.
		ListDownFile.clear();
		imList.setVisibility(View.VISIBLE);
		listLayoutItem.clear();
		List ListBook3 = new ArrayList();
		BookDb db = new BookDb(getContext());
		listBook = db.getBookListByTime();
		listCheck.clear();//清空
		if (listBook.size()>0){
			HasBook.setVisibility(View.GONE);
		}
		if (listBook.size()==0)
		{
			HasBook.setVisibility(View.VISIBLE);
		}
		List listRow = null;
		// Splits the books into rows of three: with 7 books, i = 0, 3 and 6 open new rows, giving
		// rows of 3, 3 and 1.
		for (int i=0;i<listBook.size();i++)
		{
			listCheck.add(0);//初始值为0，表示未选中
			if (i%3==0)
			{
				listRow = new ArrayList();
				ListBook3.add(listRow);
			}
			listRow.add(listBook.get(i));
		}
		final LinearLayout layoutcourseModel = (LinearLayout)findViewById(R.id.layoutcourseModel);
		// Old rows are removed with their listeners, so widgets held by earlier ListDownFile
		// entries are no longer on screen.
		layoutcourseModel.removeAllViews();
		for (int k=0;k<ListBook3.size();k++)
		{
			List listbook = (List)ListBook3.get(k);
			final int kk = k;
			LinearLayout activity_course = (LinearLayout)factory.inflate(R.layout.activity_course, null);
			layoutcourseModel.addView(activity_course, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout layout1 = (LinearLayout)activity_course.findViewById(R.id.layout1);
			LinearLayout layout2 = (LinearLayout)activity_course.findViewById(R.id.layout2);
			LinearLayout layout3 = (LinearLayout)activity_course.findViewById(R.id.layout3);
			ImageView ivHotread0 = (ImageView)activity_course.findViewById(R.id.ivHotread0);
			ImageView ivHotread1 = (ImageView)activity_course.findViewById(R.id.ivHotread1);
			ImageView ivHotread2 = (ImageView)activity_course.findViewById(R.id.ivHotread2);
			TextView ivTitle0 = (TextView)activity_course.findViewById(R.id.ivTitle0);
			TextView ivTitle1 = (TextView)activity_course.findViewById(R.id.ivTitle1);
			TextView ivTitle2 = (TextView)activity_course.findViewById(R.id.ivTitle2);
			final ImageView view = (ImageView)activity_course.findViewById(R.id.imgcross0);
			final ImageView imgcheck_mark0 = (ImageView)activity_course.findViewById(R.id.imgcheck_mark0);
			ImageView view1 = (ImageView)activity_course.findViewById(R.id.imgcross1);
			final ImageView imgcheck_mark1 = (ImageView)activity_course.findViewById(R.id.imgcheck_mark1);
			ImageView view2 = (ImageView)activity_course.findViewById(R.id.imgcross2);
			final ImageView imgcheck_mark2 = (ImageView)activity_course.findViewById(R.id.imgcheck_mark2);
			final FrameLayout framelayout0 = (FrameLayout)activity_course.findViewById(R.id.framelayout0);
			final FrameLayout framelayout1 = (FrameLayout)activity_course.findViewById(R.id.framelayout1);
			final FrameLayout framelayout2 = (FrameLayout)activity_course.findViewById(R.id.framelayout2);
			FrameLayout framecross0 = (FrameLayout)activity_course.findViewById(R.id.framecross0);
			// Badges carry the absolute book index, row k times 3 plus column: row 2, column 1 is
			// index 7 of listBook.
			framecross0.setTag(k*3);
			FrameLayout framecross1 = (FrameLayout)activity_course.findViewById(R.id.framecross1);
			framecross1.setTag(k*3+1);
			FrameLayout framecross2 = (FrameLayout)activity_course.findViewById(R.id.framecross2);
			framecross2.setTag(k*3+2);
				// All badges and check frames start hidden; showDelState later reveals the check
				// frames.
				framecross0.setVisibility(View.GONE);
			  	framecross1.setVisibility(View.GONE);
			  	framecross2.setVisibility(View.GONE);
			  	framelayout0.setVisibility(View.GONE);
				framelayout1.setVisibility(View.GONE);
				framelayout2.setVisibility(View.GONE);
			  	for (int i=0;i<listbook.size();i++)
			  	{
			  		Map map = (Map)listbook.get(i);
			  		final String BKImg = map.get("BKImg").toString();
			  		final String Name = map.get("Name").toString();
			  		final int Code = new Integer(map.get("BookCode").toString());
			  		final String Url = map.get("Url").toString();
			  		// A download row is registered only when the cover bitmap loads and the book's
			  		// folder under Define.getPathBase() is missing; a book without a loadable
			  		// cover gets no row, so handler messages for it change no widget.
			  		if (i==0){
			  			Bitmap bm = ImageUtils.loadBitmap(BKImg);
			  			if (bm != null){
			  				ivHotread0.setImageBitmap(bm);
			  				
			  				if(!new File(Define.getPathBase()+Code+"/").exists()){
			  					ImageView DownFile1 = (ImageView)activity_course.findViewById(R.id.DownFile1);
			  					DownFile1.setVisibility(View.VISIBLE);
			  					
				  				ProgressBar progressBar1 = (ProgressBar)activity_course.findViewById(R.id.progressBar1);
			  					
				  				Map mapstate = new HashMap();
				  				mapstate.put("Code", Code);
				  				mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
				  				mapstate.put("ProgressBar", progressBar1);
				  				mapstate.put("DownFileImg", DownFile1);
				  				ListDownFile.add(mapstate);
			  				}
			  			}
			  			ivTitle0.setText(Name);
			  		}
			  		if(i==1)
			  		{
			  			Bitmap bm = ImageUtils.loadBitmap(BKImg);
			  			if (bm != null){
			  				ivHotread1.setImageBitmap(bm);
			  				if(!new File(Define.getPathBase()+Code+"/").exists())
			  				{
			  					ImageView DownFile1 = (ImageView)activity_course.findViewById(R.id.DownFile2);
			  					DownFile1.setVisibility(View.VISIBLE);
			  					
			  					ProgressBar progressBar2 = (ProgressBar)activity_course.findViewById(R.id.progressBar2);
			  					
			  					Map mapstate = new HashMap();
			  					mapstate.put("Code", Code);
			  					mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
			  					mapstate.put("ProgressBar", progressBar2);
			  					mapstate.put("DownFileImg", DownFile1);
			  					ListDownFile.add(mapstate);
			  				}
			  			}
			  			ivTitle1.setText(Name);
			  		}
			  		if (i==2)
			  		{
			  			Bitmap bm = ImageUtils.loadBitmap(BKImg);
			  			if (bm != null){
			  				ivHotread2.setImageBitmap(bm);
			  				if(!new File(Define.getPathBase()+Code+"/").exists())
			  				{
			  					ImageView DownFile1 = (ImageView)activity_course.findViewById(R.id.DownFile3);
			  					DownFile1.setVisibility(View.VISIBLE);
			  					
			  					ProgressBar progressBar2 = (ProgressBar)activity_course.findViewById(R.id.progressBar3);
			  					
			  					Map mapstate = new HashMap();
			  					mapstate.put("Code", Code);
			  					mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
			  					mapstate.put("ProgressBar", progressBar2);
			  					mapstate.put("DownFileImg", DownFile1);
			  					ListDownFile.add(mapstate);
			  				}
			  			}
			  			ivTitle2.setText(Name);
			  		}
			  	}
			  	//课程点击阅读
			ivHotread0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// kk fixes the row, so column c reads listBook at kk*3+c; taps are ignored
					// while click is true in edit state.
					if (click == false)
					{
					Map map = (Map)listBook.get(kk*3);
					final int BookCode = new Integer(map.get("BookCode").toString());
					final String Url = map.get("Url").toString();
					progressBar = (ProgressBar)activity_course.findViewById(R.id.progressBar1);
					DownFileImg = (ImageView)activity_course.findViewById(R.id.DownFile1);
					Map mapstate = new HashMap();
	  				mapstate.put("Code", BookCode);
	  				mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
	  				mapstate.put("ProgressBar", progressBar);
	  				mapstate.put("DownFileImg", DownFileImg);
	  				// The tapped cell's widgets are recorded before ReadBook so its posted
	  				// runnable can find them by book code.
	  				DownState.add(mapstate);
	  				ReadBook(BookCode,Url);
					}
				}
			});
			ivHotread1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (click == false)
					{
					Map map = (Map)listBook.get(kk*3+1);
					final int BookCode =  new Integer(map.get("BookCode").toString());
					final String Url = map.get("Url").toString();
					progressBar = (ProgressBar)activity_course.findViewById(R.id.progressBar2);
					DownFileImg = (ImageView)activity_course.findViewById(R.id.DownFile2);
					Map mapstate = new HashMap();
	  				mapstate.put("Code", BookCode);
	  				mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
	  				mapstate.put("ProgressBar", progressBar);
	  				mapstate.put("DownFileImg", DownFileImg);
	  				DownState.add(mapstate);
	  				ReadBook(BookCode,Url);
					}
				}
			});
			ivHotread2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (click == false)
					{
					Map map = (Map)listBook.get(kk*3+2);
					final int BookCode =  new Integer(map.get("BookCode").toString());
					final String Url = map.get("Url").toString();
					progressBar = (ProgressBar)activity_course.findViewById(R.id.progressBar3);
					DownFileImg = (ImageView)activity_course.findViewById(R.id.DownFile3);
					Map mapstate = new HashMap();
	  				mapstate.put("Code", BookCode);
	  				mapstate.put("Url", Define.BASEIMGADDR+"/book/"+Url);
	  				mapstate.put("ProgressBar", progressBar);
	  				mapstate.put("DownFileImg", DownFileImg);
	  				DownState.add(mapstate);
	  				ReadBook(BookCode,Url);
					}
				}
			});
				// Reassigned on every show call, replacing the folder-view handler set by
				// showGroup. It ends edit mode, hides badges and check frames, resets each check
				// image and zeroes every flag in listCheck.
				tvquxiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						click = false;
						imList.setVisibility(View.VISIBLE);
						tvquxiao.setVisibility(View.GONE);
						((MainFrameActivity) Application.appMain).showMenu();
						LinearLayout layoutSelect = (LinearLayout) layout.findViewById(R.id.layoutSelect);
						layoutSelect.setVisibility(View.GONE);
						
						for (int g=0;g<listLayoutItem.size();g++)
						{
							LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
							if (g%3==0)
							{
							  FrameLayout framecross0 = (FrameLayout)layout.findViewById(R.id.framecross0);
							  FrameLayout framelayout0 = (FrameLayout)layout.findViewById(R.id.framelayout0);
							  ImageView imgcheck_mark0 = (ImageView)layout.findViewById(R.id.imgcheck_mark0);
							  imgcheck_mark0.setImageResource(R.drawable.v);
							  	framecross0.setVisibility(View.INVISIBLE);
							  	framelayout0.setVisibility(View.INVISIBLE);
							  
							} else if (g%3==1)
							{
							  FrameLayout framecross1 = (FrameLayout)layout.findViewById(R.id.framecross1);
							  FrameLayout framelayout1 = (FrameLayout)layout.findViewById(R.id.framelayout1);
							  ImageView imgcheck_mark1 = (ImageView)layout.findViewById(R.id.imgcheck_mark1);
							  imgcheck_mark1.setImageResource(R.drawable.v);
							  	framecross1.setVisibility(View.INVISIBLE);
							  	framelayout1.setVisibility(View.INVISIBLE);
							  
							}else if(g%3==2)
							{
							  FrameLayout framecross2 = (FrameLayout)layout.findViewById(R.id.framecross2);
							  FrameLayout framelayout2 = (FrameLayout)layout.findViewById(R.id.framelayout2);
							  ImageView imgcheck_mark2 = (ImageView)layout.findViewById(R.id.imgcheck_mark2);
							  imgcheck_mark2.setImageResource(R.drawable.v);
							  	framecross2.setVisibility(View.INVISIBLE);
							  	framelayout2.setVisibility(View.INVISIBLE);
							  
							}
						}
						 for (int ck=0;ck<listCheck.size();ck++){
							listCheck.set(ck, 0);
						 }
					}
				});
				
				// Toggles the flag at kk*3 between 0 and 1 and swaps the mark image to match;
				// tvMove and tvDelete read these flags.
				framelayout0.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int ischeked = (Integer)listCheck.get(kk*3);
						if (ischeked == 0)
						{
							imgcheck_mark0.setImageResource(R.drawable.vv);
							 listCheck.set(kk*3, 1);
						}else if (ischeked ==1){
							imgcheck_mark0.setImageResource(R.drawable.v);
							listCheck.set(kk*3, 0);
						}
					}
				});
				framelayout1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int ischeked = (Integer)listCheck.get(kk*3+1);
						if (ischeked == 0)
						{
							imgcheck_mark1.setImageResource(R.drawable.vv);
							 listCheck.set(kk*3+1, 1);
						}else if (ischeked ==1){
							imgcheck_mark1.setImageResource(R.drawable.v);
							listCheck.set(kk*3+1, 0);
						}
					}
				});
				framelayout2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int ischeked = (Integer)listCheck.get(kk*3+2);
						if (ischeked == 0)
						{
							imgcheck_mark2.setImageResource(R.drawable.vv);
							 listCheck.set(kk*3+2, 1);
						}else if (ischeked ==1){
							imgcheck_mark2.setImageResource(R.drawable.v);
							listCheck.set(kk*3+2, 0);
						}
					}
				});
				// Deletes one book by the index stored in this badge's tag, then redraws with show
				// and reopens edit state; only the database row is removed here.
				framecross0.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								getContext());
						builder.setMessage("是否删除图书");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Read from v inside the dialog callback, so the index is the
									// one set when this row was built.
									int tag = (Integer)v.getTag();
									Map map = (Map) listBook.get(tag);
									List list = listBook;
									int appbookkey = new Integer(map.get("AppBookKey").toString());
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
	
						builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
	
						builder.create(2).show();
					}
				});
				framecross1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								getContext());
						builder.setMessage("是否删除图书");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									int tag = (Integer)v.getTag();
									Map map = (Map) listBook.get(tag);
									int appbookkey = new Integer(map.get("AppBookKey").toString());
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
	
						builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
	
						builder.create(2).show();
					}
				});
				framecross2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								getContext());
						builder.setMessage("是否删除图书");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									int tag = (Integer)v.getTag();
									Map map = (Map) listBook.get(tag);
									List list = listBook;
									int appbookkey = new Integer(map.get("AppBookKey").toString());
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
	
						builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
	
						builder.create(2).show();
					}
				});
				// Enters edit state and hides the main menu. Returning false lets the normal click
				// follow on release, which click, already true, then ignores.
				ivHotread0.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDelState();
						((MainFrameActivity) Application.appMain).hiddenMenu();
						click = true;
						return false;
					}
				});
				ivHotread1.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDelState();
						((MainFrameActivity) Application.appMain).hiddenMenu();
						click = true;
						return false;
					}
				});
				ivHotread2.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDelState();
						((MainFrameActivity) Application.appMain).hiddenMenu();
						click = true;
						return false;
					}
				});
				// Only cells holding a book join listLayoutItem, keeping it as long as listBook;
				// empty cells of the last row become invisible rather than gone, so the row keeps
				// its three columns.
				if (listbook.size()==2)
				{
					listLayoutItem.add(layout1);
					listLayoutItem.add(layout2);
					layout3.setVisibility(View.INVISIBLE);
				}else if(listbook.size()==1)
				  {
					listLayoutItem.add(layout1);
					layout3.setVisibility(View.INVISIBLE);
					layout2.setVisibility(View.INVISIBLE);
				  }else
				  {
					  listLayoutItem.add(layout1);
					  listLayoutItem.add(layout2);
					  listLayoutItem.add(layout3);
				  }
		}
		// Restores progress of each registered row from the saved records for its URL.
		for (int i=0;i<ListDownFile.size();i++){
			Map map = (Map) ListDownFile.get(i);
			ProgressBar pro = (ProgressBar)map.get("ProgressBar");
			ImageView Img = (ImageView)map.get("DownFileImg");
			String Url = (String)map.get("Url");
			List<DownloadInfo> infos = Dao.getInstance(getContext()).getInfos(Url);
			int compeleteSize = 0;
			int size = 0;			
			// Sums completed bytes and range lengths, end minus start plus one: chunks 0 to 999
			// and 1000 to 1999 give a size of 2000.
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			
			int code = new Integer(map.get("Code").toString());
			// When Data still holds a task for this code, that task is stopped and unregistered
			// and a fresh DownloadTask is bound to the new row's widgets, since the old task's
			// icon and bar went with removeAllViews.
			Map mapThread = Data.getInstance().getThread(code);
			if (mapThread != null){
				Img.setVisibility(View.VISIBLE);
				pro.setVisibility(View.VISIBLE);
				pro.setMax(size);
				pro.setProgress(compeleteSize);
				//停止下载
				{
				DownLoadImp thread = (DownLoadImp)mapThread.get("thread");
				thread.stop();
				Data.getInstance().delThread(code);
				}
				//重新开始下载
				{
					
				String url = Url;
				String savePathString = Define.getPathBase()+code+".book";
				new MoreDownFile(handler,code);
				final String _url = url;
				final String _savePathString = savePathString;
				final int _code = code;
				// Posted, so the task starts after show returns; the runnable rescans ListDownFile
				// and keeps the last row with this code.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						ProgressBar _pro=null;
						ImageView _DownImg = null;
						
						for (int i = 0;i<ListDownFile.size();i++){
							Map maps = (Map)ListDownFile.get(i);
							int Code = new Integer(maps.get("Code").toString());
							ProgressBar pro = (ProgressBar)maps.get("ProgressBar");
							ImageView DownImg = (ImageView)maps.get("DownFileImg");
							
							if(Code == code){
								_pro=pro;
								_DownImg = DownImg;
							}
						}
						
						DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(_code).toString());
						downloadTask.execute(new String[] { _url, 
								_savePathString, "1" });
						Data.getInstance().addThread(_code, downloadTask);
						
					}
					
				});
				
				}
			}
			else{
			// With no running task, saved records show the bar at its stored progress; with no
			// records only the download icon appears.
			if (infos.size()>0){
				Img.setVisibility(View.VISIBLE);
				pro.setVisibility(View.VISIBLE);
				pro.setMax(size);
				pro.setProgress(compeleteSize);
			}
			if (infos.size()==0){
				Img.setVisibility(View.VISIBLE);
			}
			}
			
		}
	}




/**显示在删除状态下界面*/
public void showDelState(){
	// Time-view edit state: hides the menu button, shows the cancel label and selection bar, and
	// reveals the check frame of each cell in listLayoutItem, with g%3 choosing the column's ids.
	LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.layoutSelect);
	imList.setVisibility(View.GONE);
	tvquxiao.setVisibility(View.VISIBLE);
	layoutSelect.setVisibility(View.VISIBLE);
	for (int g=0;g<listLayoutItem.size();g++)
	{
		LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
		if (g%3==0)
		{
		  FrameLayout layout1 = (FrameLayout)layout.findViewById(R.id.framecross0);
		  FrameLayout framelayout0 = (FrameLayout)layout.findViewById(R.id.framelayout0);
		  framelayout0.setVisibility(View.VISIBLE);
		} else if (g%3==1)
		{
		  FrameLayout layout1 = (FrameLayout)layout.findViewById(R.id.framecross1);
		  FrameLayout framelayout1 = (FrameLayout)layout.findViewById(R.id.framelayout1);
		  framelayout1.setVisibility(View.VISIBLE);
		}else if(g%3==2)
		{
		  FrameLayout layout1 = (FrameLayout)layout.findViewById(R.id.framecross2);
		  FrameLayout framelayout2 = (FrameLayout)layout.findViewById(R.id.framelayout2);
		  framelayout2.setVisibility(View.VISIBLE);
		}
	}
}
/**显示分组*/
public void showGroup(){
	// Rebuilds the folder grid. listBook becomes the ungrouped entry with key 0, the database
	// folders, then a -1 entry with an empty name; with two folders that is 4 entries in rows of 3
	// and 1.
	listLayoutItem.clear();
	BookDb db = new BookDb(getContext());
	listBook = db.getBookFolderList();
	List ListBook3 = new ArrayList();
	List list = new ArrayList();
	Map map = new HashMap();
	map.put("AppBookFolderKey", AppBookFolderKey);
	map.put("Name", "未分组");
	list.add(map);
	for (int i=0;i<listBook.size();i++)
	{
		list.add(listBook.get(i));
	}
	Map map1 = new HashMap();
	map1.put("AppBookFolderKey", -1);
	map1.put("Name", "");
	list.add(map1);
	listBook = list;
	// At this point listBook holds at least the two added entries, so HasBook ends hidden.
	if (listBook.size()>0){
		HasBook.setVisibility(View.GONE);
		}
	if (listBook.size()==0)
	{
		HasBook.setVisibility(View.VISIBLE);
	}
	List listRow = null;
	for (int i=0;i<listBook.size();i++)
	{
		if (i%3 == 0)
		{
			listRow = new ArrayList();
			ListBook3.add(listRow);
		}
		listRow.add(listBook.get(i));
	}
	final LinearLayout layoutcourseModel = (LinearLayout)findViewById(R.id.layoutcourseModel);
	// Hides the selection bar a time-view edit state may have left shown.
	LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.layoutSelect);
	layoutSelect.setVisibility(View.GONE);
	// Replaces the cancel handler with the folder version, which hides only the delete badges and
	// leaves the main menu and listCheck as they are.
	tvquxiao.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			click = false;
			imList.setVisibility(View.VISIBLE);
			tvquxiao.setVisibility(View.GONE);
				for (int g=0;g<listLayoutItem.size();g++)
				{
					LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
					if (g%3==0)
					{
					  FrameLayout frameError0 = (FrameLayout)layout.findViewById(R.id.frameError0);
					  
					  	frameError0.setVisibility(View.INVISIBLE);
					} else if (g%3==1)
					{
					  FrameLayout frameError1 = (FrameLayout)layout.findViewById(R.id.frameError1);
					  	frameError1.setVisibility(View.INVISIBLE);
					}else if(g%3==2)
					{
					  FrameLayout frameError2 = (FrameLayout)layout.findViewById(R.id.frameError2);
					  
					  	frameError2.setVisibility(View.INVISIBLE);
					  
					}
				  }	
		}
	});
	layoutcourseModel.removeAllViews();
	for (int k=0;k<ListBook3.size();k++)
	{
		
		List listbook = (List)ListBook3.get(k);
		factory = LayoutInflater.from(getContext());
		LinearLayout activity_makegroup_model = (LinearLayout)factory.inflate(R.layout.activity_makegroup_model, null);
		layoutcourseModel.addView(activity_makegroup_model, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout layout1 = (LinearLayout)activity_makegroup_model.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout)activity_makegroup_model.findViewById(R.id.layout2);
		LinearLayout layout3 = (LinearLayout)activity_makegroup_model.findViewById(R.id.layout3);
		TextView ivTitle0 = (TextView)activity_makegroup_model.findViewById(R.id.ivTitle0);
		TextView ivTitle1 = (TextView)activity_makegroup_model.findViewById(R.id.ivTitle1);
		TextView ivTitle2 = (TextView)activity_makegroup_model.findViewById(R.id.ivTitle2);
		TextView ivsum0 = (TextView)activity_makegroup_model.findViewById(R.id.ivsum0);
		TextView ivsum1 = (TextView)activity_makegroup_model.findViewById(R.id.ivsum1);
		TextView ivsum2 = (TextView)activity_makegroup_model.findViewById(R.id.ivsum2);
		ImageView addWenJ1 = (ImageView)activity_makegroup_model.findViewById(R.id.addWenJ1);
		ImageView addWenJ2 = (ImageView)activity_makegroup_model.findViewById(R.id.addWenJ2);
		ImageView addWenJ3 = (ImageView)activity_makegroup_model.findViewById(R.id.addWenJ3);
		ImageView BKImg1_1 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg1_1);
		ImageView BKImg1_2 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg1_2);
		ImageView BKImg1_3 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg1_3);
		ImageView BKImg1_4 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg1_4);
		ImageView BKImg2_1 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg2_1);
		ImageView BKImg2_2 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg2_2);
		ImageView BKImg2_3 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg2_3);
		ImageView BKImg2_4 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg2_4);
		ImageView BKImg3_1 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg3_1);
		ImageView BKImg3_2 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg3_2);
		ImageView BKImg3_3 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg3_3);
		ImageView BKImg3_4 = (ImageView)activity_makegroup_model.findViewById(R.id.BKImg3_4);
		ImageView ivHotread0 = (ImageView)activity_makegroup_model.findViewById(R.id.ivHotread0);
		// Covers and badges carry the absolute index k*3 plus column, which the handlers below use
		// to read listBook.
		ivHotread0.setTag(k*3);
		ImageView ivHotread1 = (ImageView)activity_makegroup_model.findViewById(R.id.ivHotread1);
		ivHotread1.setTag(k*3+1);
		ImageView ivHotread2 = (ImageView)activity_makegroup_model.findViewById(R.id.ivHotread2);
		ivHotread2.setTag(k*3+2);
		FrameLayout frameError0 = (FrameLayout)activity_makegroup_model.findViewById(R.id.frameError0);
		frameError0.setTag(k*3);
		FrameLayout frameError1 = (FrameLayout)activity_makegroup_model.findViewById(R.id.frameError1);
		frameError1.setTag(k*3+1);
		FrameLayout frameError2 = (FrameLayout)activity_makegroup_model.findViewById(R.id.frameError2);
		frameError2.setTag(k*3+2);
		// Up to four book covers of each folder fill its cell's four thumbnail slots; books past
		// the fourth are skipped.
		for (int i=0;i<listbook.size();i++)
		{
			Map mapkey = (Map)listbook.get(i);
			// This local shadows the static field of the same name; for the -1 entry getBookList
			// is queried with -1 too.
			int AppBookFolderKey = new Integer(mapkey.get("AppBookFolderKey").toString());
			List listGroupbook=db.getBookList(AppBookFolderKey);
			for (int m=0;m<listGroupbook.size();m++){
			  Map map11 = (Map)listGroupbook.get(m); 
			  String BKImg = map11.get("BKImg").toString();
			  
			  if (i==0)
			  {
				  if (m==0){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg1_1.setImageBitmap(bm);
				  }
				  if (m==1){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg1_2.setImageBitmap(bm);
				  }
				  if (m==2){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg1_3.setImageBitmap(bm);
				  }
				  if (m==3){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg1_4.setImageBitmap(bm);
				  }
			  }
			  if (i==1)
			  {
				  if (m==0){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg2_1.setImageBitmap(bm);
				  }
				  if (m==1){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg2_2.setImageBitmap(bm);
				  }
				  if (m==2){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg2_3.setImageBitmap(bm);
				  }
				  if (m==3){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg2_4.setImageBitmap(bm);
				  }
			  }
			  if (i==2)
			  {
				  if (m==0){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg3_1.setImageBitmap(bm);
				  }
				  if (m==1){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg3_2.setImageBitmap(bm);
				  }
				  if (m==2){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg3_3.setImageBitmap(bm);
				  }
				  if (m==3){
					  Bitmap bm = ImageUtils.loadBitmap(BKImg);
					  if (bm != null)
						  BKImg3_4.setImageBitmap(bm);
				  }
			  }
			}
		}
		
		frameError0.setVisibility(View.INVISIBLE);
		frameError1.setVisibility(View.INVISIBLE);
		frameError2.setVisibility(View.INVISIBLE);
		ivHotread0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Outside edit state, a cell with key 0 or more (including ungrouped) opens
				// PicPopupWindow with its key and name, and the -1 cell opens SelectPicPopupWindow
				// instead.
				if (click == false){
				int tag = (Integer)v.getTag();
				Map map = (Map)listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				final String Name = map.get("Name").toString(); 
				if (AppBookFolderKey >= 0){
					menuWindow = new PicPopupWindow ((Activity) getContext(), itemsOnClick,AppBookFolderKey,Name);
				  menuWindow.setPicPopupWindowCb(new PicPopupWindow.PicPopupWindowCb() {
					
					@Override
					public void onLongClick() {
						// listBook is read when the callback fires; while it still holds
						// showGroup's list its size is at least 2, so the folder view is redrawn.
						if(listBook.size()==0){
							show();
						}else if (listBook.size()>0){
							showGroup();
						}
					}
				});
				  menuWindow.showAtLocation((View) findViewById(R.id.scrollview),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				if (AppBookFolderKey == -1){
					selectmenuWindow = new SelectPicPopupWindow ((Activity) getContext(),itemsOnClick);
					selectmenuWindow.showAtLocation((View) findViewById(R.id.scrollview),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}		
				}
			}
		});
	
		ivHotread0.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Enters the folder edit state unless the cell is the -1 entry or list, the local
				// built above, holds only the two added entries, that is no real folder. Returning
				// true consumes the press, so no click follows.
				int tag = (Integer) v.getTag();
				Map map = (Map) listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				if (!(AppBookFolderKey == -1 || list.size() ==2))
				{
					showGroupDelState();
					click = true;
				}
				return true;
			}
		});
		
		ivHotread1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click == false){
				int tag = (Integer)v.getTag();
				Map map = (Map)listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				final String Name = map.get("Name").toString(); 
				if (AppBookFolderKey >= 0){
					menuWindow = new PicPopupWindow ((Activity) getContext(), itemsOnClick,AppBookFolderKey,Name);
				  menuWindow.setPicPopupWindowCb(new PicPopupWindow.PicPopupWindowCb() {
					
					@Override
					public void onLongClick() {
						if(listBook.size()==0){
							show();
						}else if (listBook.size()>0){
							showGroup();
						}
					}
				});
				  menuWindow.showAtLocation((View) findViewById(R.id.scrollview),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				if (AppBookFolderKey == -1){
					selectmenuWindow = new SelectPicPopupWindow ((Activity) getContext(),itemsOnClick);
					selectmenuWindow.showAtLocation((View) findViewById(R.id.scrollview),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}		
				}
			}
		});
		
		ivHotread1.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int tag = (Integer) v.getTag();
				Map map = (Map) listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				if (!(AppBookFolderKey == -1 || list.size() ==2))
				{
					showGroupDelState();
					click = true;
				}
				return true;
			}
		});
		
		ivHotread2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click == false){
				int tag = (Integer)v.getTag();
				Map map = (Map)listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				final String Name = map.get("Name").toString(); 
				if (AppBookFolderKey >= 0){
					menuWindow = new PicPopupWindow ((Activity) getContext(), itemsOnClick,AppBookFolderKey,Name);
				  menuWindow.setPicPopupWindowCb(new PicPopupWindow.PicPopupWindowCb() {
					
					@Override
					public void onLongClick() {
						if(listBook.size()==0){
							show();
						}else if (listBook.size()>0){
							showGroup();
						}
					}
				});
				  menuWindow.showAtLocation((View) findViewById(R.id.scrollview),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				if (AppBookFolderKey == -1){
					selectmenuWindow = new SelectPicPopupWindow ((Activity) getContext(),itemsOnClick);
					selectmenuWindow.showAtLocation((View) findViewById(R.id.scrollview),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}		
				}
			}
		});
		
		ivHotread2.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int tag = (Integer) v.getTag();
				Map map = (Map) listBook.get(tag);
				int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				if (!(AppBookFolderKey == -1 || list.size() ==2))
				{
					showGroupDelState();
					click = true;
				}
				return true;
			}
		});
		
		// Deletes the folder whose index is in this badge's tag after confirmation.
		frameError0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getContext());
				builder.setMessage("确定删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int tag = (Integer)v.getTag();
							Map map = (Map) listBook.get(tag);
							int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
							BookDb db = new BookDb(getContext());
							db.deleteBookFolder(AppBookFolderKey);
							// Redraw first, then edit state again, so the remaining folders keep
							// their badges after the grid is rebuilt.
							showGroup();
							showGroupDelState();
						}
	
					});
	
				builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	
				builder.create(2).show();
				
			}
		});
		frameError1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getContext());
				builder.setMessage("确定删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							int tag = (Integer)v.getTag();
							Map map = (Map) listBook.get(tag);
							int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
							BookDb db = new BookDb(getContext());
							db.deleteBookFolder(AppBookFolderKey);
							showGroup();
							showGroupDelState();
						}
	
					});
	
				builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	
				builder.create(2).show();
			}
		});
	
		frameError2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getContext());
				builder.setMessage("确定删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								int tag = (Integer)v.getTag();
								Map map = (Map) listBook.get(tag);
								int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
								BookDb db = new BookDb(getContext());
								db.deleteBookFolder(AppBookFolderKey);
								showGroup();
								showGroupDelState();
							}
		
					});
	
				builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							}
					});
	
				builder.create(2).show();
			}
		});
		
		// Fills title and book count per cell, e.g. a folder with 3 books reads 共3本.
		if (listbook.size()>0)
		{
			Map m = (Map)listbook.get(0);
			ivTitle0.setText(m.get("Name").toString());
			int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
			int count = db.getBookNumOfFolder(AppBookFolderKey);
			ivsum0.setText("共"+count+"本");
			if(AppBookFolderKey == -1){//新建分组入口
				ivsum0.setVisibility(View.GONE);
				addWenJ1.setVisibility(View.VISIBLE);
			}
		}
		if (listbook.size()>1)
		{
			Map m = (Map)listbook.get(1);
			ivTitle1.setText(m.get("Name").toString());
			int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
			int count = db.getBookNumOfFolder(AppBookFolderKey);
			ivsum1.setText("共"+count+"本");
			if(AppBookFolderKey == -1){//新建分组入口
				ivsum1.setVisibility(View.GONE);
				addWenJ2.setVisibility(View.VISIBLE);
			}
		}
		if (listbook.size()>2)
		{
			Map m = (Map)listbook.get(2);
			ivTitle2.setText(m.get("Name").toString());
			int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
			int count = db.getBookNumOfFolder(AppBookFolderKey);
			ivsum2.setText("共"+count+"本");
			if(AppBookFolderKey == -1){//新建分组入口
				ivsum2.setVisibility(View.GONE);
				addWenJ3.setVisibility(View.VISIBLE);
				
			}
		}
		// Same rule as in show: listLayoutItem gains one entry per record, and empty cells stay
		// invisible.
		if (listbook.size() == 2)
		{
			listLayoutItem.add(layout1);
			listLayoutItem.add(layout2);
			layout3.setVisibility(View.INVISIBLE);
		}else if (listbook.size() == 1)
		{
			listLayoutItem.add(layout1);
			layout3.setVisibility(View.INVISIBLE);
			layout2.setVisibility(View.INVISIBLE);
		}else
		{
			listLayoutItem.add(layout1);
			listLayoutItem.add(layout2);
			listLayoutItem.add(layout3);
		}
	}
}
/**
 * Result code 7 closes any open folder pop-up, ends edit state, restores the menu and forces the
 * folder view; result code 1 redraws by timerank, where the time view only re-applies showDelState
 * to the current grid.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode ==7){
		if (menuWindow != null)
		{
			menuWindow.dismiss();
			menuWindow = null;
		}
		imList.setVisibility(View.VISIBLE);
		tvquxiao.setVisibility(View.GONE);
		click= false;
		((MainFrameActivity) Application.appMain).showMenu();
		timerank = false;
		tvCourse4.setTextColor(Color.parseColor("#00868B"));
		tvCourse3.setTextColor(Color.WHITE);
		showGroup();
	}
	if (resultCode ==1){
		if(timerank == true)
			showDelState();
		if(timerank == false)
			showGroup();
	}
}
/** 显示分组删除状态*/
public void showGroupDelState(){
	// Shows a delete badge on every folder cell except keys 0 and -1. listBook and listLayoutItem
	// are read with the same g, which holds because showGroup fills both in order: for keys [0,
	// 12, 15, -1], badges appear at indices 1 and 2.
	List listLayoutItem = this.listLayoutItem;
	imList.setVisibility(View.GONE);
	tvquxiao.setVisibility(View.VISIBLE);
	for (int g=0;g<listLayoutItem.size();g++)
	{
		Map map = (Map)listBook.get(g);
		int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
		LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
		if (g%3==0)
		{
			if (AppBookFolderKey == -1 || AppBookFolderKey==0){
					FrameLayout frameError0 = (FrameLayout)layout.findViewById(R.id.frameError0);
					frameError0.setVisibility(View.GONE);
					}else{
					FrameLayout frameError0 = (FrameLayout)layout.findViewById(R.id.frameError0);
					frameError0.setVisibility(View.VISIBLE);
					}
		} else if (g%3==1)
		{
			if (AppBookFolderKey == -1 || AppBookFolderKey==0){
				FrameLayout frameError1 = (FrameLayout)layout.findViewById(R.id.frameError1);
				frameError1.setVisibility(View.GONE);
				}else{
				FrameLayout frameError1 = (FrameLayout)layout.findViewById(R.id.frameError1);
				frameError1.setVisibility(View.VISIBLE);
				}
		}else if(g%3==2)
		{
			if (AppBookFolderKey == -1 || AppBookFolderKey==0){
				FrameLayout frameError2 = (FrameLayout)layout.findViewById(R.id.frameError2);
				frameError2.setVisibility(View.GONE);
				}else{
				FrameLayout frameError2 = (FrameLayout)layout.findViewById(R.id.frameError2);
				frameError2.setVisibility(View.VISIBLE);
				}
		}
	}
}

@Override
public void onResume() {
	// Acts only while Data.iSBuy is set, picks the view by folder count as the constructor does,
	// then clears the flag so later resumes leave the screen alone.
	BookDb db = new BookDb(getContext());
	List list = db.getBookFolderList();
	if (Data.iSBuy == true){
		if (list.size() == 0) {
			show();
			timerank = true;
			tvCourse3.setTextColor(Color.parseColor("#00868B"));
			tvCourse4.setTextColor(Color.WHITE);
		} else if (list.size() > 0) {
			showGroup();
			timerank = false;
			tvCourse4.setTextColor(Color.parseColor("#00868B"));
			tvCourse3.setTextColor(Color.WHITE);
		}
		Data.iSBuy = false;
	}
}


/**
 * 
 * 阅读
 * @param BookCode 图书代码
 * @param Url 图书相对路径
 */
public void ReadBook(final int BookCode,final String Url) {
	// When the stored Wifi setting is "T", no Wi-Fi connection means no download; otherwise a
	// mobile-network warning dialog appears when Wi-Fi is off, and a plain confirmation when it is
	// on.
	String WIFI= SharedPreferencesUtils.getString(getContext(), "Wifi", "");
	// The content.xml under the book folder decides between downloading and opening; the handler's
	// completion cases also create a content.xml.
	File file = new File(Define.getPathBase() + "/" + BookCode + "/" + ("content.xml"));
	if (!file.exists()) {
		if (WIFI.equals("T")){
			if (!isWifiConnected(getContext())){
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,"请先开启WIFI");
			}
			else
			{
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage("确定下载吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Body shared by all three download branches: on a plain thread the URL
						// and the .book save path are built and a MoreDownFile is made with the
						// handler, then mHandler runs the DownloadTask on the UI thread and
						// registers it in Data under the book code.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
									String url =  Define.BASEIMGADDR+"/book/"+Url;
									String savePathString = Define.getPathBase()+ BookCode+ ".book";
									new MoreDownFile(handler,BookCode);
									final String _url = url;
									final String _savePathString = savePathString;
									
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg= null ;
											// Keeps the last DownState entry with this code; the
											// tap that led here appended one just before calling
											// ReadBook.
											for (int i = 0; i < DownState.size(); i++) {
												Map maps = (Map) DownState.get(i);
												int Code = new Integer(maps.get("Code").toString());
												ProgressBar pro = (ProgressBar) maps
														.get("ProgressBar");
												ImageView DownImg = (ImageView) maps
														.get("DownFileImg");

												if (Code == BookCode) {
													_pro = pro;
													_DownImg = DownImg;
												}
											}
											
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
											downloadTask.execute(new String[] { _url, 
													_savePathString, "1" });
											Data.getInstance().addThread(BookCode, downloadTask);
										}
										
									});
							}
						}).start();
					}
				});
				// 取消
				builder.setNegativeButton("取消",	new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create(2).show();
			}
		}
		else{
			if (!isWifiConnected(getContext())){
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage("当前在2G/3G网络环境下，确定下载吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
									String url =  Define.BASEIMGADDR+"/book/"+Url;
									String savePathString = Define.getPathBase()+ BookCode+ ".book";
									new MoreDownFile(handler,BookCode);
									final String _url = url;
									final String _savePathString = savePathString;
									
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg= null ;
											for (int i = 0; i < DownState.size(); i++) {
												Map maps = (Map) DownState.get(i);
												int Code = new Integer(maps.get("Code").toString());
												ProgressBar pro = (ProgressBar) maps
														.get("ProgressBar");
												ImageView DownImg = (ImageView) maps
														.get("DownFileImg");
		
												if (Code == BookCode) {
													_pro = pro;
													_DownImg = DownImg;
												}
											}
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
											downloadTask.execute(new String[] { _url, 
													_savePathString, "1" });
											Data.getInstance().addThread(BookCode, downloadTask);
										}
										
									});
							}
						}).start();
					}
					
				});
				
				// 取消
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create(2).show();
				
			}
			else{
				
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setMessage("确定下载吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
									String url =  Define.BASEIMGADDR+"/book/"+Url;
									String savePathString = Define.getPathBase()+ BookCode+ ".book";
									new MoreDownFile(handler,BookCode);
									final String _url = url;
									final String _savePathString = savePathString;
									
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											ProgressBar _pro = null;
											ImageView _DownImg= null ;
											for (int i = 0; i < DownState.size(); i++) {
												Map maps = (Map) DownState.get(i);
												int Code = new Integer(maps.get("Code").toString());
												ProgressBar pro = (ProgressBar) maps
														.get("ProgressBar");
												ImageView DownImg = (ImageView) maps
														.get("DownFileImg");
		
												if (Code == BookCode) {
													_pro = pro;
													_DownImg = DownImg;
												}
											}
											DownloadTask downloadTask = new DownloadTask(_DownImg,_pro,new Integer(BookCode).toString());
											downloadTask.execute(new String[] { _url, 
													_savePathString, "1" });
											Data.getInstance().addThread(BookCode, downloadTask);
										}
										
									});
							}
						}).start();
					}
				});
				
				// 取消
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create(2).show();
			}
		}
	} else {
		// Content already present: the Data and unpacked folders are made when missing, the .book
		// file is unzipped, then ContentActivity opens with the code. An exception is only printed
		// and the reader still opens; the dialog closes in finally either way.
		progressDlgEx.simpleModeShowHandleThread();
			new Thread(new Runnable() {
				public void run() {
					try {
						
						if (!FileUtils.isDirExist(Define.getPathBase()+ BookCode+ "Data"))
						{
						  FileUtils.isExist(Define.getPathBase()+ BookCode+ "Data"); 				
						}
						if(!FileUtils.isDirExist(Define.getPathBase()+ BookCode+ "/")){
							FileUtils.mkDir(Define.getPathBase()+ BookCode+ "/");
						}
						
						ZipControl.unZip(Define.getPathBase()+ BookCode+ ".book");
											
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progressDlgEx.closeHandleThread();
					}
					// Posted to mHandler so the activity starts from the UI thread after the unzip
					// thread finishes.
					mHandler.post(new Runnable() {
						public void run() {
							Activity activity = (Activity) getContext();
							Intent intent = new Intent(activity,
									ContentActivity.class);
							intent.putExtra("BookCode", BookCode);
							activity.startActivityForResult(intent, 0);
							}
					});
				}
			}).start();
	}
}

/**
 * Ties one download to a row's icon and bar. doInBackground reuses or creates the cached
 * Downloader for the URL and returns its info, or null while it is already downloading;
 * onPostExecute starts it only for a non-null result, and stop() lets show pause it.
 */
public class DownloadTask extends
		AsyncTask<String, Integer,  LoadInfo> implements DownLoadImp {
	Downloader downloader = null;//下载器
	ImageView iv;//图片
	ProgressBar p;//进度条
	String code = "";
	public DownloadTask(ImageView iv , ProgressBar p,String code) {
		this.iv = iv;
		this.p = p;
		this.code = code;
	}
	@Override
	protected void onPreExecute()// 执行前显示进度条
	{
		// Shows the row's widgets and makes the icon a pause and resume toggle; taps before
		// doInBackground has set downloader do nothing.
		iv.setVisibility(View.VISIBLE);
		p.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String WIFI= SharedPreferencesUtils.getString(getContext(), "Wifi", "");
				if (downloader == null)
					return;
				// Pausing also unregisters the task from Data; resuming applies the same Wifi
				// setting check as ReadBook and reloads the downloader's info before download.
				if (downloader.isdownloading()) {
					downloader.pause();
					iv.setImageResource(R.drawable.filedown);
					Data.getInstance().delThread(new Integer(code));
				}  else {
					if(WIFI.equals("T")){
						if (!isWifiConnected(getContext())){
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,"请先开启WIFI");
						}
					else
						{
						downloader.getDownloaderInfors();
						downloader.download();
						iv.setImageResource(R.drawable.downpause);
						}
					}else{
						downloader.getDownloaderInfors();
						downloader.download();
						iv.setImageResource(R.drawable.downpause);
					}
				}
			}
		});
		
	}
	String urlstr = null;
	@Override
	protected  LoadInfo doInBackground(String... params) {
			urlstr = params[0];
			String localfile = params[1];
			// Params are URL, save path and thread count; each caller here passes "1".
			int threadcount = Integer.parseInt(params[2]);
			downloader = downloaders.get(urlstr);
				if (downloader == null) {
					
					downloader = new Downloader(urlstr, localfile, threadcount,
							getContext(), handler,code);
					downloaders.put(urlstr, downloader);
				}
				// A downloader already running, such as one reused from downloaders, yields null
				// so onPostExecute does not start it twice.
				if (downloader.isdownloading())
				
					return null;
				return downloader.getDownloaderInfors();
	}
	@Override
	protected void onPostExecute(LoadInfo loadInfo){
		if (loadInfo != null) {			
			downloader.download();
			iv.setImageResource(R.drawable.downpause);
		}
	}
	
	@Override
	public void stop(){
		// Pauses only a downloader that is running, and resets the icon to the download image.
		if (downloader != null && downloader.isdownloading())
		{
			downloader.pause();
			iv.setImageResource(R.drawable.filedown);
		}
	}
}

public static boolean isWifiConnected(Context context) {   
    // Uses the per-type getNetworkInfo lookup for TYPE_WIFI and reports whether that network is
    // connected.
    ConnectivityManager connectivityManager = (ConnectivityManager) context  
            .getSystemService(Context.CONNECTIVITY_SERVICE);  
    NetworkInfo wifiNetworkInfo = connectivityManager  
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
    return wifiNetworkInfo.isConnected();  
}
/**
 * Consumes back only in an edit state, marked by a visible cancel label, and returns false
 * otherwise. The folder view hides only delete badges; the time view also restores the menu, hides
 * the selection bar, resets check images and zeroes listCheck, as its cancel handler does.
 */
@Override
public boolean onBack() {
	if(tvquxiao.getVisibility()==View.VISIBLE){
		if(timerank==false){
			click = false;
			imList.setVisibility(View.VISIBLE);
			tvquxiao.setVisibility(View.GONE);
				for (int g=0;g<listLayoutItem.size();g++)
				{
					LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
					if (g%3==0)
					{
					  FrameLayout frameError0 = (FrameLayout)layout.findViewById(R.id.frameError0);
					  
					  	frameError0.setVisibility(View.INVISIBLE);
					} else if (g%3==1)
					{
					  FrameLayout frameError1 = (FrameLayout)layout.findViewById(R.id.frameError1);
					  	frameError1.setVisibility(View.INVISIBLE);
					}else if(g%3==2)
					{
					  FrameLayout frameError2 = (FrameLayout)layout.findViewById(R.id.frameError2);
					  
					  	frameError2.setVisibility(View.INVISIBLE);
					  
					}
				  }	
		}else{
			 
			click = false;
			imList.setVisibility(View.VISIBLE);
			tvquxiao.setVisibility(View.GONE);
			((MainFrameActivity) Application.appMain).showMenu();
			// This layout is the root field; the loop below declares a local of the same name for
			// each cell.
			LinearLayout layoutSelect = (LinearLayout) layout.findViewById(R.id.layoutSelect);
			layoutSelect.setVisibility(View.GONE);
			
			for (int g=0;g<listLayoutItem.size();g++)
			{
				LinearLayout layout = (LinearLayout)listLayoutItem.get(g);
				if (g%3==0)
				{
				  FrameLayout framecross0 = (FrameLayout)layout.findViewById(R.id.framecross0);
				  FrameLayout framelayout0 = (FrameLayout)layout.findViewById(R.id.framelayout0);
				  ImageView imgcheck_mark0 = (ImageView)layout.findViewById(R.id.imgcheck_mark0);
				  imgcheck_mark0.setImageResource(R.drawable.v);
				  	framecross0.setVisibility(View.INVISIBLE);
				  	framelayout0.setVisibility(View.INVISIBLE);
				  
				} else if (g%3==1)
				{
				  FrameLayout framecross1 = (FrameLayout)layout.findViewById(R.id.framecross1);
				  FrameLayout framelayout1 = (FrameLayout)layout.findViewById(R.id.framelayout1);
				  ImageView imgcheck_mark1 = (ImageView)layout.findViewById(R.id.imgcheck_mark1);
				  imgcheck_mark1.setImageResource(R.drawable.v);
				  	framecross1.setVisibility(View.INVISIBLE);
				  	framelayout1.setVisibility(View.INVISIBLE);
				  
				}else if(g%3==2)
				{
				  FrameLayout framecross2 = (FrameLayout)layout.findViewById(R.id.framecross2);
				  FrameLayout framelayout2 = (FrameLayout)layout.findViewById(R.id.framelayout2);
				  ImageView imgcheck_mark2 = (ImageView)layout.findViewById(R.id.imgcheck_mark2);
				  imgcheck_mark2.setImageResource(R.drawable.v);
				  	framecross2.setVisibility(View.INVISIBLE);
				  	framelayout2.setVisibility(View.INVISIBLE);
				  
				}
			}
			 for (int ck=0;ck<listCheck.size();ck++){
				listCheck.set(ck, 0);
			 }
		}
		return true;
	}
	return false;
}


/**
 * 删除文件，可以是文件或文件夹
 *
 * @param sPath
 *            要删除的文件路径
 * @return 删除成功返回true，否则返回false
 */
public boolean DeleteFolder(String sPath) {
	// Dispatches by kind: a missing path returns false, a file goes to deleteFile and a directory
	// to deleteDirectory.
	flag = false;
	file = new File(sPath);
	// 判断目录或文件是否存在
	if (!file.exists()) { // 不存在返回 false
		return flag;
	} else {
		// 判断是否为文件
		if (file.isFile()) { // 为文件时调用删除文件方法
			return deleteFile(sPath);
		} else { // 为目录时调用删除目录方法
			return deleteDirectory(sPath);
		}
	}
}

/**
 * 删除单个文件
 *
 * @param sPath
 *            被删除文件的文件名
 * @return 单个文件删除成功返回true，否则返回false
 */
public boolean deleteFile(String sPath) {
	// Returns true once a regular file existed and delete was called; any other path, directories
	// included, returns false.
	flag = false;
	file = new File(sPath);
	// 路径为文件且不为空则进行删除
	if (file.isFile() && file.exists()) {
		file.delete();
		flag = true;
	}
	return flag;
}

/**
 * 删除目录（文件夹）以及目录下的文件
 *
 * @param sPath
 *            被删除目录的文件路径
 * @return 目录删除成功返回true，否则返回false
 */
public boolean deleteDirectory(String sPath) {
	// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
	if (!sPath.endsWith(File.separator)) {
		// Adding the separator makes a path such as .../1234 and .../1234/ behave the same; a
		// missing path or one that is not a directory returns false at once.
		sPath = sPath + File.separator;
	}
	File dirFile = new File(sPath);
	// 如果dir对应的文件不存在，或者不是一个目录，则退出
	if (!dirFile.exists() || !dirFile.isDirectory()) {
		return false;
	}
	flag = true;
	// 删除文件夹下的所有文件(包括子目录)
	File[] files = dirFile.listFiles();
	// Depth-first: each file and subdirectory is removed first, and the first failure ends the
	// loop, leaving the rest in place.
	for (int i = 0; i < files.length; i++) {
		// 删除子文件
		if (files[i].isFile()) {
			flag = deleteFile(files[i].getAbsolutePath());
			if (!flag)
				break;
		} // 删除子目录
		else {
			flag = deleteDirectory(files[i].getAbsolutePath());
			if (!flag)
				break;
		}
	}
	// The directory itself goes last, once its contents are gone.
	if (!flag)
		return false;
	// 删除当前目录
	if (dirFile.delete()) {
		return true;
	} else {
		return false;
	}
}

}
