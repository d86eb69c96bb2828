/*
 * Lets the user choose a folder for the book keys passed in the "listCheck" int-array extra.
 * show() reads the folders from BookDb and puts a synthetic "ungrouped" entry (key 0) before them
 * and a "new group" entry (key -1) after them. It lays these out three to a row, with up to four
 * cover images, a title and a book count per cell. Tapping a cell finds its entry in listBook
 * through the index stored in the view's tag. A key of 0 or more passes that key with each
 * selected book key to updateBookFolderList, sets result 7 and finishes. Key -1 opens a naming
 * dialog that calls addBookFolder and then rebuilds the grid.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 	 合并图书 分组界面 
 
 */
public class MakeGroupActivity extends Activity {
	/**
	 * Key of the synthetic "ungrouped" entry. The new-folder dialogs also pass it as the third
	 * argument to addBookFolder.
	 */
	private static final int AppBookFolderKey = 0;
	private Handler mHandler = new Handler();
	private List listMenu = new ArrayList();
	/**
	 * Receives the visible column layouts of each row as show() builds them.
	 */
	private List listLayoutItem = new ArrayList();
	/**
	 * Flattened folder list set by show(). Index 0 is the ungrouped entry, then come the database
	 * folders, and the last entry is the -1 "new group" entry. Cell tags are indexes into this
	 * list, and click handlers read it at click time, so they always see the list from the latest
	 * show().
	 */
	private List listBook = null;
	private List mList;
	private ProgressDialogEx progressDlgEx;
	
