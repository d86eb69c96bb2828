/*
 * Lets the user put a set of already chosen books into a folder: the book keys arrive as the int
 * array extra "listCheck", and show() draws every folder as a tile in rows of four. show() reads
 * the folders from BookDb and frames them with a fixed "未分组" entry (key 0) first and a "新建分组"
 * entry (key -1) last. It stores that list in listBook, which the tile click handlers index by
 * each tile's tag. Tapping a tile whose key is 0 or more writes that folder key onto each selected
 * book and finishes with result code 7. Tapping the key -1 tile opens a name dialog that adds a
 * folder and calls show() again to rebuild the grid; the back label finishes with result code 1.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeGroupPadActivity extends Activity {
	private ProgressDialogEx progressDlgEx;
	SelectPicPopupWindow menuWindow;
	private LayoutInflater factory;
	private static final int AppBookFolderKey = 0;
	/**
	 * Passed to DialogUtils.showPopMsgInHandleThread so the empty-name message can be posted from
	 * the dialog button callbacks.
	 */
	private Handler mHandler = new Handler();
	private List listMenu = new ArrayList();
	LinearLayout layout;
	LinearLayout layoutMain;
	private List listLayoutItem = new ArrayList();
	/**
	 * Null until show() runs; afterwards it holds the framed folder list. The tile tags index into
	 * it, so it must be the list built by the same show() call that set those tags, which holds
	 * because show() replaces both together.
	 */
	private List listBook = null;
	/**
	 * Keys of the books to be moved, taken from the starting intent; its length is also the count
	 * shown in the header.
	 */
	private int[] listcheck;
	private List mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry "listCheck": getIntArrayExtra returns null when the extra
		// is absent, and reading length on the next line would then throw.
		listcheck = getIntent().getIntArrayExtra("listCheck");
		int length = listcheck.length;
		setContentView(R.layout.activity_makegroup);

		TextView tvSumBook = (TextView) findViewById(R.id.tvSumBook);
		// For three selected books the header reads "共选择3本".
		tvSumBook.setText("共选择" + length + "本");
		TextView tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Name", "Seven");
				// Leaving by the back label returns result code 1 with the "Name" extra and writes
				// nothing to the database.
				setResult(1, intent);
				finish();
			}
		});

		// show() must come after setContentView, because it looks up layoutcourseModel in the
		// inflated layout.
		show();

	}

	/** 展示界面 */
	public void show() {
		// One BookDb serves the whole build: the folder list, each folder's books for the covers,
		// and each folder's book count.
		BookDb db = new BookDb(this);

		listBook = db.getBookFolderList();
		List ListBook3 = new ArrayList();
		List list = new ArrayList();
		Map map = new HashMap();
		// The unsorted entry goes first, so it always has index 0 and tag 0. Its key of 0 passes
		// the handlers' "key >= 0" test, so choosing it assigns folder 0 through the same path as
		// a real folder.
		map.put("AppBookFolderKey", 0);
		map.put("Name", "未分组");
		list.add(map);
		for (int i = 0; i < listBook.size(); i++) {
			list.add(listBook.get(i));
		}
		Map map1 = new HashMap();
		// Key -1 marks the "new folder" tile; the click handlers and the title code both test for
		// this value rather than for the position of the tile.
		map1.put("AppBookFolderKey", -1);
		map1.put("Name", "新建分组");
		list.add(map1);
		// From here on listBook is the framed list; for example, two database folders give four
		// entries, with keys 0, the two folder keys, then -1.
		listBook = list;

		List listRow = null;
		for (int i = 0; i < listBook.size(); i++) {

			// The entries are split into rows of four, as the row layout has four cells. For
			// example, 5 database folders give 7 entries and rows of 4 and 3. listRow is never null
			// when first used, because i = 0 always creates the first row.
			if (i % 4 == 0) {
				listRow = new ArrayList();
				ListBook3.add(listRow);
			}
			listRow.add(listBook.get(i));
		}

		// 分4个分组,创建分组，新建界面
		LinearLayout layoutcourseModel = (LinearLayout) findViewById(R.id.layoutcourseModel);
		// Clearing the container lets show() be called again after a folder is added, replacing
		// the rows instead of appending a second copy.
		layoutcourseModel.removeAllViews();

		for (int k = 0; k < ListBook3.size(); k++) {

			List listbook = (List) ListBook3.get(k);

			factory = LayoutInflater.from(this);

			LinearLayout activity_makegroup_model = (LinearLayout) factory
					.inflate(R.layout.activity_addgrouppad_model, null);
			// Each row takes the full width of the container and wraps its content height.
			layoutcourseModel.addView(activity_makegroup_model,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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

			ImageView BKImg1_1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg1_1);
			ImageView BKImg1_2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg1_2);
			ImageView BKImg1_3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg1_3);
			ImageView BKImg1_4 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg1_4);

			ImageView BKImg2_1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg2_1);
			ImageView BKImg2_2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg2_2);
			ImageView BKImg2_3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg2_3);
			ImageView BKImg2_4 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg2_4);

			ImageView BKImg3_1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg3_1);
			ImageView BKImg3_2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg3_2);
			ImageView BKImg3_3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg3_3);
			ImageView BKImg3_4 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg3_4);

			ImageView BKImg4_1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg4_1);
			ImageView BKImg4_2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg4_2);
			ImageView BKImg4_3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg4_3);
			ImageView BKImg4_4 = (ImageView) activity_makegroup_model
					.findViewById(R.id.BKImg4_4);

			// The addWenJ icons are final and hidden by default in the row layout; the title code
			// below shows one only on the cell holding the -1 entry.
			final ImageView addWenJ1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ1);
			final ImageView addWenJ2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ2);
			final ImageView addWenJ3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ3);
			final ImageView addWenJ4 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ4);
			ImageView imgError0 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError0);
			ImageView imgError1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError1);
			ImageView imgError2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError2);
			ImageView imgError3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError3);
			// 分组；tag 为该项在 listBook 中的下标（每行 4 项）
			ImageView ivHotread0 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread0);
			// Each cell's tag is its index in listBook: the row number times four plus its
			// column. For row k = 2, the cells map to indices 8, 9, 10 and 11.
			ivHotread0.setTag(k * 4);
			ImageView ivHotread1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread1);
			ivHotread1.setTag(k * 4 + 1);
			ImageView ivHotread2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread2);
			ivHotread2.setTag(k * 4 + 2);
			ImageView ivHotread3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread3);
			ivHotread3.setTag(k * 4 + 3);

			// The four style containers, one per cell, whose height is set to the full cover
			// height below.
			List ListImg = new ArrayList();
			ListImg.add(activity_makegroup_model
					.findViewById(R.id.ImgStyle1));
			ListImg.add(activity_makegroup_model
					.findViewById(R.id.ImgStyle2));
			ListImg.add(activity_makegroup_model
					.findViewById(R.id.ImgStyle3));
			ListImg.add(activity_makegroup_model
					.findViewById(R.id.ImgStyle4));
			DisplayMetrics dm2 = getResources().getDisplayMetrics();
			// widthPixels is in physical pixels, so the heights below are physical pixels too.
			int width = dm2.widthPixels;

			// Each small cover gets half a cell's scaled height minus 8 pixels. width / 4 is
			// integer division first, so a 1080-pixel width gives 270 per column before
			// Define.PrcWH scales it, the result is halved, and 8 is taken off.
			BKImg1_1.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg1_2.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg1_3.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg1_4.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);

			BKImg2_1.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg2_2.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg2_3.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg2_4.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);

			BKImg3_1.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg3_2.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg3_3.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg3_4.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);

			BKImg4_1.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg4_2.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg4_3.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);
			BKImg4_4.getLayoutParams().height = (int) (width / 4 * Define.PrcWH / 2 - 8);

			for (int i = 0; i < ListImg.size(); i++) {
				View BookImgStayle = (View) ListImg.get(i);
				// The container gets the full scaled height, width / 4 * Define.PrcWH, twice the
				// value before the 8-pixel deduction on each small cover.
				BookImgStayle.getLayoutParams().height = (int) (width / 4 * Define.PrcWH);// 匹配高度
			}

			// i is the cell within this row and m is a book within that folder; together they pick
			// one of the sixteen small cover views.
			for (int i = 0; i < listbook.size(); i++) {
				// 图片设置
				Map mapkey = (Map) listbook.get(i);
				// Parsing the text form accepts the key whatever type the map holds, as long as
				// its text is an integer; the two fixed entries store Integer values.
				int appBookFolderKey = new Integer(
						mapkey.get("AppBookFolderKey").toString());
				// Runs for every entry in the row, the -1 entry included.
				List listGroupbook = db.getBookList(appBookFolderKey);
				for (int m = 0; m < listGroupbook.size(); m++) {

					Map map11 = (Map) listGroupbook.get(m);

					String BKImg = map11.get("BKImg").toString();

					// The first cell uses BKImg1_*, the second BKImg2_*, and so on. For example,
					// the second book of the third cell lands in BKImg3_2. Books from the fifth on
					// (m >= 4) match no branch and show no cover.
					if (i == 0) {
						if (m == 0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							// When the bitmap cannot be loaded, the view keeps whatever the layout
							// gave it.
							if (bm != null) {
								BKImg1_1.setImageBitmap(bm);
							}
						}
						if (m == 1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg1_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg1_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg1_4.setImageBitmap(bm);
							}
						}
					}
					if (i == 1) {
						if (m == 0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg2_1.setImageBitmap(bm);
							}
						}
						if (m == 1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg2_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg2_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg2_4.setImageBitmap(bm);
							}
						}
					}
					if (i == 2) {
						if (m == 0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg3_1.setImageBitmap(bm);
							}
						}
						if (m == 1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg3_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg3_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg3_4.setImageBitmap(bm);
							}
						}
					}
					if (i == 3) {
						if (m == 0) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg4_1.setImageBitmap(bm);
							}
						}
						if (m == 1) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg4_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg4_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm = ImageUtils.loadBitmap(BKImg);
							if (bm != null) {
								BKImg4_4.setImageBitmap(bm);
							}
						}
					}
				}
			}

			// The error markers of all four cells are hidden on every build.
			imgError0.setVisibility(View.INVISIBLE);
			imgError1.setVisibility(View.INVISIBLE);
			imgError2.setVisibility(View.INVISIBLE);
			imgError3.setVisibility(View.INVISIBLE);

			ivHotread0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the tile's index into listBook. For example, tag 5 reads the
					// sixth entry, which is the fifth database folder because of the fixed entry
					// at index 0.
					final int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int appBookFolderKey = new Integer(
							map.get("AppBookFolderKey").toString());
					// Key 0 or more means a real folder or the unsorted entry, so the selected
					// books are assigned to it.
					if (appBookFolderKey >= 0) {
						// If listcheck is empty, nothing is written and the activity stays open.
						for (int i = 0; i < listcheck.length; i++) {
							int AppBookKey = listcheck[i];
							BookDb db = new BookDb(MakeGroupPadActivity.this);
							// The folder key is the first argument and the book key the second.
							db.updateBookFolderList(appBookFolderKey,
									AppBookKey);
							show();

							Intent intent = new Intent();
							// Result code 7 tells the caller that books were moved. finish() does
							// not leave the loop, so each remaining selected book is still
							// written.
							setResult(7, intent);
							finish();

						}
					}if (appBookFolderKey == -1) {

						// The builder is final so the button listeners can read the name from its
						// edit text.
						final CustomDialog.Builder builder = new CustomDialog.Builder(
								MakeGroupPadActivity.this);
						builder.setTitle("提示");

						builder.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String Integral = builder.getEditText()
												.getText().toString();

										// Only an exactly empty name is rejected, so a name of
										// spaces is accepted. On rejection the dialog is not
										// dismissed, so the user can type again.
										if (Integral.equals("")) {
											DialogUtils
													.showPopMsgInHandleThread(
															MakeGroupPadActivity.this,
															mHandler, "文件名不能为空");
										} else {
											// The dialog closes before the folder is written and
											// the grid is rebuilt.
											dialog.dismiss();
											BookDb db = new BookDb(
													MakeGroupPadActivity.this);
											Map map2 = (Map) listBook.get(tag);
											int memberkey = Data.getInstance().MemberKey;
											// The new folder is created under the member key held
											// by the Data singleton.
											db.addBookFolder(memberkey,
													Integral, 0);
											// Rebuilding re-reads the folder list from the
											// database, so the tiles, their tags and listBook all
											// reflect the added folder.
											show();

										}
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
										// Hides the soft keyboard using the edit text's window
										// token, since the dialog's input may still have focus.
										SystemUtil
												.hideInputWindows(
														MakeGroupPadActivity.this,
														builder.getEditText()
																.getWindowToken());
									}
								});

						builder.create(4)
								.show();

					}
				
				}
			});

			// Behaves like the first tile's handler, except that it returns result code 7 without
			// an intent.
			ivHotread1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int appBookFolderKey = new Integer(
							map.get("AppBookFolderKey").toString());
					if (appBookFolderKey >= 0) {
						for (int i = 0; i < listcheck.length; i++) {
							int AppBookKey = listcheck[i];
							BookDb db = new BookDb(MakeGroupPadActivity.this);
							db.updateBookFolderList(appBookFolderKey,
									AppBookKey);
							show();

							// Unlike the first tile, this returns code 7 with no data intent.
							setResult(7);
							finish();

						}
					}
					if(appBookFolderKey == -1){
						
						final CustomDialog.Builder builder = new CustomDialog.Builder(
								MakeGroupPadActivity.this);
						builder.setTitle("提示");

						builder.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String Integral = builder.getEditText()
												.getText().toString();

										if (Integral.equals("")) {
											DialogUtils
													.showPopMsgInHandleThread(
															MakeGroupPadActivity.this,
															mHandler, "文件名不能为空");
										} else {
											dialog.dismiss();
											BookDb db = new BookDb(
													MakeGroupPadActivity.this);
											Map map2 = (Map) listBook.get(tag);
											int memberkey = Data.getInstance().MemberKey;
											db.addBookFolder(memberkey,
													Integral, 0);
											show();

										}
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
										SystemUtil
												.hideInputWindows(
														MakeGroupPadActivity.this,
														builder.getEditText()
																.getWindowToken());
									}
								});

						builder.create(4)
								.show();
					}
				
					
				}
			});
			// Same flow as the second tile's handler, for the third cell of the row.
			ivHotread2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int appBookFolderKey = new Integer(
							map.get("AppBookFolderKey").toString());
					if (appBookFolderKey >= 0) {
						for (int i = 0; i < listcheck.length; i++) {
							int AppBookKey = listcheck[i];
							BookDb db = new BookDb(MakeGroupPadActivity.this);
							db.updateBookFolderList(appBookFolderKey,
									AppBookKey);
							show();

							setResult(7);
							finish();

						}
					}if(appBookFolderKey == -1){
						final CustomDialog.Builder builder = new CustomDialog.Builder(
								MakeGroupPadActivity.this);
						builder.setTitle("提示");

						builder.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String Integral = builder.getEditText()
												.getText().toString();

										if (Integral.equals("")) {
											DialogUtils
													.showPopMsgInHandleThread(
															MakeGroupPadActivity.this,
															mHandler, "文件名不能为空");
										} else {
											dialog.dismiss();
											BookDb db = new BookDb(
													MakeGroupPadActivity.this);
											Map map2 = (Map) listBook.get(tag);
											int memberkey = Data.getInstance().MemberKey;
											db.addBookFolder(memberkey,
													Integral, 0);
											show();

										}
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
										SystemUtil
												.hideInputWindows(
														MakeGroupPadActivity.this,
														builder.getEditText()
																.getWindowToken());
									}
								});

						builder.create(4)
								.show();
					}

				}
			});
			// Same flow as the second tile's handler, for the fourth cell of the row.
			ivHotread3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int tag = (Integer) v.getTag();
					Map map = (Map) listBook.get(tag);
					int appBookFolderKey = new Integer(
							map.get("AppBookFolderKey").toString());
					if (appBookFolderKey >= 0) {
						for (int i = 0; i < listcheck.length; i++) {
							int AppBookKey = listcheck[i];
							BookDb db = new BookDb(MakeGroupPadActivity.this);
							db.updateBookFolderList(appBookFolderKey,
									AppBookKey);
							show();

							setResult(7);
							finish();

						}
					}if(appBookFolderKey == -1){
						final CustomDialog.Builder builder = new CustomDialog.Builder(
								MakeGroupPadActivity.this);
						builder.setTitle("提示");

						builder.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String Integral = builder.getEditText()
												.getText().toString();

										if (Integral.equals("")) {
											DialogUtils
													.showPopMsgInHandleThread(
															MakeGroupPadActivity.this,
															mHandler, "文件名不能为空");
										} else {
											dialog.dismiss();
											BookDb db = new BookDb(
													MakeGroupPadActivity.this);
											Map map2 = (Map) listBook.get(tag);
											int memberkey = Data.getInstance().MemberKey;
											db.addBookFolder(memberkey,
													Integral, 0);
											show();

										}
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
										SystemUtil
												.hideInputWindows(
														MakeGroupPadActivity.this,
														builder.getEditText()
																.getWindowToken());
									}
								});

						builder.create(4)
								.show();
					}
					

				}
			});

			// 设置title，sum等
			if (listbook.size() > 0) {

				// Each row has at least one entry, so this branch always runs; the later branches
				// run only as far as the row is filled.
				Map m = (Map) listbook.get(0);
				ivTitle0.setText(m.get("Name").toString());

				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				// The count is read before the -1 test, so it is queried for the new-folder entry
				// too even though it is not shown there.
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				// The new-folder tile shows the add icon in place of a book count.
				if (AppBookFolderKey == -1) {
					ivsum0.setVisibility(View.INVISIBLE);
					addWenJ1.setVisibility(View.VISIBLE);

				} else {
					// A folder holding 12 books shows "共12本".
					ivsum0.setText("共" + count + "本");
				}
			}

			if (listbook.size() > 1) {
				Map m = (Map) listbook.get(1);
				ivTitle1.setText(m.get("Name").toString());

				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				if (AppBookFolderKey == -1) {
					ivsum1.setVisibility(View.INVISIBLE);
					addWenJ2.setVisibility(View.VISIBLE);
				} else {
					ivsum1.setText("共" + count + "本");
				}
			}

			if (listbook.size() > 2) {
				Map m = (Map) listbook.get(2);
				ivTitle2.setText(m.get("Name").toString());

				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				if (AppBookFolderKey == -1) {
					ivsum2.setVisibility(View.INVISIBLE);
					addWenJ3.setVisibility(View.VISIBLE);
				} else {
					ivsum2.setText("共" + count + "本");
				}
			}

			if (listbook.size() > 3) {
				Map m = (Map) listbook.get(3);
				ivTitle3.setText(m.get("Name").toString());

				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				if (AppBookFolderKey == -1) {
					ivsum3.setVisibility(View.INVISIBLE);
					addWenJ4.setVisibility(View.VISIBLE);
				} else {
					ivsum3.setText("共" + count + "本");
				}
			}

			// Only the last row can hold fewer than four entries; for example, seven entries give
			// a second row of three, and its fourth cell is hidden. INVISIBLE keeps the cell's
			// space, so the filled cells keep their positions.
			if (listbook.size() == 3) {
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				layout4.setVisibility(View.INVISIBLE);

			} else if (listbook.size() == 2) {
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				layout3.setVisibility(View.INVISIBLE);
				layout4.setVisibility(View.INVISIBLE);

			} else if (listbook.size() == 1) {
				listLayoutItem.add(layout1);
				layout3.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.INVISIBLE);
				layout4.setVisibility(View.INVISIBLE);

			} else {
				// This else covers a full row of four, since rows never hold more than four
				// entries and are never empty.
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
				listLayoutItem.add(layout4);
			}
		}
	}

}
