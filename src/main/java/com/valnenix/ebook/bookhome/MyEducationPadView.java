/*
 * Builds a tablet bookshelf screen that shows the user's books either as a time-ordered grid of
 * four covers per row or as a grid of folder tiles, and lets the user open, download, select, move
 * and delete books and folders. The constructor inflates the layout, wires a drop-down menu that
 * switches mode, and picks the starting mode from whether any folder exists in BookDb. show() and
 * showGroup() each rebuild the whole grid and refill the shared lists listBook, listLayoutItem and
 * listCheck, whose indexes line up with the global tile index k*4+slot. Tapping a book cover goes
 * through ReadBook, which either unpacks and opens the book in ContentActivity or starts a
 * DownloadTask whose Downloader reports through the Message handler that drives each tile's
 * progress bar. The click flag marks the edit state, entered by long press or the menu, in which
 * taps on covers are ignored until cancel, onBack or a finished action leaves it.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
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
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.utils.upZipFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends WindowsBase and overrides its onActivityResult, onResume and onBack hooks; getInstance
 * hands out the most recently built instance so other screens can reach it.
 */
public class MyEducationPadView extends WindowsBase
{
	private static final int AppBookFolderKey = 0;
	/**
	 * One Downloader per download URL; DownloadTask looks here first, so pausing, resuming or
	 * rebinding the same book keeps using the same Downloader object and its state.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Posts work to the thread that built this view; used to create DownloadTasks and start
	 * activities from background threads, and as the handler for pop-up messages.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Records of cover taps, each a map of Code, ProgressBar and DownFileImg; ReadBook's download
	 * path looks up the views for a book here, and every tap appends a new record.
	 */
	List DownState = new ArrayList();
	private LayoutInflater factory;
	LinearLayout layout;
	LinearLayout layoutMain;
	private List mList;
	private List listMenu = new ArrayList();
	PicPopupWindowPad menuWindow = null;
	SelectPicPopupWindow selectmenuWindow;
	private ProgressDialogEx progressDlgEx;
	/**
	 * True while the grid is in edit state; every cover and folder tap checks it and does nothing
	 * while it is set.
	 */
	private Boolean click = false;
	/**
	 * Last constructed instance, returned by getInstance; null until the first view has been
	 * built.
	 */
	private static MyEducationPadView myEducationView = null;
	TextView tvquxiao;
	LinearLayout HasBook;
	TextView tvCourse1;
	TextView tvCourse2;
	TextView tvCourse3;
	TextView tvCourse4;
	/**
	 * Drop-down menu holding tvCourse1 to tvCourse4; a new one is created on each tap of imList,
	 * and since those four views live only inside it, it is always set before any of them can be
	 * tapped.
	 */
	PopupWindow menu;
	ImageView imList;
	String WIFI;
	/**
	 * True for the time-ordered book grid built by show(), false for the folder grid built by
	 * showGroup(); onBack, onActivityResult and the menu use it to pick which edit state to enter
	 * or leave.
	 */
	private boolean timerank = false;
	/**
	 * Tile layouts of the current grid in display order, so entry g belongs to tile g and g % 4 is
	 * its slot within its row.
	 */
	private List listLayoutItem = new ArrayList();
	/**
	 * Selection flags parallel to listBook in time mode, 0 for unchecked and 1 for checked; show()
	 * refills it with one zero per book.
	 */
	private List listCheck = new ArrayList();
	/**
	 * Current grid data: book maps from getBookListByTime in time mode, or the folder list with
	 * its two fixed tiles in folder mode; view tags and listCheck indexes point into it.
	 */
	private List listBook = null;
	private ProgressBar progressBar;
	private ImageView DownFileImg;
	/**
	 * Tiles whose book still has to be downloaded, each a map of Code, full Url, ProgressBar and
	 * DownFileImg; the progress handler and the resume pass at the end of show() find views here
	 * by book code.
	 */
	List ListDownFile = new ArrayList();

	/**
	 * Passed to both popup windows; a click in them dismisses the folder popup and drops the
	 * reference before the switch on the view id.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			menuWindow.dismiss();
			menuWindow = null;
			switch (v.getId())
			{
			}
		}
	};

	// Receives download progress messages: 0 = total length, 1 = progress, 2/3 = finished
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// All three values are parsed before the switch, so every message must carry
			// FileLength, BookCode and DownedFileLength in its map, even those cases that use only
			// one of them; a missing key throws.
			Map map = (Map) msg.obj;
			int FileLength = new Integer(map.get("FileLength").toString());
			final int BookCode = new Integer(map.get("BookCode").toString());
			int DownedFileLength = new Integer(map.get("DownedFileLength").toString());
			// Updates are skipped once the handler's looper thread has been interrupted.
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
				case 0:
					// Every entry with this code gets the new maximum, since ListDownFile is
					// searched in full rather than stopping at the first match.
					for (int i = 0; i < ListDownFile.size(); i++)
					{
						Map maps = (Map) ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar) maps.get("ProgressBar");
						ImageView view1 = (ImageView) maps.get("DownFileImg");
						if (Code == BookCode)
						{
							pro.setMax(FileLength);
						}
					}
					break;
				case 1:
					for (int i = 0; i < ListDownFile.size(); i++)
					{
						Map maps = (Map) ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar) maps.get("ProgressBar");
						if (Code == BookCode)
						{
							// The progress is in the same unit as FileLength: with a length of
							// 2000 and 500 received, the bar is a quarter full.
							pro.setProgress(DownedFileLength);
							Log.e("", "更新进度条max=" + pro.getMax() + ",process"
									+ pro.getProgress());
						}
					}
					break;
				case 2:
					// A finished download hides the bar and the download icon on each matching
					// tile, then marks the book on disk so it opens on the next tap.
					Toast.makeText(getContext(), "下载完成", Toast.LENGTH_LONG).show();
					for (int i = 0; i < ListDownFile.size(); i++)
					{
						Map maps = (Map) ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar) maps.get("ProgressBar");
						ImageView DownImg = (ImageView) maps.get("DownFileImg");
						if (Code == BookCode)
						{
							// GONE rather than INVISIBLE, so the tile no longer reserves space for
							// the bar and icon.
							pro.setVisibility(View.GONE);
							DownImg.setVisibility(View.GONE);
						}
					}
					// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
					{
							// downBook runs on its own thread so the handler's thread is not
							// blocked; a failure is only printed and does not undo the finished
							// state.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										BookDataService.downBook(BookCode);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}).start();
						// The book folder and an empty content.xml are created under the external
						// storage path for this BookCode.
						if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/.tmp/.tt/" + BookCode))
						{
							// The folder is made only when it is not there yet, so a second finish
							// message for the same book changes nothing.
							FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()
									+ "/Android/data/.tmp/.tt/" + BookCode);
						}
						File file = new File(Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/.tmp/.tt/" + BookCode + "/" + "content.xml");
						// The marker file is created empty; an existing one is left as it is.
						if (!file.exists())
						{
							try
							{
								file.createNewFile();
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
						}
					}
					break;
				// Treated exactly like case 2: the same toast, the same hiding of the tile's views
				// and the same marker files.
				case 3:
					Toast.makeText(getContext(), "下载完成", Toast.LENGTH_LONG).show();
					for (int i = 0; i < ListDownFile.size(); i++)
					{
						Map maps = (Map) ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar pro = (ProgressBar) maps.get("ProgressBar");
						ImageView DownImg = (ImageView) maps.get("DownFileImg");
						if (Code == BookCode)
						{
							pro.setVisibility(View.GONE);
							DownImg.setVisibility(View.GONE);
						}
					}
					// 报告下载和建立 content.xml 标记按书号进行，不依赖页面上是否有这本书的一行
					{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										BookDataService.downBook(BookCode);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}).start();
						if (!FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/.tmp/.tt/" + BookCode))
						{
							FileUtils.isExist(Environment.getExternalStorageDirectory().getPath()
									+ "/Android/data/.tmp/.tt/" + BookCode);
						}
						File file = new File(Environment.getExternalStorageDirectory().getPath()
								+ "/Android/data/.tmp/.tt/" + BookCode + "/" + "content.xml");
						if (!file.exists())
						{
							try
							{
								file.createNewFile();
							}
							catch (IOException e1)
							{
								e1.printStackTrace();
							}
						}
					}
					break;
				case 4:
					for (int i = 0; i < ListDownFile.size(); i++)
					{
						Map maps = (Map) ListDownFile.get(i);
						int Code = new Integer(maps.get("Code").toString());
						ProgressBar bar = (ProgressBar) maps.get("ProgressBar");
						ImageView view1 = (ImageView) maps.get("DownFileImg");
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Returns the instance set by the most recent constructor call, or null if none has been made.
	 */
	public static MyEducationPadView getInstance()
	{
		return myEducationView;
	}