	SelectPicPopupWindow menuWindow;
	LinearLayout layout;
	LinearLayout layoutMain;
	private LayoutInflater factory;
	/**
	 * Book keys chosen by the caller, read once in onCreate. Each click on an existing folder
	 * walks this whole array.
	 */
	private int[] listcheck ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent deintent = getIntent();
		// The caller must supply the "listCheck" extra: getIntArrayExtra returns null when it is
		// absent, and the length read on the next line would then throw.
		listcheck = deintent.getIntArrayExtra("listCheck");
		int length =deintent.getIntArrayExtra("listCheck").length;
		setContentView(R.layout.activity_makegroup);
		TextView tvSumBook = (TextView) findViewById(R.id.tvSumBook);
		// Shows how many books were passed in; for example, three keys give "共选择3本".
		tvSumBook.setText("共选择"+length+"本");
		TextView tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns result code 1 with a "Name" extra. A folder choice returns 7
				// instead, so the caller can tell the two outcomes apart.
				Intent intent = new Intent();
				intent.putExtra("Name", "Seven");
				MakeGroupActivity.this.setResult(1, intent);
				MakeGroupActivity.this.finish();
				
			}
		});
		//显示
		show();
		
		
	}
	/**
	 * 显示分组
	 */
	
	@SuppressWarnings({ })
	public void show() {
		// This one BookDb instance serves all the book-list and count queries for the rows built
		// below.
		BookDb db = new BookDb(this);
		listBook = db.getBookFolderList();
		List ListBook3 = new ArrayList();
		List listbook = null;
		// Builds the full cell list. With two database folders A and B it holds four entries: key
		// 0, A, B, key -1. It therefore always has at least two entries.
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("AppBookFolderKey", AppBookFolderKey);
		map.put("Name", "未分组");
		list.add(map);
		for (int i = 0; i < listBook.size(); i++) {
			list.add(listBook.get(i));
					}
		Map map1 = new HashMap();
		map1.put("AppBookFolderKey", -1);
		map1.put("Name", "新建分组");
		list.add(map1);
		// Replaces the shared list, so tags set during this pass index into this new list.
		listBook=list;
		// 每行三个分组
		for (int i = 0; i < listBook.size(); i++) {
			// Every third entry starts a new row list, so entries 0–2 form row 0 and entries 3–5
			// form row 1. Four entries give rows of 3 and 1. Because i starts at 0, a row list
			// always exists before the first add.
			if (i % 3 == 0) {
				listbook = new ArrayList();
				ListBook3.add(listbook);
			}
			listbook.add(listBook.get(i));
		}

		LinearLayout layoutcourseModel = (LinearLayout) findViewById(R.id.layoutcourseModel);

		// Clears earlier rows so that re-running show() after a folder is added does not stack
		// duplicate rows.
		layoutcourseModel.removeAllViews();
		
		
		
		for (int j = 0; j < ListBook3.size(); j++) {
			List listbook1 = (List) ListBook3.get(j);
			factory = LayoutInflater.from(this);
			LinearLayout activity_makegroup_model = (LinearLayout) factory
					.inflate(R.layout.activity_addgroup_model, null);
			layoutcourseModel.addView(activity_makegroup_model,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout layout1 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout1);
			LinearLayout layout2 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout2);
			LinearLayout layout3 = (LinearLayout) activity_makegroup_model
					.findViewById(R.id.layout3);

			TextView ivTitle0 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle0);
			TextView ivTitle1 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle1);
			TextView ivTitle2 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivTitle2);
			TextView ivsum0 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum0);
			TextView ivsum1 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum1);
			TextView ivsum2 = (TextView) activity_makegroup_model
					.findViewById(R.id.ivsum2);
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
			ImageView addWenJ1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ1);
			ImageView addWenJ2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ2);
			ImageView addWenJ3 = (ImageView) activity_makegroup_model
					.findViewById(R.id.addWenJ3);
			
			ImageView imgError0 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError0);
		
			ImageView imgError1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError1);
			
			ImageView imgError2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.imgError2);
			// tag 为分组在 listBook 中的位置
			ImageView ivHotread0 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread0);
			// The tag is the cell's absolute index in listBook: row j, column c gets j*3+c, so row
			// 1, column 2 gets 5. Handlers read the tag rather than capturing row data.
			ivHotread0.setTag(j * 3);

			ImageView ivHotread1 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread1);
			ivHotread1.setTag(j * 3+1);

			ImageView ivHotread2 = (ImageView) activity_makegroup_model
					.findViewById(R.id.ivHotread2);
			ivHotread2.setTag(j * 3+2);
			// i selects the column within the row and m selects the cover slot. Only the first
			// four books of each folder (m 0–3) get a cover; later books are fetched but not
			// shown. The -1 entry is queried through getBookList as well.
			for (int i = 0; i < listbook1.size(); i++) {
				Map mapkey = (Map) listbook1.get(i);
				int appBookFolderKey = new Integer(mapkey.get("AppBookFolderKey")
						.toString());
				List listGroupbook = db.getBookList(appBookFolderKey);
				
				for (int m = 0; m < listGroupbook.size(); m++) {
					Map map11 = (Map) listGroupbook.get(m);
					// Cover path of the book, handed to ImageUtils.loadBitmap.
					String BKImg = map11.get("BKImg").toString();//书籍的地址
					if (i == 0) {
						if (m == 0) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							// A null bitmap leaves the slot showing whatever image the inflated
							// layout gave it.
							if(bm!=null){
							BKImg1_1.setImageBitmap(bm);
							}
						}

						if (m == 1) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg1_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg1_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg1_4.setImageBitmap(bm);
							}
						}
					}
					//第二个分组
					if (i == 1) {
						if (m == 0) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg2_1.setImageBitmap(bm);
							}
						}

						if (m == 1) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg2_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg2_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg2_4.setImageBitmap(bm);
							}
						}
					}
					//第三给分组
					if (i == 2) {
						if (m == 0) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg3_1.setImageBitmap(bm);
							}
						}

						if (m == 1) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg3_2.setImageBitmap(bm);
							}
						}
						if (m == 2) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg3_3.setImageBitmap(bm);
							}
						}
						if (m == 3) {
							Bitmap bm =ImageUtils.loadBitmap(BKImg);
							if(bm!=null){
							BKImg3_4.setImageBitmap(bm);
							}
						}
					}

				}
				
			}
			// All three error markers are hidden on every row, whatever the folder state.
			imgError0.setVisibility(ImageView.INVISIBLE);
			
			imgError1.setVisibility(ImageView.INVISIBLE);
			
			imgError2.setVisibility(ImageView.INVISIBLE);
				//监听事件
			
				ivHotread0.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Absolute index set on this view in show(), resolved against the listBook
						// held at click time.
						int tag = (Integer) view.getTag();
						
						Map mapmove = (Map)listBook.get(tag);	
						int appBookFolderKey = new Integer(
								mapmove.get("AppBookFolderKey").toString());	
						// Key 0 (ungrouped) and real folder keys take this path. For each selected
						// book key it calls updateBookFolderList(folder, book), then show(),
						// setResult(7) and finish(). Calling finish() does not leave the loop, so
						// the remaining keys are still processed.
						if(appBookFolderKey>=0){
							for(int i=0;i<listcheck.length;i++){
								int AppBookKey = listcheck[i];
								BookDb db = new BookDb(MakeGroupActivity.this);
								db.updateBookFolderList(appBookFolderKey,AppBookKey);
								show();
								Intent intent =new Intent();
								
								MakeGroupActivity.this.setResult(7,intent);
								MakeGroupActivity.this.finish();
								
								}
							}
						
						
						// Only the synthetic "new group" cell has key -1, so this branch and the
						// one above never both run.
						if(appBookFolderKey==-1){
								
								final CustomDialog.Builder builder = new CustomDialog.Builder(
										MakeGroupActivity.this);
								builder.setTitle("提示");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Reads the folder name typed into the dialog when
												// the user confirms.
												String Integral = builder
														.getEditText()
														.getText().toString();
												// An empty name shows a popup through mHandler, and
												// this branch does not dismiss the dialog.
												if (Integral.equals("")) {
													DialogUtils
													.showPopMsgInHandleThread(
																	MakeGroupActivity.this,
															     		mHandler,
																		"文件名不能为空");
												} else {
													dialog.dismiss();
													BookDb db = new BookDb(
															MakeGroupActivity.this);
													Map map = (Map) listBook
															.get(tag);
													// The member key comes from the Data singleton and
													// goes to addBookFolder together with the typed
													// name. The show() call after it rebuilds the grid
													// so the new folder appears from the database.
													int memberkey = Data
															.getInstance().MemberKey;
													db.addBookFolder(memberkey,
															Integral,
															AppBookFolderKey);
													show();
												}
							

											}
										});
								
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// After a cancel, the soft keyboard is hidden using
												// the dialog edit text's window token.
												SystemUtil.hideInputWindows(
														MakeGroupActivity.this,
														builder.getEditText()
																.getWindowToken());
											}
										});
								builder.create(4)
										.show();
								
								}
						
						
						
					}
				});
				// Same flow as the first column's handler, except that the result is set with code
				// 7 and no data intent.
				ivHotread1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						int tag = (Integer) view.getTag();
						Map mapmove = (Map)listBook.get(tag);	
						int appBookFolderKey = new Integer(
								mapmove.get("AppBookFolderKey").toString());	
						if(appBookFolderKey>=0){
							
							
							for(int i=0;i<listcheck.length;i++){
								int AppBookKey = listcheck[i];
								
								BookDb db = new BookDb(MakeGroupActivity.this);
								db.updateBookFolderList(appBookFolderKey,AppBookKey);
								show();
								
							
								// Result 7 tells the caller that books were assigned to a folder.
								// It is set and finish() is called once per key inside the loop.
								MakeGroupActivity.this.setResult(7);
								MakeGroupActivity.this.finish();
								
								}
							}
						
						
						if(appBookFolderKey==-1){
								
								final CustomDialog.Builder builder = new CustomDialog.Builder(
										MakeGroupActivity.this);
								builder.setTitle("提示");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												String Integral = builder
														.getEditText()
														.getText().toString();
												if (Integral.equals("")) {
													DialogUtils
													.showPopMsgInHandleThread(
																	MakeGroupActivity.this,
															     		mHandler,
																		"文件名不能为空");
												} else {
													dialog.dismiss();
													BookDb db = new BookDb(
															MakeGroupActivity.this);
													Map map = (Map) listBook
															.get(tag);
													int memberkey = Data
															.getInstance().MemberKey;
													db.addBookFolder(memberkey,
															Integral,
															AppBookFolderKey);
													show();
												}
							

											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												SystemUtil.hideInputWindows(
														MakeGroupActivity.this,
														builder.getEditText()
																.getWindowToken());
											}
										});
								builder.create(4)
										.show();
								
								}
						
						
						
					}
				});
				// Third-column handler; identical to the second apart from which view carries the
				// tag.
				ivHotread2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						int tag = (Integer) view.getTag();
						Map mapmove = (Map)listBook.get(tag);	
						int appBookFolderKey = new Integer(
								mapmove.get("AppBookFolderKey").toString());	
						if(appBookFolderKey>=0){
							for(int i=0;i<listcheck.length;i++){
								int AppBookKey = listcheck[i];
								BookDb db = new BookDb(MakeGroupActivity.this);
								db.updateBookFolderList(appBookFolderKey,AppBookKey);
								show();
								
								MakeGroupActivity.this.setResult(7);
								MakeGroupActivity.this.finish();
								}
							}
						
						
						if(appBookFolderKey==-1){
								
								final CustomDialog.Builder builder = new CustomDialog.Builder(
										MakeGroupActivity.this);
								builder.setTitle("提示");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												String Integral = builder
														.getEditText()
														.getText().toString();
												if (Integral.equals("")) {
													DialogUtils
													.showPopMsgInHandleThread(
																	MakeGroupActivity.this,
															     		mHandler,
																		"文件名不能为空");
												} else {
													dialog.dismiss();
													BookDb db = new BookDb(
															MakeGroupActivity.this);
													Map map = (Map) listBook
															.get(tag);
													int memberkey = Data
															.getInstance().MemberKey;
													db.addBookFolder(memberkey,
															Integral,
															AppBookFolderKey);
													show();
												}

											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												SystemUtil.hideInputWindows(
														MakeGroupActivity.this,
														builder.getEditText()
																.getWindowToken());
											}
										});
								builder.create(4)
										.show();

							
						}
						
					}
				});
				//分组名称以及数量
			if (listbook1.size() > 0) {
				Map m = (Map) listbook1.get(0);
				ivTitle0.setText(m.get("Name").toString());
				
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				// The "new group" cell hides its count and shows the add icon. getBookNumOfFolder
				// is still called with -1, but its result goes unused here.
				if (AppBookFolderKey == -1) {
					ivsum0.setVisibility(ImageView.INVISIBLE);
					addWenJ1.setVisibility(ImageView.VISIBLE);
				} else {
					ivsum0.setText("共" + count + "本");
				}

			}
			if (listbook1.size() > 1) {
				Map m = (Map) listbook1.get(1);
				ivTitle1.setText(m.get("Name").toString());
				
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				if (AppBookFolderKey == -1) {
					ivsum1.setVisibility(ImageView.INVISIBLE);
					addWenJ2.setVisibility(ImageView.VISIBLE);
				} else {
					ivsum1.setText("共" + count + "本");
				}

			}
			if (listbook1.size() > 2) {
				Map m = (Map) listbook1.get(2);
				ivTitle2.setText(m.get("Name").toString());
				
				int AppBookFolderKey = new Integer(m.get("AppBookFolderKey")
						.toString());
				int count = db.getBookNumOfFolder(AppBookFolderKey);
				if (AppBookFolderKey == -1) {
					ivsum2.setVisibility(ImageView.INVISIBLE);
					addWenJ3.setVisibility(ImageView.VISIBLE);
				} else {
					ivsum2.setText("共" + count + "本");
				}

			}

			// Only the last row can be short. Unused columns are set INVISIBLE rather than GONE,
			// so the remaining cells keep their place and width. A full row of three takes the
			// else branch; a row of zero cannot occur because each row list starts with one entry.
			if (listbook1.size() == 2) {
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				layout3.setVisibility(ImageView.INVISIBLE);
			} else if (listbook1.size() == 1) {
				listLayoutItem.add(layout1);
				layout3.setVisibility(ImageView.INVISIBLE);
				layout2.setVisibility(ImageView.INVISIBLE);
			} else {
				listLayoutItem.add(layout1);
				listLayoutItem.add(layout2);
				listLayoutItem.add(layout3);
			}
		

		}
		
	}
}