	/**
	 * Inflates the screen, builds the mode menu and the edit-bar actions, and draws the starting
	 * grid: time mode when BookDb has no folders, folder mode otherwise.
	 */
	public MyEducationPadView(Context context)
	{
		super(context);
		myEducationView = this;
		factory = LayoutInflater.from(context);
		layout = (LinearLayout) factory.inflate(
				R.layout.activity_education, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Shared progress dialog; ReadBook shows it while a downloaded book is being unpacked.
		this.progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		tvquxiao = (TextView) findViewById(R.id.tvquxiao);
		tvquxiao.setVisibility(View.GONE);

		HasBook = (LinearLayout) findViewById(R.id.HasBook);

		// The menu's content view is inflated once here and reused by every PopupWindow built in
		// the imList listener.
		View view = factory.inflate(R.layout.account_manage_list, null);
		tvCourse1 = (TextView) view.findViewById(R.id.tvCourse1);
		tvCourse2 = (TextView) view.findViewById(R.id.tvCourse2);
		tvCourse3 = (TextView) view.findViewById(R.id.tvCourse3);
		tvCourse4 = (TextView) view.findViewById(R.id.tvCourse4);
		tvCourse1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The context is cast to Activity, so this view must be built with an Activity
				// context for the menu actions to work.
				Activity activity = (Activity) getContext();
				Intent intent = new Intent(activity,
						SeacherCourseActivity.class);
				// Request code 0 is used for every activity started in this file; onActivityResult
				// looks only at resultCode.
				activity.startActivityForResult(intent, 0);
				menu.dismiss();
			}
		});

		tvCourse2.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// In time mode edit state needs at least one book. In folder mode listBook always
				// holds the ungrouped tile and the add tile, so a size above 2 means at least one
				// real folder, e.g. one folder gives [ungrouped, folder, add], size 3.
				if (timerank)
				{
					if (listBook.size() != 0)
					{
						showDelState();
						((MainFrameActivity) Application.appMain)
								.hiddenMenu();
						menu.dismiss();
					}
				}
				else if (!timerank)
				{
					if (listBook.size() > 2)
					{
						showGroupDelState();
						menu.dismiss();
					}
					if (listBook.size()==2) {
					}
				}
			}
		});
		tvCourse3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Switches to time mode; the teal colour marks the active choice and the other one
				// turns white.
				timerank = true;
				tvCourse3.setTextColor(Color.parseColor("#00868B"));
				tvCourse4.setTextColor(Color.WHITE);

				show();
				menu.dismiss();
			}
		});
		tvCourse4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Refused only when no folder has been made yet.
				if (new BookDb(getContext()).getBookFolderList().size() == 0)
				{
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, "暂无分组");
				}
				else
				{
					timerank = false;
					tvCourse4.setTextColor(Color.parseColor("#00868B"));
					tvCourse3.setTextColor(Color.WHITE);
					// Folder mode is drawn only after the mode flag and colours change, so the
					// menu always matches the grid.
					showGroup();
					menu.dismiss();
				}
			}
		});
		imList = (ImageView) findViewById(R.id.imList);
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		final int heigth = dm2.heightPixels;
		final int width = dm2.widthPixels;
		imList.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// The popup is a quarter of the screen wide and a third high; on a 1280 by 800
				// screen that is 320 by 266 pixels.
				menu = new PopupWindow(view, width / 4, heigth / 3);
				// An empty background drawable together with focusable and outside-touchable lets
				// a tap outside the popup close it.
				menu.setBackgroundDrawable(new BitmapDrawable());
				menu.setFocusable(true);
				menu.setOutsideTouchable(true);
				menu.showAsDropDown(v);

			}
		});

		LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.layoutSelect);
		// The move and delete bar stays hidden until showDelState shows it.
		layoutSelect.setVisibility(View.GONE);

		BookDb db = new BookDb(getContext());
		listBook = db.getBookFolderList();

		// The starting mode follows folder existence, the same rule onResume applies when it
		// redraws.
		if (listBook.size() == 0)
		{
			show();
			tvCourse3.setTextColor(Color.parseColor("#00868B"));
			tvCourse4.setTextColor(Color.WHITE);
			timerank = true;
		}
		else if (listBook.size() > 0)
		{
			showGroup();
			tvCourse4.setTextColor(Color.parseColor("#00868B"));
			tvCourse3.setTextColor(Color.WHITE);
			timerank = false;
		}

		TextView tvDelete = (TextView) findViewById(R.id.tvDelete);
		TextView tvMove = (TextView) findViewById(R.id.tvMove);

		tvMove.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Move needs at least one checked tile; the first pass only looks for one.
				boolean isFind = false;
				int i;
				for (i = 0; i < listCheck.size(); i++)
				{
					int ischeked = (Integer) listCheck.get(i);
					if (ischeked == 1)
					{
						isFind = true;
						break;
					}
				}
				if (isFind)
				{
					List list11 = new ArrayList();
					for (i = 0; i < listCheck.size(); i++)
					{
						int ischeked = (Integer) listCheck.get(i);

						if (ischeked == 1)
						{
							// Index i in listCheck is the same as the book's index in listBook,
							// which holds the time-ordered books built by show().
							Map map = (Map) listBook.get(i);
							int appbookkey = new Integer(map.get("AppBookKey").toString());
							list11.add(appbookkey);

						}
					}

					// The selected AppBookKey values are copied into a plain int array because the
					// intent carries them as an int array extra.
					int[] arr = new int[list11.size()];
					for (i = 0; i < list11.size(); i++)
					{
						arr[i] = new Integer(list11.get(i).toString());
					}

					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, MakeGroupPadActivity.class);
					intent.putExtra("listCheck", arr);
					// The screen's result comes back through onActivityResult, which redraws
					// according to its resultCode.
					activity.startActivityForResult(intent, 0);
				}
				else
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					// create(1) is used where only a positive button is set and create(2) where a
					// negative button is set as well.
					builder.create(1).show();
				}
			}
		});

		tvDelete.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean isFind = false;
				for (int i = 0; i < listCheck.size(); i++)
				{
					int ischeked = (Integer) listCheck.get(i);
					if (ischeked == 1)
					{
						isFind = true;
						break;
					}
				}

				if (!isFind)
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("未选中课程！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(1).show();
				}
				else
				{
					// Delete asks for confirmation; cancelling only closes the dialog and keeps
					// the selection.
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									// The edit flag is cleared first, so covers open again once
									// the grid has been rebuilt.
									click = false;

									// listBook is not replaced until show() runs after this loop,
									// so index i still points at the checked book on every pass.
									for (int i = 0; i < listCheck.size(); i++)
									{
										int ischeked = (Integer) listCheck.get(i);
										if (ischeked == 1)
										{
											BookDb db = new BookDb(getContext());
											Map map = (Map) listBook.get(i);
											int appbookkey = new Integer(map.get("AppBookKey").toString());
											// Each checked book loses its database row, its
											// downloaded .book file, its unpacked folder and its
											// Data folder under the external storage path, and its
											// full download URL is passed to Dao's delete.
											db.deleteBook(appbookkey);

											int BookCode = new Integer(map
													.get("BookCode").toString());
											deleteFile(Environment
													.getExternalStorageDirectory()
													.getPath() +
													"/Android/data/.tmp/.tt/"
													+ BookCode + ".book");
											deleteDirectory(Environment
													.getExternalStorageDirectory()
													.getPath() +
													"/Android/data/.tmp/.tt/"
													+ BookCode);

											deleteDirectory(Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/Android/data/.tmp/.tt/"
													+ BookCode + "Data");

											String url = (String) map
													.get("Url");
											Dao.getInstance(getContext()).delete(
													Define.BASEIMGADDR
															+ "/book/" + url);
										}
									}

									// Rebuilding resets listCheck to zeros and hides every check
									// overlay, so nothing stays selected after a delete.
									show();
									LinearLayout layoutSelect = (LinearLayout) layout
											.findViewById(R.id.layoutSelect);
									layoutSelect.setVisibility(View.GONE);
									tvquxiao.setVisibility(View.GONE);
									((MainFrameActivity) Application.appMain)
											.showMenu();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			}

		});

	}

	/**
	 * Rebuilds the time-ordered grid with four covers per row, ties each tile to its global index
	 * k*4+slot, and records every book whose folder is missing so its download state can be shown
	 * and any running download rebound to the new views.
	 */
	public void show()
	{

		// Views from the previous grid are dropped here, so the entries in these lists never
		// outlive one call.
		ListDownFile.clear();

		imList.setVisibility(View.VISIBLE);
		listLayoutItem.clear();
		List ListBook = new ArrayList();
		final BookDb db = new BookDb(getContext());
		// listBook now holds the books in time order; every tap, tag and listCheck entry below
		// indexes into it.
		listBook = db.getBookListByTime();

		List listRow = null;
		listCheck.clear();
		for (int i = 0; i < listBook.size(); i++)
		{
			listCheck.add(0);
			// Books are grouped in fours: six books give rows of indexes 0-3 and 4-5. Index 0
			// always starts a row, so listRow is set before its first use.
			if (i % 4 == 0)
			{
				listRow = new ArrayList();
				ListBook.add(listRow);
			}
			listRow.add(listBook.get(i));
		}

		// The empty-shelf panel is shown only when there are no books at all.
		if (listBook.size() > 0)
		{
			HasBook.setVisibility(View.GONE);
		}
		 if (listBook.size()==0) {
			 HasBook.setVisibility(View.VISIBLE);	
		}


		LinearLayout layoutcourseModel = (LinearLayout) findViewById(R.id.layoutcourseModel);
		// Old rows are removed before new ones are added, so repeated calls never double the grid.
		layoutcourseModel.removeAllViews();
		for (int k = 0; k < ListBook.size(); k++)
		{

			List listbook = (List) ListBook.get(k);
			// kk keeps the row number for the listeners below, which turn it back into a book
			// index as kk*4 plus the slot.
			final int kk = k;

			final LinearLayout activity_course = (LinearLayout) factory.inflate(
					R.layout.activity_course_pad, null);

			layoutcourseModel.addView(activity_course, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			LinearLayout layout1 = (LinearLayout) activity_course.findViewById(R.id.layout1);
			LinearLayout layout2 = (LinearLayout) activity_course.findViewById(R.id.layout2);
			LinearLayout layout3 = (LinearLayout) activity_course.findViewById(R.id.layout3);
			LinearLayout layout4 = (LinearLayout) activity_course.findViewById(R.id.layout4);

			ImageView ivHotread0 = (ImageView) activity_course.findViewById(R.id.ivHotread0);
			final ImageView ivHotread1 = (ImageView) activity_course.findViewById(R.id.ivHotread1);
			final ImageView ivHotread2 = (ImageView) activity_course.findViewById(R.id.ivHotread2);
			final ImageView ivHotread3 = (ImageView) activity_course.findViewById(R.id.ivHotread3);

			TextView ivTitle0 = (TextView) activity_course.findViewById(R.id.ivTitle0);
			TextView ivTitle1 = (TextView) activity_course.findViewById(R.id.ivTitle1);
			TextView ivTitle2 = (TextView) activity_course.findViewById(R.id.ivTitle2);
			TextView ivTitle3 = (TextView) activity_course.findViewById(R.id.ivTitle3);

			final ImageView imgcheck_mark0 = (ImageView) activity_course.findViewById(R.id.imgcheck_mark0);
			final ImageView imgcheck_mark1 = (ImageView) activity_course.findViewById(R.id.imgcheck_mark1);
			final ImageView imgcheck_mark2 = (ImageView) activity_course.findViewById(R.id.imgcheck_mark2);
			final ImageView imgcheck_mark3 = (ImageView) activity_course.findViewById(R.id.imgcheck_mark3);

			final FrameLayout framelayout0 = (FrameLayout) activity_course.findViewById(R.id.framelayout0);
			final FrameLayout framelayout1 = (FrameLayout) activity_course.findViewById(R.id.framelayout1);
			final FrameLayout framelayout2 = (FrameLayout) activity_course.findViewById(R.id.framelayout2);
			final FrameLayout framelayout3 = (FrameLayout) activity_course.findViewById(R.id.framelayout3);

			FrameLayout framecross0 = (FrameLayout) activity_course.findViewById(R.id.framecross0);
			// The delete crosses carry the global book index, which the confirm handler reads back
			// from the tag.
			framecross0.setTag(k * 4);
			FrameLayout framecross1 = (FrameLayout) activity_course.findViewById(R.id.framecross1);
			framecross1.setTag(k * 4 + 1);
			FrameLayout framecross2 = (FrameLayout) activity_course.findViewById(R.id.framecross2);
			framecross2.setTag(k * 4 + 2);
			FrameLayout framecross3 = (FrameLayout) activity_course.findViewById(R.id.framecross3);
			framecross3.setTag(k * 4 + 3);

			// Crosses and check overlays start hidden; showDelState later reveals the check
			// overlays.
			framecross0.setVisibility(View.GONE);
			framecross1.setVisibility(View.GONE);
			framecross2.setVisibility(View.GONE);
			framecross3.setVisibility(View.GONE);

			framelayout0.setVisibility(View.GONE);
			framelayout1.setVisibility(View.GONE);
			framelayout2.setVisibility(View.GONE);
			framelayout3.setVisibility(View.GONE);

			List ListImg = new ArrayList();

			ListImg.add(activity_course.findViewById(R.id.ImgStyle1));
			ListImg.add(activity_course.findViewById(R.id.ImgStyle2));
			ListImg.add(activity_course.findViewById(R.id.ImgStyle3));
			ListImg.add(activity_course.findViewById(R.id.ImgStyle4));

			// Every cover frame gets a height of a quarter of the screen width times Define.PrcWH;
			// a width of 800 gives 200 times that factor.
			for (int i = 0; i < ListImg.size(); i++)
			{
				DisplayMetrics dm2 = getResources().getDisplayMetrics();
				int width = dm2.widthPixels;
				((View) ListImg.get(i)).getLayoutParams().height = (int) ((width / 4) * Define.PrcWH);

			}

			for (int i = 0; i < listbook.size(); i++)
			{
				Map map = (Map) listbook.get(i);
				String BKImg = map.get("BKImg").toString();
				String Name = map.get("Name").toString();
				final int Code = new Integer(map.get("BookCode").toString());
				final String Url = map.get("Url").toString();

				if (i == 0)
				{
					// The download marker is set up only when the cover bitmap loads, so a book
					// whose cover fails to load gets no ListDownFile entry and no progress
					// updates.
					Bitmap bm = ImageUtils.loadBitmap(BKImg);
					if (bm != null)
					{
						ivHotread0.setImageBitmap(bm);

						// A missing folder for this code under Define.getPathBase() means the book
						// is not unpacked, so the download icon appears and the tile is recorded.
						File fileUrl = new File(Define.getPathBase()+ Code + "/");
						if (!fileUrl.exists())
						{
							ImageView DownFile1 = (ImageView) activity_course
									.findViewById(R.id.DownFile1);
							DownFile1.setVisibility(View.VISIBLE);
							final ProgressBar progressBar1 = (ProgressBar) activity_course
									.findViewById(R.id.progressBar1);

							Map mapstate = new HashMap();
							mapstate.put("Code", Code);
							mapstate.put("Url", Define.BASEIMGADDR
									+ "/book/" + Url);
							mapstate.put("ProgressBar", progressBar1);
							mapstate.put("DownFileImg", DownFile1);
							ListDownFile.add(mapstate);
						}
					}

					// The title is set even when the cover could not be loaded.
					ivTitle0.setText(Name);
				}
				// Same steps as slot 0, using the second slot's cover, icon and progress bar.
				if (i == 1)
				{
					Bitmap bm = ImageUtils.loadBitmap(BKImg);
					if (bm != null)
					{
						ivHotread1.setImageBitmap(bm);

						File fileUrl = new File(Define.getPathBase()+ Code + "/");
						if (!fileUrl.exists())
						{
							ImageView DownFile1 = (ImageView) activity_course
									.findViewById(R.id.DownFile2);
							DownFile1.setVisibility(View.VISIBLE);

							final ProgressBar progressBar1 = (ProgressBar) activity_course
									.findViewById(R.id.progressBar2);

							Map mapstate = new HashMap();
							mapstate.put("Code", Code);
							mapstate.put("Url", Define.BASEIMGADDR
									+ "/book/" + Url);
							mapstate.put("ProgressBar", progressBar1);
							mapstate.put("DownFileImg", DownFile1);
							ListDownFile.add(mapstate);
						}
					}

					ivTitle1.setText(Name);

				}
				// Same steps as slot 0, using the third slot's views.
				if (i == 2)
				{
					Bitmap bm = ImageUtils.loadBitmap(BKImg);
					if (bm != null)
					{
						ivHotread2.setImageBitmap(bm);

						File fileUrl = new File(Define.getPathBase() + Code + "/");
						if (!fileUrl.exists())
						{
							ImageView DownFile1 = (ImageView) activity_course
									.findViewById(R.id.DownFile3);
							DownFile1.setVisibility(View.VISIBLE);

							final ProgressBar progressBar1 = (ProgressBar) activity_course
									.findViewById(R.id.progressBar3);

							Map mapstate = new HashMap();
							mapstate.put("Code", Code);
							mapstate.put("Url", Define.BASEIMGADDR
									+ "/book/" + Url);
							mapstate.put("ProgressBar", progressBar1);
							mapstate.put("DownFileImg", DownFile1);
							ListDownFile.add(mapstate);
						}
					}

					ivTitle2.setText(Name);
				}
				// Same steps as slot 0, using the fourth slot's views.
				if (i == 3)
				{
					Bitmap bm = ImageUtils.loadBitmap(BKImg);
					if (bm != null)
					{
						ivHotread3.setImageBitmap(bm);

						File fileUrl = new File(Define.getPathBase() + Code + "/");
						if (!fileUrl.exists())
						{
							ImageView DownFile1 = (ImageView) activity_course
									.findViewById(R.id.DownFile4);
							DownFile1.setVisibility(View.VISIBLE);

							final ProgressBar progressBar1 = (ProgressBar) activity_course
									.findViewById(R.id.progressBar4);

							Map mapstate = new HashMap();
							mapstate.put("Code", Code);
							mapstate.put("Url", Define.BASEIMGADDR
									+ "/book/" + Url);
							mapstate.put("ProgressBar", progressBar1);
							mapstate.put("DownFileImg", DownFile1);
							ListDownFile.add(mapstate);
						}

					}
					ivTitle3.setText(Name);
				}
			}

			ivHotread0.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					// Ignored in edit state. The tile's global index kk*4 picks the book, and its
					// views are recorded in DownState before ReadBook so a download started from
					// here can find them by BookCode.
					if (!click)
					{
						int i = kk * 4;
						Map map = (Map) listBook.get(i);
						int BookCode = new Integer(map.get("BookCode")
								.toString());
						String Url = map.get("Url").toString();
						// The progressBar and DownFileImg fields are overwritten on each tap and
						// describe only the last tapped tile.
						progressBar = (ProgressBar) activity_course
								.findViewById(R.id.progressBar1);
						DownFileImg = (ImageView) activity_course
								.findViewById(R.id.DownFile1);
						Map mapstate = new HashMap();
						mapstate.put("Code", BookCode);
						mapstate.put("ProgressBar", progressBar);
						mapstate.put("DownFileImg", DownFileImg);
						DownState.add(mapstate);

						ReadBook(BookCode, Url);
					}
				}
			});

			ivHotread1.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int i = kk * 4 + 1;
						Map map = (Map) listBook.get(i);
						int BookCode = new Integer(map.get("BookCode")
								.toString());
						String Url = map.get("Url").toString();
						progressBar = (ProgressBar) activity_course
								.findViewById(R.id.progressBar2);
						DownFileImg = (ImageView) activity_course
								.findViewById(R.id.DownFile2);
						Map mapstate = new HashMap();
						mapstate.put("Code", BookCode);
						mapstate.put("ProgressBar", progressBar);
						mapstate.put("DownFileImg", DownFileImg);
						DownState.add(mapstate);

						ReadBook(BookCode, Url);
					}
				}
			});

			ivHotread2.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int i = kk * 4 + 2;
						Map map = (Map) listBook.get(i);
						int BookCode = new Integer(map.get("BookCode")
								.toString());
						String Url = map.get("Url").toString();
						progressBar = (ProgressBar) activity_course
								.findViewById(R.id.progressBar3);
						DownFileImg = (ImageView) activity_course
								.findViewById(R.id.DownFile3);
						Map mapstate = new HashMap();
						mapstate.put("Code", BookCode);
						mapstate.put("ProgressBar", progressBar);
						mapstate.put("DownFileImg", DownFileImg);
						DownState.add(mapstate);
						ReadBook(BookCode, Url);
					}
				}
			});

			ivHotread3.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int i = kk * 4 + 3;
						Map map = (Map) listBook.get(i);
						final int BookCode = new Integer(map.get("BookCode")
								.toString());
						final String Url = map.get("Url").toString();
						progressBar = (ProgressBar) activity_course
								.findViewById(R.id.progressBar4);
						DownFileImg = (ImageView) activity_course
								.findViewById(R.id.DownFile4);
						Map mapstate = new HashMap();
						mapstate.put("Code", BookCode);
						mapstate.put("ProgressBar", progressBar);
						mapstate.put("DownFileImg", DownFileImg);
						DownState.add(mapstate);

						ReadBook(BookCode, Url);
					}
				}
			});

			// Set once per row with the same body, so the listener from the last row is the one
			// kept; showGroup installs its own, so whichever grid was drawn last decides what
			// cancel does.
			tvquxiao.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Leaving edit state re-enables cover taps, restores the menu icon and the
					// main frame's menu, and hides the edit bar.
					click = false;
					imList.setVisibility(View.VISIBLE);
					tvquxiao.setVisibility(View.GONE);

					((MainFrameActivity) Application.appMain).showMenu();

					LinearLayout layoutSelect = (LinearLayout) layout
							.findViewById(R.id.layoutSelect);
					layoutSelect.setVisibility(View.GONE);
					// listLayoutItem entry g sits in slot g % 4 of its row, so the matching cross,
					// overlay and mark ids are picked by that remainder.
					for (int g = 0; g < listLayoutItem.size(); g++)
					{
						LinearLayout layout = (LinearLayout) listLayoutItem
								.get(g);
						if (g % 4 == 0)
						{
							FrameLayout framecross0 = (FrameLayout) layout
									.findViewById(R.id.framecross0);
							FrameLayout framelayout0 = (FrameLayout) layout
									.findViewById(R.id.framelayout0);
							ImageView imgcheck_mark0 = (ImageView) layout
									.findViewById(R.id.imgcheck_mark0);
							imgcheck_mark0.setImageResource(R.drawable.v);
							// INVISIBLE keeps the space of the hidden overlays, so the tiles do
							// not shift.
							framecross0.setVisibility(View.INVISIBLE);
							framelayout0.setVisibility(View.INVISIBLE);

						}
						else if (g % 4 == 1)
						{
							FrameLayout framecross1 = (FrameLayout) layout
									.findViewById(R.id.framecross1);
							FrameLayout framelayout1 = (FrameLayout) layout
									.findViewById(R.id.framelayout1);
							ImageView imgcheck_mark1 = (ImageView) layout
									.findViewById(R.id.imgcheck_mark1);
							imgcheck_mark1.setImageResource(R.drawable.v);
							framecross1.setVisibility(View.INVISIBLE);
							framelayout1.setVisibility(View.INVISIBLE);
						}
						else if (g % 4 == 2)
						{
							FrameLayout framecross2 = (FrameLayout) layout
									.findViewById(R.id.framecross2);
							FrameLayout framelayout2 = (FrameLayout) layout
									.findViewById(R.id.framelayout2);
							ImageView imgcheck_mark2 = (ImageView) layout
									.findViewById(R.id.imgcheck_mark2);
							imgcheck_mark2.setImageResource(R.drawable.v);
							framecross2.setVisibility(View.INVISIBLE);
							framelayout2.setVisibility(View.INVISIBLE);
						}
						else if (g % 4 == 3)
						{
							FrameLayout framecross3 = (FrameLayout) layout
									.findViewById(R.id.framecross3);
							FrameLayout framelayout3 = (FrameLayout) layout
									.findViewById(R.id.framelayout3);
							ImageView imgcheck_mark3 = (ImageView) layout
									.findViewById(R.id.imgcheck_mark3);
							imgcheck_mark3.setImageResource(R.drawable.v);
							framecross3.setVisibility(View.INVISIBLE);
							framelayout3.setVisibility(View.INVISIBLE);
						}
					}

					// Clears every selection so a later move or delete starts empty.
					for (int ck = 0; ck < listCheck.size(); ck++)
					{
						listCheck.set(ck, 0);
					}
				}
			});

			framelayout0.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Toggles this tile's flag between 0 and 1 and swaps the mark image to match;
					// no other value is ever stored.
					int ischeked = (Integer) listCheck.get(kk * 4);

					if (ischeked == 0)
					{
						imgcheck_mark0.setImageResource(R.drawable.vv);
						listCheck.set(kk * 4, 1);
					}
					else if (ischeked == 1)
					{
						imgcheck_mark0.setImageResource(R.drawable.v);
						listCheck.set(kk * 4, 0);
					}

				}

			});

			framelayout1.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{

					int ischeked = (Integer) listCheck.get(kk * 4 + 1);

					if (ischeked == 0)
					{
						imgcheck_mark1.setImageResource(R.drawable.vv);
						listCheck.set(kk * 4 + 1, 1);
					}
					else if (ischeked == 1)
					{
						imgcheck_mark1.setImageResource(R.drawable.v);
						listCheck.set(kk * 4 + 1, 0);
					}
				}

			});

			framelayout2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{

					int ischeked = (Integer) listCheck.get(kk * 4 + 2);

					if (ischeked == 0)
					{
						imgcheck_mark2.setImageResource(R.drawable.vv);
						listCheck.set(kk * 4 + 2, 1);
					}
					else if (ischeked == 1)
					{
						imgcheck_mark2.setImageResource(R.drawable.v);
						listCheck.set(kk * 4 + 2, 0);
					}

				}
			});

			framelayout3.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{

					int ischeked = (Integer) listCheck.get(kk * 4 + 3);
					if (ischeked == 0)
					{
						imgcheck_mark3.setImageResource(R.drawable.vv);
						listCheck.set(kk * 4 + 3, 1);
					}
					else if (ischeked == 1)
					{
						imgcheck_mark3.setImageResource(R.drawable.v);
						listCheck.set(kk * 4 + 3, 0);
					}
				}
			});
			framecross0.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					// Each cross asks for confirmation before deleting; cancelling only closes the
					// dialog.
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									// The tag holds the global index set when the row was built,
									// and the book is read from listBook at the time of
									// confirmation.
									int tag = (Integer) v.getTag();
									Map map = (Map) listBook.get(tag);
									int appbookkey = new Integer(map.get("AppBookKey").toString());

									// Only the database row is removed here; show() then rebuilds
									// the grid and showDelState keeps edit state on.
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			});

			framecross1.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									int tag = (Integer) v.getTag();
									Map map = (Map) listBook.get(tag);
									int appbookkey = new Integer(map.get("AppBookKey").toString());

									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			});

			framecross2.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									int tag = (Integer) v.getTag();
									Map map = (Map) listBook.get(tag);
									int appbookkey = new Integer(map.get("AppBookKey").toString());
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			});

			framecross3.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("是否删除图书");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									int tag = (Integer) v.getTag();
									Map map = (Map) listBook.get(tag);
									int appbookkey = new Integer(map.get("AppBookKey").toString());
									db.deleteBook(appbookkey);
									show();
									showDelState();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			});

			ivHotread0.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					// A long press enters edit state, hides the main menu and sets click, so later
					// taps do not open books until edit state is left.
					showDelState();
					((MainFrameActivity) Application.appMain).hiddenMenu();
					click = true;
					// Returning true consumes the long press, so no click event follows it.
					return true;
				}
			});

			ivHotread1.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					showDelState();
					((MainFrameActivity) Application.appMain).hiddenMenu();
					click = true;
					return true;
				}
			});

			ivHotread2.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					showDelState();
					((MainFrameActivity) Application.appMain).hiddenMenu();
					click = true;
					return true;
				}
			});

			ivHotread3.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					showDelState();
					((MainFrameActivity) Application.appMain).hiddenMenu();
					click = true;
					return true;
				}
			});

			// Slots past the last book are made INVISIBLE so they keep their width and the row
			// stays aligned. Only used slots go into listLayoutItem, keeping its indexes equal to
			// book indexes; a full row of four falls to the last branch.
			if (listbook.size() == 3)
			{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				layout4.setVisibility(View.INVISIBLE);

			}
			else if (listbook.size() == 2)
			{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);

				layout3.setVisibility(View.INVISIBLE);
				layout4.setVisibility(View.INVISIBLE);
			}
			else if (listbook.size() == 1)
			{
				listLayoutItem.add(layout1);

				layout4.setVisibility(View.INVISIBLE);
				layout3.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.INVISIBLE);
			}
			else
			{

				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				listLayoutItem.add(layout4);
			}

		}

		// Restore the progress of unfinished downloads and restart running ones
		for (int i = 0; i < ListDownFile.size(); i++)
		{
			Map map = (Map) ListDownFile.get(i);
			ProgressBar pro = (ProgressBar) map.get("ProgressBar");
			ImageView Img = (ImageView) map.get("DownFileImg");
			String Url = (String) map.get("Url");
			// The saved parts of an earlier download are read back by URL and summed: two parts
			// spanning 0-499 and 500-999 with 300 and 200 done give a size of 1000 and 500
			// complete.
			List<DownloadInfo> infos = Dao.getInstance(getContext()).getInfos(Url);
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos)
			{
				compeleteSize += info.getCompeleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			final int code = new Integer(map.get("Code").toString());
			// A registered task for this code is still bound to views of the previous grid, so it
			// is stopped, unregistered and replaced by a new task bound to this grid's bar and
			// icon.
			Map mapThread = Data.getInstance().getThread(code);
			if (mapThread != null)
			{
				Img.setVisibility(View.VISIBLE);
				pro.setVisibility(View.VISIBLE);
				// The bar starts from the saved totals so it does not jump back to zero before the
				// first progress message arrives.
				pro.setMax(size);
				pro.setProgress(compeleteSize);
				((DownLoadImp) mapThread.get("thread")).stop();
				Data.getInstance().delThread(code);
				final String url = Url;
				final String savePathString = Define.getPathBase() + code + ".book";
				new MoreDownFile(handler, code);
				// The new task is created and started on the handler's thread after show()
				// returns; the lookup keeps the last ListDownFile entry with this code.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ProgressBar _pro = null;
						ImageView _DownImg = null;
						for (int i = 0; i < ListDownFile.size(); i++)
						{
							Map maps = (Map) ListDownFile.get(i);
							int Code = new Integer(maps.get("Code").toString());
							ProgressBar pro = (ProgressBar) maps.get("ProgressBar");
							ImageView DownImg = (ImageView) maps.get("DownFileImg");
							if (Code == code)
							{
								_pro = pro;
								_DownImg = DownImg;
							}
						}
						DownloadTask downloadTask = new DownloadTask(_DownImg,
								_pro, new Integer(code).toString());
						// The third argument is the thread count handed to the Downloader, here
						// one.
						downloadTask.execute(url, savePathString, "1");
						Data.getInstance().addThread(code, downloadTask);
					}
				});
			}
			else
			{
				// Without a running task, saved progress is shown if any part was recorded; with
				// no record at all only the download icon is shown.
				if (infos.size() > 0)
				{
					Img.setVisibility(View.VISIBLE);
					pro.setVisibility(View.VISIBLE);
					pro.setMax(size);
					pro.setProgress(compeleteSize);
				}
				if (infos.size() == 0)
				{
					Img.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Enters edit state for the time grid: shows the move and delete bar and the cancel label,
	 * hides the menu icon and reveals the check overlay on every tile in listLayoutItem. It leaves
	 * listCheck and the click flag as they are.
	 */
	public void showDelState()
	{
		LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.layoutSelect);

		imList.setVisibility(View.GONE);
		tvquxiao.setVisibility(View.VISIBLE);

		layoutSelect.setVisibility(View.VISIBLE);
		// Slot g % 4 decides which overlay id is looked up in each tile layout.
		for (int g = 0; g < listLayoutItem.size(); g++)
		{
			LinearLayout layout = (LinearLayout) listLayoutItem.get(g);
			if (g % 4 == 0)
			{

				FrameLayout layout1 = (FrameLayout) layout
						.findViewById(R.id.framecross0);
				FrameLayout framelayout0 = (FrameLayout) layout
						.findViewById(R.id.framelayout0);
				framelayout0.setVisibility(View.VISIBLE);

			}
			else if (g % 4 == 1)
			{

				FrameLayout layout1 = (FrameLayout) layout
						.findViewById(R.id.framecross1);
				FrameLayout framelayout1 = (FrameLayout) layout
						.findViewById(R.id.framelayout1);
				framelayout1.setVisibility(View.VISIBLE);
			}
			else if (g % 4 == 2)
			{

				FrameLayout layout1 = (FrameLayout) layout
						.findViewById(R.id.framecross2);
				FrameLayout framelayout2 = (FrameLayout) layout
						.findViewById(R.id.framelayout2);
				framelayout2.setVisibility(View.VISIBLE);
			}
			else if (g % 4 == 3)
			{

				FrameLayout layout1 = (FrameLayout) layout
						.findViewById(R.id.framecross3);
				FrameLayout framelayout3 = (FrameLayout) layout
						.findViewById(R.id.framelayout3);
				framelayout3.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Rebuilds the folder grid: a fixed ungrouped tile with key 0, one tile per folder from
	 * BookDb, and a trailing add tile with key -1, each showing up to four covers of its books,
	 * its name and a count. listBook is replaced by that list, so every tag and index below points
	 * into it.
	 */
	public void showGroup()
	{
		listLayoutItem.clear();
		BookDb db = new BookDb(getContext());
		listBook = db.getBookFolderList();
		List ListBook = new ArrayList();

		final List list = new ArrayList();
		Map map = new HashMap();
		map.put("AppBookFolderKey", 0);
		map.put("Name", "未分组");

		list.add(map);
		for (int i = 0; i < listBook.size(); i++)
		{
			list.add(listBook.get(i));
		}

		Map map1 = new HashMap();
		// Key -1 marks the add tile: a tap on it opens SelectPicPopupWindow, it shows the add icon
		// instead of a count, and it never gets a delete mark.
		map1.put("AppBookFolderKey", -1);
		map1.put("Name", "");
		list.add(map1);

		// listBook always has at least two entries here, so the empty-shelf panel stays hidden in
		// folder mode.
		listBook = list;
		if (listBook.size() > 0)
		{
			HasBook.setVisibility(View.GONE);
		}
		if (listBook.size() == 0)
		{
			HasBook.setVisibility(View.VISIBLE);
		}
		List listRow = null;
		// Grouped in fours as in show(); three folders give five tiles and two rows, indexes 0-3
		// and 4.
		for (int i = 0; i < listBook.size(); i++)
		{

			if (i % 4 == 0)
			{
				listRow = new ArrayList();
				ListBook.add(listRow);
			}
			listRow.add(listBook.get(i));
		}

		LinearLayout layoutcourseModel = (LinearLayout) findViewById(R.id.layoutcourseModel);
		LinearLayout layoutSelect = (LinearLayout) findViewById(R.id.layoutSelect);
		layoutSelect.setVisibility(View.GONE);

		// Cancel for the folder grid clears the click flag and hides the delete marks; it does not
		// touch listCheck or the edit bar.
		tvquxiao.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				click = false;

				imList.setVisibility(View.VISIBLE);
				tvquxiao.setVisibility(View.GONE);

				for (int g = 0; g < listLayoutItem.size(); g++)
				{
					LinearLayout layout = (LinearLayout) listLayoutItem
							.get(g);
					if (g % 4 == 0)
					{

						FrameLayout frameError0 = (FrameLayout) layout
								.findViewById(R.id.frameError0);
						frameError0.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 1)
					{
						FrameLayout frameError1 = (FrameLayout) layout
								.findViewById(R.id.frameError1);
						frameError1.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 2)
					{
						FrameLayout frameError2 = (FrameLayout) layout
								.findViewById(R.id.frameError2);
						frameError2.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 3)
					{
						FrameLayout frameError3 = (FrameLayout) layout
								.findViewById(R.id.frameError3);
						frameError3.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Old rows are removed first so each call draws the grid once.
		layoutcourseModel.removeAllViews();
		for (int k = 0; k < ListBook.size(); k++)
		{

			List listbook = (List) ListBook.get(k);

			factory = LayoutInflater.from(getContext());
			LinearLayout activity_makegroup_model = (LinearLayout) factory
					.inflate(R.layout.activity_makegrouppad_model, null);
			layoutcourseModel.addView(activity_makegroup_model,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout layout1 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout1);
			LinearLayout layout2 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout2);
			LinearLayout layout3 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout3);
			LinearLayout layout4 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout4);

			TextView ivTitle0 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle0);
			TextView ivTitle1 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle1);
			TextView ivTitle2 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle2);
			TextView ivTitle3 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle3);

			TextView ivsum0 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum0);
			TextView ivsum1 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum1);
			TextView ivsum2 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum2);
			TextView ivsum3 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum3);

			ImageView addWenJ1 = (ImageView) activity_makegroup_model.findViewById(R.id.addWenJ1);
			ImageView addWenJ2 = (ImageView) activity_makegroup_model.findViewById(R.id.addWenJ2);
			ImageView addWenJ3 = (ImageView) activity_makegroup_model.findViewById(R.id.addWenJ3);
			ImageView addWenJ4 = (ImageView) activity_makegroup_model.findViewById(R.id.addWenJ4);

			ImageView BKImg1_1 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg1_1);
			ImageView BKImg1_2 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg1_2);
			ImageView BKImg1_3 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg1_3);
			ImageView BKImg1_4 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg1_4);
			ImageView BKImg2_1 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg2_1);
			ImageView BKImg2_2 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg2_2);
			ImageView BKImg2_3 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg2_3);
			ImageView BKImg2_4 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg2_4);
			ImageView BKImg3_1 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg3_1);
			ImageView BKImg3_2 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg3_2);
			ImageView BKImg3_3 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg3_3);
			ImageView BKImg3_4 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg3_4);
			ImageView BKImg4_1 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg4_1);
			ImageView BKImg4_2 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg4_2);
			ImageView BKImg4_3 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg4_3);
			ImageView BKImg4_4 = (ImageView) activity_makegroup_model.findViewById(R.id.BKImg4_4);

			ImageView ivHotread0 = (ImageView) activity_makegroup_model.findViewById(R.id.ivHotread0);
			// Covers and delete marks carry the global tile index for later lookups in listBook.
			ivHotread0.setTag(k * 4);
			ImageView ivHotread1 = (ImageView) activity_makegroup_model.findViewById(R.id.ivHotread1);
			ivHotread1.setTag(k * 4 + 1);
			ImageView ivHotread2 = (ImageView) activity_makegroup_model.findViewById(R.id.ivHotread2);
			ivHotread2.setTag(k * 4 + 2);
			ImageView ivHotread3 = (ImageView) activity_makegroup_model.findViewById(R.id.ivHotread3);
			ivHotread3.setTag(k * 4 + 3);

			final FrameLayout frameError0 = (FrameLayout) activity_makegroup_model.findViewById(R.id.frameError0);
			frameError0.setTag(k * 4);
			final FrameLayout frameError1 = (FrameLayout) activity_makegroup_model.findViewById(R.id.frameError1);
			frameError1.setTag(k * 4 + 1);
			final FrameLayout frameError2 = (FrameLayout) activity_makegroup_model.findViewById(R.id.frameError2);
			frameError2.setTag(k * 4 + 2);
			final FrameLayout frameError3 = (FrameLayout) activity_makegroup_model.findViewById(R.id.frameError3);
			frameError3.setTag(k * 4 + 3);
			List ListImg = new ArrayList();
			
			ListImg.add(activity_makegroup_model.findViewById(R.id.ImgStyle1));
			ListImg.add(activity_makegroup_model.findViewById(R.id.ImgStyle2));
			ListImg.add(activity_makegroup_model.findViewById(R.id.ImgStyle3));
			ListImg.add(activity_makegroup_model.findViewById(R.id.ImgStyle4));

			DisplayMetrics dm2 = getResources().getDisplayMetrics();
			int width = dm2.widthPixels;

			// Each of the sixteen small covers gets half the tile height less a few pixels; with a
			// width of 800 the tile height is 200 times Define.PrcWH.
			BKImg1_1.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 9);
			BKImg1_2.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 9);
			BKImg1_3.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 9);
			BKImg1_4.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 9);

			BKImg2_1.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 9);
			BKImg2_2.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg2_3.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg2_4.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);

			BKImg3_1.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg3_2.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg3_3.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg3_4.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);

			BKImg4_1.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg4_2.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg4_3.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);
			BKImg4_4.getLayoutParams().height = (int) (((width / 4) * Define.PrcWH / 2) - 8);

			for (int i = 0; i < ListImg.size(); i++)
			{
				((View) ListImg.get(i)).getLayoutParams().height = (int) ((width / 4) * Define.PrcWH);
			}

			for (int i = 0; i < listbook.size(); i++)
			{
				Map mapkey = (Map) listbook.get(i);
				int AppBookFolderKey = new Integer(mapkey.get("AppBookFolderKey").toString());
				// The folder's books are read from BookDb; only the first four fill the two-by-two
				// preview in order m = 0 to 3, and a cover that fails to load leaves its cell
				// empty.
				List listGroupbook = db.getBookList(AppBookFolderKey);

			    for (int m=0;m<listGroupbook.size();m++) {
			    	Map map11 = (Map) listGroupbook.get(m);
			    	String BKImg = map11.get("BKImg").toString();

					if (i == 0)
					{
						if (m==0) {
		

                      Bitmap bm = ImageUtils.loadBitmap(BKImg);
						if (bm != null)
						{

							BKImg1_1.setImageBitmap(bm);
						}
						}
						if (m==1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg1_2.setImageBitmap(bm);
							}
						}
						if (m==2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg1_3.setImageBitmap(bm);
							}
						}
						if (m==3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg1_4.setImageBitmap(bm);
							}
						}
						
					}
					if (i == 1)
					{
					
						if (m==0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg2_1.setImageBitmap(bm);
							}
						}
						if (m==1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg2_2.setImageBitmap(bm);
							}
						}
						if (m==2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg2_3.setImageBitmap(bm);
							}
						}
						if (m==3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg2_4.setImageBitmap(bm);
							}
						}
						
					}
					if (i == 2)
					{
					
						if (m==0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg3_1.setImageBitmap(bm);
							}
						}
						if (m==1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg3_2.setImageBitmap(bm);
							}
						}
						if (m==2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg3_3.setImageBitmap(bm);
							}
						}
						if (m==3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg3_4.setImageBitmap(bm);
							}
						}
						
					}
					if (i == 3)
					{
					
						if (m==0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg4_1.setImageBitmap(bm);
							}
						}
						if (m==1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg4_2.setImageBitmap(bm);
							}
						}
						if (m==2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg4_3.setImageBitmap(bm);
							}
						}
						if (m==3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null)
							{
								BKImg4_4.setImageBitmap(bm);
							}
						}
						
					}
				
			}
			}

			// Delete marks start hidden; showGroupDelState decides which ones to show.
			frameError0.setVisibility(View.INVISIBLE);
			frameError1.setVisibility(View.INVISIBLE);
			frameError2.setVisibility(View.INVISIBLE);
			frameError3.setVisibility(View.INVISIBLE);
			ivHotread0.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					// Ignored in edit state. Tiles with key 0 or above, the ungrouped tile
					// included, open the folder popup; its callback rebuilds the grid, which in
					// folder mode means showGroup because listBook holds at least the two fixed
					// tiles.
					if (!click)
					{
						int tag = (Integer) v.getTag();
						Map map = (Map) listBook.get(tag);
						int appBookFolderKey = new Integer(map
								.get("AppBookFolderKey").toString());
						String Name = map.get("Name").toString();

						if (appBookFolderKey >= 0)
						{

							menuWindow = new PicPopupWindowPad(
									(Activity) getContext(),
									itemsOnClick, appBookFolderKey, Name);
							menuWindow
									.setPicPopupWindowCb(new PicPopupWindowPad.PicPopupWindowCb()
									{
										@Override
										public void onLongClick()
										{

											if (listBook.size() == 0)
											{
												show();
											}
											else if (listBook.size() > 0)
											{
												showGroup();
											}

										}
									});

							// Both popups are anchored to the bottom centre of the scroll view.
							menuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}

						if (appBookFolderKey == -1)
						{

							selectmenuWindow = new SelectPicPopupWindow(
									(Activity) getContext(),
									itemsOnClick);
							selectmenuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}

				}
			});

			ivHotread0.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// The tag gives the tile index into listBook as built by the last showGroup
					// call.
					int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

					if (AppBookFolderKey != -1)
					{
						// list is the tile list built by this call; a size of 2 means only the
						// ungrouped and add tiles exist, so there is nothing to delete. The add
						// tile never starts delete state.
						if (list.size() != 2)
						{
							showGroupDelState();
							click = true;
						}
					}

					return true;
				}
			});

			// Same behaviour as the first slot, for the second slot's tile.
			ivHotread1.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int tag = (Integer) v.getTag();
						Map map = (Map) listBook.get(tag);
						int appBookFolderKey = new Integer(map
								.get("AppBookFolderKey").toString());
						String Name = map.get("Name").toString();

						if (appBookFolderKey >= 0)
						{
							menuWindow = new PicPopupWindowPad(
									(Activity) getContext(),
									itemsOnClick, appBookFolderKey, Name);
							menuWindow
									.setPicPopupWindowCb(new PicPopupWindowPad.PicPopupWindowCb()
									{
										@Override
										public void onLongClick()
										{

											if (listBook.size() == 0)
											{
												show();
											}
											else if (listBook.size() > 0)
											{
												showGroup();
											}

										}
									});

							menuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}

						if (appBookFolderKey == -1)
						{

							selectmenuWindow = new SelectPicPopupWindow(
									(Activity) getContext(),
									itemsOnClick);
							selectmenuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				}
			});

			ivHotread1.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{

					int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

					if (AppBookFolderKey!=-1) {

						if (list.size() != 2)
					{

						showGroupDelState();
						click = true;
					}
					}

					return true;
				}
			});

			// Same behaviour as the first slot, for the third slot's tile.
			ivHotread2.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int tag = (Integer) v.getTag();
						Map map = (Map) listBook.get(tag);
						int appBookFolderKey = new Integer(map
								.get("AppBookFolderKey").toString());
						String Name = map.get("Name").toString();
						if (appBookFolderKey >= 0)
						{
							menuWindow = new PicPopupWindowPad(
									(Activity) getContext(),
									itemsOnClick, appBookFolderKey, Name);
							menuWindow
									.setPicPopupWindowCb(new PicPopupWindowPad.PicPopupWindowCb()
									{
										@Override
										public void onLongClick()
										{

											if (listBook.size() == 0)
											{
												show();
											}
											else if (listBook.size() > 0)
											{
												showGroup();
											}

										}
									});

							menuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}

						if (appBookFolderKey == -1)
						{

							selectmenuWindow = new SelectPicPopupWindow(
									(Activity) getContext(),
									itemsOnClick);
							selectmenuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				}
			});

			ivHotread2.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

					if (AppBookFolderKey!=-1) {
				
					if (list.size() != 2)
					{

						showGroupDelState();
						click = true;
					}
					}
					return true;
				}
			});

			// Same behaviour as the first slot, for the fourth slot's tile.
			ivHotread3.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (!click)
					{
						int tag = (Integer) v.getTag();
						Map map = (Map) listBook.get(tag);
						int appBookFolderKey = new Integer(map
								.get("AppBookFolderKey").toString());
						String Name = map.get("Name").toString();

						if (appBookFolderKey >= 0)
						{
							menuWindow = new PicPopupWindowPad(
									(Activity) getContext(),
									itemsOnClick, appBookFolderKey, Name);
							menuWindow
									.setPicPopupWindowCb(new PicPopupWindowPad.PicPopupWindowCb()
									{
										@Override
										public void onLongClick()
										{

											if (listBook.size() == 0)
											{
												show();
											}
											else if (listBook.size() > 0)
											{
												showGroup();
											}

										}
									});

							menuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
						
						if (appBookFolderKey == -1)
						{
							selectmenuWindow = new SelectPicPopupWindow(
									(Activity) getContext(),
									itemsOnClick);
							selectmenuWindow.showAtLocation(
									(View) findViewById(R.id.scrollview), Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				}
			});

			ivHotread3.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());
				
					if (AppBookFolderKey!=-1) {
					if (list.size() != 2)
					{
						showGroupDelState();
						click = true;
					}
					}
					return true;
				}
			});

			frameError0.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					// The negative button has a null listener, so it only closes the dialog.
					new AlertDialog.Builder(getContext())
							.setTitle("确认")
							.setMessage("确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											int tag = (Integer) v.getTag();
											Map map = (Map) listBook.get(tag);
											int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

											BookDb db = new BookDb(getContext());
											// After the folder is removed the grid is rebuilt and
											// delete state is turned on again, so the user can go
											// on deleting.
											db.deleteBookFolder(AppBookFolderKey);

											showGroup();
											showGroupDelState();
										}
									}).setNegativeButton("否", null).show();

				}
			});

			frameError1.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					new AlertDialog.Builder(getContext())
							.setTitle("确认")
							.setMessage("确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											int tag =(Integer) v.getTag();
											Map map = (Map) listBook.get(tag);
											int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

											BookDb db = new BookDb(getContext());
											db.deleteBookFolder(AppBookFolderKey);
											showGroup();
											showGroupDelState();

										}
									}).setNegativeButton("否", null).show();
				}
			});

			frameError2.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					new AlertDialog.Builder(getContext())
							.setTitle("确认")
							.setMessage("确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											int tag = (Integer) v.getTag();
											Map map = (Map) listBook.get(tag);
											int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

											BookDb db = new BookDb(getContext());
											db.deleteBookFolder(AppBookFolderKey);

											showGroup();
											showGroupDelState();

										}
									}).setNegativeButton("否", null).show();
				}
			});

			frameError3.setOnClickListener(new OnClickListener()
			{
				public void onClick(final View v)
				{

					new AlertDialog.Builder(getContext())
							.setTitle("确认")
							.setMessage("确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											int tag =(Integer) v.getTag();
											Map map = (Map) listBook.get(tag);
											int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

											BookDb db = new BookDb(getContext());
											db.deleteBookFolder(AppBookFolderKey);

											showGroup();
											showGroupDelState();

										}
									}).setNegativeButton("否", null).show();
				}
			});
 
			if (listbook.size() > 0)
			{

				Map m = (Map) listbook.get(0);
				ivTitle0.setText(m.get("Name").toString());
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
				// Each tile shows how many books its folder holds; the add tile hides the count
				// and shows the add icon instead.
				int count = db.getBookNumOfFolder(AppBookFolderKey);
     
				ivsum0.setText("共"+count+"本");
				if (AppBookFolderKey==-1) {
					ivsum0.setVisibility(View.GONE);
					addWenJ1.setVisibility(View.VISIBLE);
				}
				
			}
			if (listbook.size() > 1)
			{
				Map m = (Map) listbook.get(1);
				ivTitle1.setText(m.get("Name").toString());
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				ivsum1.setText("共"+count+"本");
				if (AppBookFolderKey==-1) {
					ivsum1.setVisibility(View.GONE);
					addWenJ2.setVisibility(View.VISIBLE);				
				}
			
			}
			if (listbook.size() > 2)
			{
				Map m = (Map) listbook.get(2);
				ivTitle2.setText(m.get("Name").toString());
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				ivsum2.setText("共"+count+"本");
				if (AppBookFolderKey==-1) {
					ivsum2.setVisibility(View.GONE);
					addWenJ3.setVisibility(View.VISIBLE);
				}
				
			}
			if (listbook.size() > 3)
			{
				Map m = (Map) listbook.get(3);
				ivTitle3.setText(m.get("Name").toString());
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey").toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				ivsum3.setText("共"+count+"本");
				if (AppBookFolderKey==-1) {
					ivsum3.setVisibility(View.GONE);
					addWenJ4.setVisibility(View.VISIBLE);
				}
				
			}

		

			// Unused slots stay INVISIBLE and are left out of listLayoutItem, exactly as in
			// show(), so index g still matches listBook.
			if (listbook.size() == 3)
			{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				layout4.setVisibility(View.INVISIBLE);
			}
			else if (listbook.size() == 2)
			{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);

				layout3.setVisibility(View.INVISIBLE);
				layout4.setVisibility(View.INVISIBLE);
			}
			else if (listbook.size() == 1)
			{
				listLayoutItem.add(layout1);

				layout4.setVisibility(View.INVISIBLE);
				layout3.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.INVISIBLE);

			}
			else
			{
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				listLayoutItem.add(layout4);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 7 leaves edit mode and switches to folder mode. Result 1 (back without moving)
		// shows the edit marks again in time mode and refreshes the folders in group mode.
		if (resultCode == 7)
		{
			// The folder popup may still be open on return, so it is closed and released before
			// the grid is redrawn.
			if (menuWindow != null)
			{
				menuWindow.dismiss();
				menuWindow = null;
			}

			imList.setVisibility(View.VISIBLE);
			tvquxiao.setVisibility(View.GONE);
			click = false;

			((MainFrameActivity) Application.appMain).showMenu();
			// Folder mode is selected and coloured before showGroup redraws, matching the
			// tvCourse4 menu action.
			timerank = false;
			tvCourse4.setTextColor(Color.parseColor("#00868B"));
			tvCourse3.setTextColor(Color.WHITE);
			showGroup();
		}

		if (resultCode == 1)
		{
			if (timerank == true)
				showDelState();
			if (timerank == false)
				showGroup();

		}

	}

	/**
	 * Shows the delete mark only on real folders: tiles whose key is neither 0 (ungrouped) nor -1
	 * (add) get it VISIBLE, the rest GONE. Keys are read from listBook by the same index as
	 * listLayoutItem, so listBook must hold the folder list built by showGroup.
	 */
	public void showGroupDelState()
	{
		List listLayoutItem = this.listLayoutItem;
		imList.setVisibility(View.GONE);
		tvquxiao.setVisibility(View.VISIBLE);
		for (int g = 0; g < this.listLayoutItem.size(); g++)
		{
			Map map = (Map) listBook.get(g);
			int AppBookFolderKey = new Integer(map.get("AppBookFolderKey").toString());

			LinearLayout layout = (LinearLayout) listLayoutItem.get(g);
			if (g % 4 == 0)
			{
				// With three folders there are five tiles: indexes 1 to 3 get marks, while 0 and 4
				// do not.
				if (AppBookFolderKey != -1 && AppBookFolderKey != 0)
				{
					FrameLayout frameError0 = (FrameLayout) layout.findViewById(R.id.frameError0);
					frameError0.setVisibility(View.VISIBLE);
				}
				else
				{
					FrameLayout frameError0 = (FrameLayout) layout.findViewById(R.id.frameError0);
					frameError0.setVisibility(View.GONE);
				}

			}
			else if (g % 4 == 1)
			{
				if (AppBookFolderKey != -1 && AppBookFolderKey != 0)
				{
					FrameLayout frameError1 = (FrameLayout) layout.findViewById(R.id.frameError1);
					frameError1.setVisibility(View.VISIBLE);
				}
				else
				{
					FrameLayout frameError1 = (FrameLayout) layout.findViewById(R.id.frameError1);
					frameError1.setVisibility(View.GONE);

				}

			}
			else if (g % 4 == 2)
			{
				if (AppBookFolderKey != -1 && AppBookFolderKey != 0)
				{
					FrameLayout frameError2 = (FrameLayout) layout.findViewById(R.id.frameError2);
					frameError2.setVisibility(View.VISIBLE);
				}
				else
				{
					FrameLayout frameError2 = (FrameLayout) layout.findViewById(R.id.frameError2);
					frameError2.setVisibility(View.GONE);
				}
			}
			else if (g % 4 == 3)
			{
				if (AppBookFolderKey != -1 && AppBookFolderKey != 0)
				{

					FrameLayout frameError3 = (FrameLayout) layout.findViewById(R.id.frameError3);
					frameError3.setVisibility(View.VISIBLE);
				}
				else
				{
					FrameLayout frameError3 = (FrameLayout) layout.findViewById(R.id.frameError3);
					frameError3.setVisibility(View.GONE);

				}
			}
		}

	}

	/**
	 * Acts only when Data.iSBuy is set: it redraws in time mode if there are no folders and in
	 * folder mode otherwise, then clears the flag so later resumes leave the grid alone.
	 */
	@Override
	public void onResume()
	{
		BookDb db = new BookDb(getContext());
		List list = db.getBookFolderList();

		if (Data.iSBuy)
		{

			if (list.size() == 0)
			{
				show();
				timerank = true;
				tvCourse3.setTextColor(Color.parseColor("#00868B"));
				tvCourse4.setTextColor(Color.WHITE);
			}
			else if (list.size() > 0)
			{
				showGroup();
				timerank = false;
				tvCourse4.setTextColor(Color.parseColor("#00868B"));
				tvCourse3.setTextColor(Color.WHITE);
			}

			Data.iSBuy = false;

		}

	}

	/**
	 * Opens the book when its content.xml exists, otherwise asks before downloading. The prompt
	 * depends on the stored Wifi setting: with T and no Wi-Fi only a message appears, with T and
	 * Wi-Fi a plain prompt, and without T a prompt that warns when Wi-Fi is off. An existing book
	 * is unpacked on a background thread and then opened.
	 */
	public void ReadBook(final int BookCode, final String Url)
	{

		// Read on each call, so a change of the setting applies on the next tap.
		WIFI = SharedPreferencesUtils.getString(getContext(), "Wifi", "");

		// A content.xml inside the book's folder is what decides between downloading and opening.
		File file = new File(Define.getPathBase() + "/" + BookCode + "/" + "content.xml");
		if (!file.exists())
		{
			if (WIFI.equals("T"))
			{

				if (!isWifiConnected(getContext()))
				{
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							"请先开启WIFI");
				}
				else
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("确定下载吗？");

					builder.setTitle("提示");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									// URL and save path are built on a new thread, and the task is
									// created and executed on the handler's thread through
									// mHandler.post, since AsyncTask must be started from the main
									// thread.
									new Thread(new Runnable()
									{

										@Override
										public void run()
										{

											final String url = Define.BASEIMGADDR
													+ "/book/" + Url;
											final String savePathString = Define.getPathBase()
													+ BookCode + ".book";

											new MoreDownFile(
													MyEducationPadView.this.handler,
													BookCode);

											mHandler.post(new Runnable()
											{

												@Override
												public void run()
												{
													ProgressBar _pro = null;
													ImageView _DownImg = null;

													// The last DownState entry with this code wins,
													// which is the tile just tapped, because the tap
													// handler appends its record before calling
													// ReadBook.
													for (int i = 0; i < DownState
															.size(); i++)
													{
														Map maps = (Map) DownState
																.get(i);
														int Code = new Integer(
																maps.get("Code")
																		.toString());

														ProgressBar pro = (ProgressBar) maps
																.get("ProgressBar");
														ImageView DownImg = (ImageView) maps
																.get("DownFileImg");
														if (Code == BookCode)
														{
															_pro = pro;
															_DownImg = DownImg;
														}
													}

													DownloadTask downloadTask = new DownloadTask(
															_DownImg,
															_pro, new Integer(BookCode).toString());
													downloadTask.execute(url,
															savePathString,
															"1");

													// Registering the task lets show() find, stop and
													// rebind it when the grid is rebuilt.
													Data.getInstance().addThread(BookCode,downloadTask);

												}
											});

										}

									}).start();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			}
			else
			{
				// Without the Wi-Fi-only setting the user is warned when not on Wi-Fi; after
				// confirming, the same download steps run as in the other branches.
				if (!isWifiConnected(getContext()))
				{
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("当前在2G/3G网络环境下，确定下载吗？");

					builder.setTitle("提示");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									new Thread(new Runnable()
									{

										@Override
										public void run()
										{

											final String url = Define.BASEIMGADDR
													+ "/book/" + Url;
											final String savePathString = Define.getPathBase()
													+ BookCode + ".book";

											new MoreDownFile(
													MyEducationPadView.this.handler,
													BookCode);

											mHandler.post(new Runnable()
											{

												@Override
												public void run()
												{
													ProgressBar _pro = null;
													ImageView _DownImg = null;

													for (int i = 0; i < DownState
															.size(); i++)
													{
														Map maps = (Map) DownState
																.get(i);
														int Code = new Integer(
																maps.get("Code")
																		.toString());

														ProgressBar pro = (ProgressBar) maps
																.get("ProgressBar");
														ImageView DownImg = (ImageView) maps
																.get("DownFileImg");
														if (Code == BookCode)
														{
															_pro = pro;
															_DownImg = DownImg;
														}
													}

													DownloadTask downloadTask = new DownloadTask(
															_DownImg,
															_pro, new Integer(BookCode).toString());
													downloadTask.execute(url,
															savePathString,
															"1");

													Data.getInstance().addThread(BookCode,downloadTask);

												}
											});

										}

									}).start();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
				else
				{
					// On Wi-Fi the prompt is a plain confirmation; the download steps are the
					// same.
					CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
					builder.setMessage("确定下载吗？");

					builder.setTitle("提示");

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									new Thread(new Runnable()
									{

										@Override
										public void run()
										{

											final String url = Define.BASEIMGADDR
													+ "/book/" + Url;
											final String savePathString = Define.getPathBase()
													+ BookCode + ".book";

											new MoreDownFile(
													MyEducationPadView.this.handler,
													BookCode);

											mHandler.post(new Runnable()
											{

												@Override
												public void run()
												{
													ProgressBar _pro = null;
													ImageView _DownImg = null;

													for (int i = 0; i < DownState
															.size(); i++)
													{
														Map maps = (Map) DownState
																.get(i);
														int Code = new Integer(
																maps.get("Code")
																		.toString());

														ProgressBar pro = (ProgressBar) maps
																.get("ProgressBar");
														ImageView DownImg = (ImageView) maps
																.get("DownFileImg");
														if (Code == BookCode)
														{
															_pro = pro;
															_DownImg = DownImg;
														}
													}
													DownloadTask downloadTask = new DownloadTask(
															_DownImg,
															_pro, new Integer(BookCode).toString());
													downloadTask.execute(url,
															savePathString,
															"1");

													Data.getInstance().addThread(BookCode,downloadTask);

												}
											});

										}

									}).start();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.create(2).show();
				}
			}

		}
		else
		{
			// Opening an existing book: the dialog stays up while the .book archive is unpacked.
			this.progressDlgEx.simpleModeShowHandleThread();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{

					try
					{

						// Creates the Data folder and the book folder when missing, then unpacks
						// the .book archive into the book folder.
						if (!FileUtils.isDirExist(Define.getPathBase() + BookCode+ "Data"))
						{
							FileUtils.isExist(Define.getPathBase() + BookCode
									+ "Data");
						}

						if (!FileUtils.isDirExist(Define.getPathBase() + BookCode+ "/"))
						{
							FileUtils.mkDir(Define.getPathBase() + BookCode
									+ "/");
						}

						upZipFile.unZipFile(
								Define.getPathBase() + BookCode+ ".book",
								Define.getPathBase() + BookCode + "/");

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{

						// The dialog closes in finally so a failed unpack does not leave it
						// showing; ContentActivity is still started afterwards with BookCode in
						// the intent.
						progressDlgEx.closeHandleThread();
					}

					mHandler.post(new Runnable()
					{
						public void run()
						{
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
	 * Drives one book's download: onPreExecute turns the icon into a pause and resume toggle,
	 * doInBackground fetches or creates the shared Downloader for the URL and reads its part info,
	 * and onPostExecute starts downloading when that info comes back. The task is also the stop
	 * handle registered in Data.
	 */
	class DownloadTask extends AsyncTask<String, Integer, LoadInfo> implements DownLoadImp
	{

		Downloader downloader = null;
		ImageView iv;
		/**
		 * Book code as text, handed to the Downloader and used to unregister the task from Data on
		 * pause.
		 */
		String code = "";
		ProgressBar p;
		String urlstr = null;

		public DownloadTask(ImageView iv, ProgressBar p, String code)
		{
			this.iv = iv;
			this.p = p;
			this.code = code;
		}

		/**
		 * Pauses only an active download and swaps the icon; show() calls it before a replacement
		 * task takes over.
		 */
		public void stop()
		{

			if (downloader != null && downloader.isdownloading())
			{
				downloader.pause();
				iv.setImageResource(R.drawable.filedown);
			}

		}

		@Override
		protected void onPreExecute()
		{

			// Bar and icon become visible as soon as the task starts, before any progress message
			// arrives.
			iv.setVisibility(View.VISIBLE);
			p.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					WIFI = SharedPreferencesUtils
							.getString(getContext(), "Wifi", "");
					// Until doInBackground has set downloader, taps on the icon are ignored.
					if (downloader == null)
						return;
					if (downloader.isdownloading())
					{
						// Pausing also unregisters the task, so a rebuilt grid will not restart
						// it.
						downloader.pause();
						iv.setImageResource(R.drawable.filedown);
						Data.getInstance().delThread(new Integer(code));
					}
					else
					{
						// Resuming honours the Wi-Fi-only setting the same way ReadBook does.
						if (WIFI.equals("T"))
						{
							if (!isWifiConnected(getContext()))
							{
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
										"请先开启WIFI");
							}
							else
							{
								// Part info is read again before each resume so the download
								// continues from the saved positions.
								downloader.getDownloaderInfors();
								downloader.download();
								iv.setImageResource(R.drawable.downpause);
							}

						}
						else
						{
							downloader.getDownloaderInfors();
							downloader.download();
							iv.setImageResource(R.drawable.downpause);
						}

					}
				}
			});
		}

		@Override
		protected LoadInfo doInBackground(String... params)
		{
			urlstr = params[0];
			String localfile = params[1];
			// params[2] must be a whole number; every caller in this file passes "1".
			int threadcount = Integer.parseInt(params[2]);
			// Reusing by URL means a second task for the same book shares the first Downloader
			// instead of creating another.
			downloader = downloaders.get(urlstr);
			if (downloader == null)
			{
				downloader = new Downloader(urlstr, localfile, threadcount,
						getContext(), handler, code);
				downloaders.put(urlstr, downloader);
			}

			// Returning null tells onPostExecute not to start again when the shared Downloader is
			// already running.
			if (downloader.isdownloading())
				return null;
			return downloader.getDownloaderInfors();
		}

		@Override
		protected void onPostExecute(LoadInfo loadInfo)
		{
			if (loadInfo != null)
			{

				downloader.download();// 开始下载
				iv.setImageResource(R.drawable.downpause);

			}
		}


	}

	/**
	 * Asks the ConnectivityManager for the Wi-Fi network info and returns whether that network is
	 * connected.
	 */
	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	/**
	 * Returns true and leaves edit state when the cancel label is showing; otherwise returns false
	 * so the caller handles Back. Folder mode only hides the delete marks, while time mode also
	 * restores the main menu, hides the edit bar, resets every check mark and clears listCheck.
	 */
	@Override
	public boolean onBack()
	{
		// The cancel label is visible exactly while an edit state is on, so it serves as the test
		// here.
		if (tvquxiao.getVisibility() == View.VISIBLE)
		{
			if (!timerank)
			{
				click = false;
				imList.setVisibility(View.VISIBLE);
				tvquxiao.setVisibility(View.GONE);

				for (int g = 0; g < listLayoutItem.size(); g++)
				{
					LinearLayout layout = (LinearLayout) listLayoutItem
							.get(g);
					if (g % 4 == 0)
					{

						FrameLayout frameError0 = (FrameLayout) layout
								.findViewById(R.id.frameError0);
						frameError0.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 1)
					{
						FrameLayout frameError1 = (FrameLayout) layout
								.findViewById(R.id.frameError1);
						frameError1.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 2)
					{
						FrameLayout frameError2 = (FrameLayout) layout
								.findViewById(R.id.frameError2);
						frameError2.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 3)
					{
						FrameLayout frameError3 = (FrameLayout) layout
								.findViewById(R.id.frameError3);
						frameError3.setVisibility(View.INVISIBLE);
					}
				}

			}
			else
			{
				click = false;
				imList.setVisibility(View.VISIBLE);
				tvquxiao.setVisibility(View.GONE);

				((MainFrameActivity) Application.appMain).showMenu();

				LinearLayout layoutSelect = (LinearLayout) layout
						.findViewById(R.id.layoutSelect);
				layoutSelect.setVisibility(View.GONE);
				for (int g = 0; g < listLayoutItem.size(); g++)
				{
					LinearLayout layout = (LinearLayout) listLayoutItem
							.get(g);
					if (g % 4 == 0)
					{
						FrameLayout framecross0 = (FrameLayout) layout
								.findViewById(R.id.framecross0);
						FrameLayout framelayout0 = (FrameLayout) layout
								.findViewById(R.id.framelayout0);
						ImageView imgcheck_mark0 = (ImageView) layout
								.findViewById(R.id.imgcheck_mark0);
						imgcheck_mark0.setImageResource(R.drawable.v);
						framecross0.setVisibility(View.INVISIBLE);
						framelayout0.setVisibility(View.INVISIBLE);

					}
					else if (g % 4 == 1)
					{
						FrameLayout framecross1 = (FrameLayout) layout
								.findViewById(R.id.framecross1);
						FrameLayout framelayout1 = (FrameLayout) layout
								.findViewById(R.id.framelayout1);
						ImageView imgcheck_mark1 = (ImageView) layout
								.findViewById(R.id.imgcheck_mark1);
						imgcheck_mark1.setImageResource(R.drawable.v);
						framecross1.setVisibility(View.INVISIBLE);
						framelayout1.setVisibility(View.INVISIBLE);
					}
					else if (g % 4 == 2)
					{
						FrameLayout framecross2 = (FrameLayout) layout
								.findViewById(R.id.framecross2);
						FrameLayout framelayout2 = (FrameLayout) layout
								.findViewById(R.id.framelayout2);
						ImageView imgcheck_mark2 = (ImageView) layout
								.findViewById(R.id.imgcheck_mark2);
						imgcheck_mark2.setImageResource(R.drawable.v);
						framecross2.setVisibility(View.INVISIBLE);
						framelayout2.setVisibility(View.INVISIBLE);
					}
					else if (g % 4 == 3)
					{
						FrameLayout framecross3 = (FrameLayout) layout
								.findViewById(R.id.framecross3);
						FrameLayout framelayout3 = (FrameLayout) layout
								.findViewById(R.id.framelayout3);
						ImageView imgcheck_mark3 = (ImageView) layout
								.findViewById(R.id.imgcheck_mark3);
						imgcheck_mark3.setImageResource(R.drawable.v);
						framecross3.setVisibility(View.INVISIBLE);
						framelayout3.setVisibility(View.INVISIBLE);
					}
				}

				// All selections are cleared so the next edit state starts with nothing checked.
				for (int ck = 0; ck < listCheck.size(); ck++)
				{
					listCheck.set(ck, 0);
				}
			}

			return true;

		}
		else
		{
			return false;
		}

	}

	/**
	 * Shared result flag written by all three delete helpers; each call overwrites it before
	 * returning its own value.
	 */
	boolean flag = false;

	/**
	 * Deletes a path as a single file or as a whole directory tree; returns false when nothing
	 * exists there.
	 */
	public boolean DeleteFolder(String sPath)
	{
		flag = false;
		file = new File(sPath);
		if (!file.exists())
		{
			return flag;
		}
		else
		{
			if (file.isFile())
			{
				return deleteFile(sPath);

			}
			else
			{
				return deleteDirectory(sPath);
			}
		}
	}

	File file;

	/**
	 * Deletes sPath only when it is an existing regular file and returns true once delete() has
	 * been called on it; a directory or missing path gives false.
	 */
	public boolean deleteFile(String sPath)
	{
		flag = false;
		file = new File(sPath);
		if (file.isFile() && file.exists())
		{
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Deletes a directory and everything under it, depth first, stopping at the first child that
	 * cannot be removed. For a folder holding a.txt and sub/b.txt it removes a.txt, then b.txt and
	 * sub through recursion, then the folder itself.
	 */
	public boolean deleteDirectory(String sPath)
	{
		// A trailing separator is added before the File is built.
		if (!sPath.endsWith(File.separator))
		{
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory())
		{
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
			else
			{
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		// If any child failed, the directory itself is kept and false is returned.
		if (!flag)
			return false;

		// The directory is removed last, once its contents are gone.
		if (dirFile.delete())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
