/*
 * Shows one book's details in a themed dialog. onCreate sizes the panel to the screen, binds the
 * views and marks the cart button from the shared cart list. It then starts two background fetches
 * of the book detail: setMenuState reads only the collect flag, and showDetail fills the fields
 * and views. Worker threads post all view changes through mHandler, so type, name, img,
 * HasAndroidPhone and BuyState are set only after showDetail's posted runnable has run. Click
 * handlers check Data's login flag, toggle collection on the server, edit the shared cart list,
 * and buy() stores the purchased book, or each sub-book of a list, in BookDb.
 */
package com.valnenix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.CommentActivity;
import com.valnenix.ebook.OUserActivity;
import com.valnenix.ebook.R;
import com.valnenix.ebook.SpxqActivity;
import com.valnenix.ebook.bookhome.CoursePicPopupWindow;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the three-argument constructor sets bookkey, factory and progressDlgEx, which onCreate, its
 * threads and showDetail all read.
 */
public class MyDialog extends Dialog {
	/**
	 * Inflates one comment_listitem row for each comment that showDetail receives.
	 */
	LayoutInflater factory = null;

	//view
	ImageView imgcollection, imgBuy, ivHotread,ivHotreadPad;
	TextView tvcollection, ivIntroduction, tvbuyCar, ivNamePad,
			ivAuthorPad, ivNameSum, ivDiscount, ivPrice, tvBuy, tvComment,
			ivsizePad, tvTrueOrFalse,ivsize,ivName,ivAuthor;
	/**
	 * type 1 marks a book list. isCollect mirrors the server's 0/1 collect flag. BuyState 1 means
	 * already bought. HasAndroidPhone 0 makes buy() show a notice instead of the purchase prompt.
	 * MemberKey ends up holding the author key of the last comment shown.
	 */
	private int HasIAndroidPad, type, isCollect, MemberKey,HasAndroidPhone,BuyState;
	CoursePicPopupWindow menuWindow;
	private String AndroidPhoneUrl;
	/**
	 * SubBookList holds one map per sub-book when type is 1. GradePadList holds the five pad star
	 * views in order, so index i is star i+1.
	 */
	List SubBookList,GradeList,GradePadList;
	/**
	 * The Handler is created with the dialog on the constructing thread, so runnables posted from
	 * worker threads run there and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Records whether the introduction is expanded; the AllContent click toggles it.
	 */
	private boolean IsAllContent = false;
	/**
	 * showDetail fills these, and the cart, buy and share paths reuse them. Before the detail
	 * arrives, img is empty and the others are null.
	 */
	private String img = "", name, author, price;
	LinearLayout layoutComment;
	/**
	 * Means "in the cart", not purchased. The cart click and onActivityResult set it; the cart
	 * click reads it to skip the add.
	 */
	public boolean IsBuy = false;
	private int bookkey;
	//data
	Context context;
	private ProgressDialogEx progressDlgEx;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
		
	}

	public MyDialog(Context context, int theme, int Bookkey) {
		super(context, theme);
		this.context = context;
		this.bookkey = Bookkey;
		// The progress dialog is shown and closed from worker threads, so it is given mHandler to
		// marshal those calls.
		progressDlgEx =new ProgressDialogEx(getContext(),mHandler);
		factory = LayoutInflater.from(context);
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);

		LinearLayout StyleState = (LinearLayout) findViewById(R.id.StyleState);

		// 获得屏幕的宽度
		int height = SystemUtil.getScreenHeight(context);
		int width = SystemUtil.getScreenWidth(context);

		// Landscape 1920x1080 gives a 1152x864 panel, and portrait 1080x1920 gives 720x1536. When
		// width equals height, neither branch runs and the layout's own size stays.
		if (width > height) {
			StyleState.getLayoutParams().width = width * 3 / 5;
			StyleState.getLayoutParams().height = height * 4 / 5;

		}
		if (width < height) {
			StyleState.getLayoutParams().width = width * 2 / 3;
			StyleState.getLayoutParams().height = height * 4 / 5;
		}
		LinearLayout layoutshare = (LinearLayout) findViewById(R.id.layoutshare);
		// Binds the collect views itself before starting its thread. Its setState is posted, so it
		// runs only after onCreate returns.
		setMenuState();
		
		ImageView Grade1Pad = (ImageView) findViewById(R.id.Grade1Pad);
		ImageView Grade2Pad = (ImageView) findViewById(R.id.Grade2Pad);
		ImageView Grade3Pad = (ImageView) findViewById(R.id.Grade3Pad);
		ImageView Grade4Pad = (ImageView) findViewById(R.id.Grade4Pad);
		ImageView Grade5Pad = (ImageView) findViewById(R.id.Grade5Pad);
		// The list order matters: showDetail lights the first Grade entries.
		GradePadList = new ArrayList();
		GradePadList.add(Grade1Pad);
		GradePadList.add(Grade2Pad);
		GradePadList.add(Grade3Pad);
		GradePadList.add(Grade4Pad);
		GradePadList.add(Grade5Pad);

		tvBuy = (TextView) findViewById(R.id.tvBuy);
		tvComment = (TextView) findViewById(R.id.tvComment);
		
		ivsizePad = (TextView) findViewById(R.id.ivsizePad);
		ivHotreadPad = (ImageView) findViewById(R.id.ivHotreadPad);
		ivNamePad = (TextView) findViewById(R.id.ivNamePad);
		ivAuthorPad = (TextView) findViewById(R.id.ivAuthorPad);
		
		LinearLayout layoutcollection = (LinearLayout) findViewById(R.id.layoutcollection);
		LinearLayout layoutbuy = (LinearLayout) findViewById(R.id.layoutbuy);
		LinearLayout AllContent = (LinearLayout) findViewById(R.id.AllContent);
		ivIntroduction = (TextView) findViewById(R.id.ivIntroduction);
		final TextView ContentMax = (TextView) findViewById(R.id.ContentMax);
		final ImageView ImgJs = (ImageView) findViewById(R.id.ImgJs);
		final TextView ivSrnr = (TextView) findViewById(R.id.ivSrnr);
		imgBuy = (ImageView) findViewById(R.id.imgBuy);
		tvbuyCar = (TextView) findViewById(R.id.tvbuyCar);
		ivNameSum = (TextView) findViewById(R.id.ivNameSum);
		ivDiscount = (TextView) findViewById(R.id.ivDiscount);
		ivPrice = (TextView) findViewById(R.id.ivPrice);
		tvTrueOrFalse = (TextView) findViewById(R.id.tvTrueOrFalse);
		layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
		
		// Must run after imgBuy and tvbuyCar are found, since it sets their image, text and
		// colour.
		Car(bookkey);

		// Fills price, introduction, comments and the purchase fields asynchronously; handlers
		// that read those fields depend on it having finished.
		showDetail();
		//书单详情
		ivSrnr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged out: a login dialog whose result reloads the detail. Logged in: the list
				// popup, anchored at the bottom centre of the panel.
				if (Data.getInstance().isLogin == false) {
					MyDialogUser dialog = new MyDialogUser(context,
							R.style.MyDialog);
					dialog.setDialogResult(new MyDialogUser.DialogResult() {
						public void OnResult(int requestCode, int resultCode,
								String data) {
							showDetail();
						}
					});
					dialog.show();
				}else{
					menuWindow = new CoursePicPopupWindow((Activity)context,
							itemsOnClick,bookkey);
					menuWindow.showAtLocation(
							(View) findViewById(R.id.StyleState),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
			
			}

		});
		layoutshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		//加入购物车
		layoutbuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Once the book is in the cart, later clicks only repeat the message.
				if (IsBuy) {
					DialogUtils.showPopMsgInHandleThread(context,
							mHandler, "已加入购物车");
				} else if(!IsBuy){
					if (Data.getInstance().isLogin == false) {
						MyDialogUser dialog = new MyDialogUser(context,
								R.style.MyDialog);
						dialog.setDialogResult(new MyDialogUser.DialogResult() {
							public void OnResult(int requestCode, int resultCode,
									String data) {
								showDetail();
							}
						});
						dialog.show();
					}else {
						// The button is marked and IsBuy set before the duplicate scan. So even
						// when the cart already holds this book, the view shows it as added and no
						// second entry is appended.
						imgBuy.setImageResource(R.drawable.buysel);
						tvbuyCar.setText("已加入购物车");
						tvbuyCar.setTextColor(Color.parseColor("#A91C23"));
						IsBuy = true;
						if (Data.getInstance().ListCarBook.size() != 0) {
							for (int i = 0; i < Data.getInstance().ListCarBook
									.size(); i++) {
								Map map = (Map) Data.getInstance().ListCarBook.get(i);
								// Bookkey is parsed through toString, so entries hold either an
								// Integer or a String key and still compare.
								int Bookkey = new Integer(
										map.get("Bookkey").toString());
								if (bookkey == Bookkey) {
									DialogUtils.showPopMsgInHandleThread(context,
											mHandler, "已加入购物车");
									return;
								}
							}
						}
						// Uses the same keys that Car and onActivityResult read back. The values
						// are whatever showDetail last stored.
						Map map = new HashMap();
						map.put("Bookkey", bookkey);
						map.put("BookName", name);
						map.put("ImgSrc", img);
						map.put("author", author);
						map.put("price", price);
						Data.getInstance().ListCarBook.add(map);
						BookHomeFrame.showCar();
					}
				}
			}
		});

		layoutcollection.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The collect request does network I/O, so it runs off the UI thread.
						new Thread(new Runnable() {
							public void run() {
								try {
									progressDlgEx
											.simpleModeShowHandleThread();
									// Asks for the opposite of the current state: isCollect 0
									// sends 1 (collect), and 1 sends 0 (uncollect).
									int flag = isCollect == 0 ? 1 : 0;
									JSONObject jsobj = BookDataService
											.collectBook(bookkey, flag);
									int res = jsobj.getInt("Res");
									// Res 100 opens the login screen with request code 0, and
									// isCollect is left unchanged.
									if (res == 100) {
										Activity a = (Activity) context;
										Intent intent = new Intent(a,
												LoginActivity.class);
										a.startActivityForResult(intent, 0);
									}
									if (res == 0) {
										// The local flag flips only after the server returns Res
										// 0. setState is posted because this thread cannot touch
										// views.
										isCollect = isCollect == 0 ? 1 : 0;
										mHandler.post(new Runnable() {
											public void run() {
												setState();
											}
										});
										if (isCollect == 1) {
											DialogUtils
													.showPopMsgInHandleThread(
															context, mHandler,
															"收藏成功");
										}
										if (isCollect == 0) {
											DialogUtils
													.showPopMsgInHandleThread(
															context, mHandler,
															"取消收藏");

										}
									}
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(
											getContext(), mHandler,
											Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(
											getContext(), mHandler,
											Text.ParseFault);
									e.printStackTrace();
								} finally {
									// Runs on every path, including network and parse failures, so
									// the progress dialog never stays open.
									progressDlgEx.closeHandleThread();
								}
							}
						}).start();
					}
				});
		//展开简介 
		AllContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between unlimited lines and the four-line collapsed view, with the
				// matching icon and label.
				if (IsAllContent == false) {
					ivIntroduction.setMaxLines(Integer.MAX_VALUE);
					ImgJs.setImageResource(R.drawable.more_js);
					ContentMax.setText("收起");
					IsAllContent = true;
				} else if (IsAllContent == true) {
					ivIntroduction.setMaxLines(4);
					ImgJs.setImageResource(R.drawable.more_jsx);
					ContentMax.setText("展开");
					IsAllContent=false;
				}
			}
		});

		tvComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity a = (Activity) context;
				Intent intent = new Intent(a, CommentActivity.class);
				intent.putExtra("bookKey", bookkey);
				// The host activity receives this result; it must forward it to onActivityResult
				// for the dialog to refresh.
				a.startActivityForResult(intent, 0);
			}
		});

		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out pad user gets the login dialog, which calls buy() when done. A
				// phone user gets LoginActivity with request 119, which onActivityResult turns
				// into buy(). A logged-in user buys only when BuyState is not 1.
				if (Data.getInstance().isLogin == false) {
					if (Define.isPad) {
						MyDialogUser dialog = new MyDialogUser(context,
								R.style.MyDialog);
						dialog.setDialogResult(new MyDialogUser.DialogResult() {
							public void OnResult(int requestCode, int resultCode,
									String data) {
								buy();
							}
						});
						dialog.show();
					} else {
						Activity a = (Activity) context;
						Intent intent = new Intent(a, LoginActivity.class);
						intent.putExtra("source", "bookdetail");
						a.startActivityForResult(intent, 119);
					}
				} else {
					if (BuyState != 1) {
						buy();
					}
				}

			}
		});
	}
	/**
	 * Relies on showDetail having set HasAndroidPhone, type, name, img and SubBookList. With
	 * HasAndroidPhone 0, it shows a notice and writes nothing.
	 */
	private void buy(){
		if(HasAndroidPhone == 0){
			new AlertDialog.Builder(getContext())
			.setTitle("标题").setMessage("不存在Android版本")
			.setPositiveButton("确定", null).show();
		}else{
		new AlertDialog.Builder(getContext())
				.setTitle("提醒").setMessage("确定购买？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// Image downloads and database writes happen on a worker thread once the
						// user confirms.
						new Thread(new Runnable() {
							public void run() {
								BookDb db = new BookDb(getContext());
								int MemberKey = Data.getInstance().MemberKey;
								int AppFolderkey;
								// For a list, it creates a folder named after the list, reads back
								// the last folder key as that folder, and adds each sub-book under
								// it. A single book is added with folder key 0.
								if (type == 1) {

									db.addBookFolder(MemberKey, name,
											bookkey);
									AppFolderkey = db.getLastBookFolderKey();
									for (int i = 0; i < SubBookList.size(); i++) {
										Map map = (Map) SubBookList
												.get(i);
										String SubName = map.get("Name")
												.toString();
										String SubImg = map.get("Img")
												.toString();
										String Subauthor = map.get(
												"Author").toString();
										// Every sub-book map must carry Name, Img, Author,
										// HasAndroidPhone, AndroidPhoneUrl and BookKey, since each
										// value is read through toString.
										int hasAndroidPhone = new Integer(map.get("HasAndroidPhone").toString());
										String androidPhoneUrl = map.get("AndroidPhoneUrl").toString();
										int Bookkey = new Integer(
												map.get("BookKey")
														.toString());

										// The cover is fetched from BASEIMGADDR + "img/bk/" + the
										// image name and saved as a quality-100 JPEG under
										// getPathBase with the same name. When no bitmap results,
										// the save is skipped but the record still points at that
										// path.
										Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR+"img/bk/"+SubImg);
										Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
										if (bm != null)
											ImageUtils.saveJPEGImage(Define.getPathBase() + SubImg, bm,
												bm.getWidth(), bm.getHeight(), 100);
										int isSd;
										// isSd is stored as 1 when external storage is mounted,
										// otherwise 0.
										if (Environment.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)){
											isSd = 1;
										}else{
											isSd = 0;
										}

										// Each new record is written with 0 and an empty string in
										// these two positions, plus the local cover path.
										db.addBook(AppFolderkey, MemberKey,
												SubName,
												Bookkey,
												0,
												"",
												Define.getPathBase()
														+ SubImg,
												Subauthor,isSd,androidPhoneUrl,hasAndroidPhone);
									}

								} else {
									Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR+"img/bk/"+img);
									Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
									if (bm != null)
										ImageUtils.saveJPEGImage(Define.getPathBase() + img, bm,
											bm.getWidth(), bm.getHeight(), 100);
									int isSd;
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)){
										isSd = 1;
									}else{
										isSd = 0;
									}
									db.addBook(0, MemberKey,
											name,
											bookkey,
											0,
											"",
											Define.getPathBase()
													+ img,
											author,isSd,AndroidPhoneUrl,HasAndroidPhone);
								}
								// Reported after all writes. Data.iSBuy is a shared global flag.
								// The following showDetail refetches, so BuyState and the buy
								// label follow the server's answer.
								DialogUtils.showPopMsgInHandleThread(
										getContext(), mHandler,"购买成功");
								Data.iSBuy = true;
								showDetail();
							}
						}).start();
					}
				}).setNegativeButton("否", null).show();
		}
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Closes the popup whatever item was clicked.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the full book detail but uses only IsCollect, to set isCollect and the collect
	 * views.
	 */
	private void setMenuState() {
		imgcollection = (ImageView) findViewById(R.id.imgcollection);
		tvcollection = (TextView) findViewById(R.id.tvcollection);
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getBookDetail(bookkey);
					int res = jsobj.getInt("Res");
					if (res == 0) {
						JSONObject bookDetail = jsobj
								.getJSONObject("BookDetail");
						Map map = JsonUtils.parseJson(bookDetail);
						// Parsed through toString, so IsCollect may arrive as a number or a
						// string.
						int IsCollect = new Integer(
								map.get("IsCollect").toString());
						isCollect = IsCollect;
						mHandler.post(new Runnable() {
							public void run() {
								setState();
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Closes the progress dialog whether the fetch succeeded or threw.
					progressDlgEx.closeHandleThread();
				}
			}

		}).start();
	}

	/**
	 * Stops at the first matching entry and highlights it; each non-matching entry before it
	 * resets the button to plain. For a cart of keys [5, 7] and bookkey 7, entry 5 resets and
	 * entry 7 highlights. With an empty cart, the views keep their layout state.
	 */
	public void Car(int bookkey) {
		List list = Data.getInstance().ListCarBook;
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			int Bookkye = new Integer(map.get("Bookkey").toString());
			if (bookkey == Bookkye) {
				imgBuy.setImageResource(R.drawable.buysel);
				tvbuyCar.setText("已加入购物车");
				tvbuyCar.setTextColor(Color.parseColor("#A91C23"));
				break;
			} else {
				imgBuy.setImageResource(R.drawable.buy);
				tvbuyCar.setText("购物车");
				tvbuyCar.setTextColor(Color.parseColor("#000000"));
			}
		}
	}

	/**
	 * Call it on the UI thread. Any value other than 0 or 1 leaves the views as they are.
	 */
	public void setState() {
		if (isCollect == 1) {
			imgcollection.setImageResource(R.drawable.heartsel);
			tvcollection.setTextColor(Color.parseColor("#A91C23"));
			tvcollection.setText("取消收藏");
		} else if (isCollect == 0) {
			imgcollection.setImageResource(R.drawable.heart);
			tvcollection.setTextColor(Color.parseColor("#000000"));
			tvcollection.setText("加入收藏");
		}
	}

	/**
	 * Request 119 comes from the phone login in the buy handler. It refreshes the collect state
	 * when resultCode is 1 and calls buy() in either case. Other requests with resultCode 1
	 * refresh the collect state and recompute the cart button and IsBuy.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 119) {
			if (resultCode == 1) {
				setMenuState();
			}
			buy();
		} else if (resultCode == 1) {
			setMenuState();
			List list = Data.getInstance().ListCarBook;
			// An empty cart means this book cannot be in it, so the button and IsBuy are cleared.
			if (list.size() == 0) {
				imgBuy.setImageResource(R.drawable.buy);
				tvbuyCar.setText("购物车");
				tvbuyCar.setTextColor(Color.parseColor("#000000"));
				IsBuy = false;
			} else {
				// Matches Car's scan but also sets IsBuy. Because of the break, IsBuy ends true
				// only when bookkey is present.
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					int Bookkye = new Integer(map.get("Bookkey").toString());
					if (bookkey == Bookkye) {
						imgBuy.setImageResource(R.drawable.buysel);
						tvbuyCar.setTextColor(Color.parseColor("#A91C23"));
						tvbuyCar.setText("已加入购物车");
						IsBuy = true;
						break;
					} else {
						imgBuy.setImageResource(R.drawable.buy);
						tvbuyCar.setText("购物车");
						tvbuyCar.setTextColor(Color.parseColor("#000000"));
						IsBuy = false;
					}
				}
			}
		}
	}

	/**
	 * Fetches and parses off the UI thread, then posts one runnable that assigns the fields and
	 * builds all views. Login, purchase and onCreate each call it again.
	 */
	public void showDetail() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsobj = BookDataService.getBookDetail(bookkey);
					int res = jsobj.getInt("Res");
					if (res == 0) {
						JSONObject bookDetail = jsobj
								.getJSONObject("BookDetail");
						// Parsing happens on the worker thread, and the finals carry the results
						// into the posted runnable.
						final Map map = JsonUtils.parseJson(bookDetail);
						JSONArray jCommentArray = bookDetail
								.getJSONArray("CommentArray");
						final List CommentArray = JsonUtils
								.parseJsonArray(jCommentArray);
						mHandler.post(new Runnable() {
							public void run() {
								// 获取类型
								type = new Integer(map.get("Type").toString());
								if (type == 1) { // 书单
									// For a list, it shows the sub-book count, for example "(共3本)"
									// for three entries.
									SubBookList = (List) map.get("SubBookList");
									ivNameSum.setVisibility(View.VISIBLE);
									ivNameSum.setText("(共" + SubBookList.size()
											+ "本)");
								}
								// 获取封面地址
								img = map.get("Img").toString();
								// 获取课程名
								name = map.get("Name").toString();
								// 获取作者
								author = map.get("Author").toString();
								
								HasAndroidPhone = new Integer(map.get("HasAndroidPhone").toString());
								
								AndroidPhoneUrl = map.get("AndroidPhoneUrl").toString();
								// 获取大小
								int AndroidFileSize = new Integer(map.get(
										"AndroidFileSize").toString());
								// 获取评分
								int Grade = new Integer(map.get("Grade")
										.toString());
								// 获取简介
								String introduction = map.get("Introduction")
										.toString();
								// 获取折扣码
								String discount = map.get("Discount")
										.toString();
								// 获取购买状态
								BuyState = new Integer(map.get("IsBuy")
										.toString());
								// Only BuyState 1 changes the label; other values leave its
								// current text.
								if (BuyState == 1) {
									tvBuy.setText("已购买");
								}
								// The discount string is scaled by 10 and truncated: "0.85" gives
								// 8.5, which becomes 8; "0.9" gives 9.
								int d = (int) (new Double(discount) * 10);
								// 获取价格
								price = map.get("Price").toString();
								if (introduction.equals("")) {
									ivIntroduction.setText("   暂无详情！");
								} else {
									ivIntroduction.setText("  " + introduction);
								}
								ivDiscount.setText(d + "");
								ivPrice.setText(price);
								tvComment.setText("全部" + CommentArray.size()
										+ "条评论");
								if (Define.isPad) {
									ImageLoader.getInstance()
											.displayImage(
													Define.BASEIMGADDR
															+ "img/bk/" + img, ivHotreadPad, Define
															.getDisplayImageOptions());
									ivNamePad.setText(name);
									ivAuthorPad.setText(author);
									// Integer division by 1024: 5000 shows "4M", and anything
									// below 1024 shows "0M".
									ivsizePad.setText(AndroidFileSize / 1024
											+ "M");
								} 
								if (CommentArray.size() == 0) {
									tvTrueOrFalse.setText("暂无评论！");
								}
								// Capping at 5 keeps the star loop within the five views in
								// GradePadList.
								if (Grade > 5) {
									Grade = 5;
								}
								if (Define.isPad) {
									for (int i = 0; i < Grade; i++) {
										ImageView view = (ImageView) GradePadList
												.get(i);
										view.setImageResource(R.drawable.startsel);
									}
								}
								
							
								// Clears the old rows so repeated calls do not duplicate comments.
								layoutComment.removeAllViews();
								for (int i = 0; i < CommentArray.size(); i++) {
									Map map = (Map) CommentArray.get(i);
									final String content = map.get("Content")
											.toString();
									final int CommentKey = new Integer(map.get(
											"CommentKey").toString());
									String memberName = map.get("MemberName")
											.toString();
									final int memberKey = new Integer(map.get("MemberKey")
											.toString());
									// Overwritten on each row, so it ends with the last comment
									// author's key.
									MemberKey = memberKey;
									String userIconAddr = map.get(
											"UserIconAddr").toString();
									String createDate = map.get("CreateDate")
											.toString();
									
									// Each row is inflated without a parent, then added with
									// fill-parent params.
									LinearLayout layout = (LinearLayout) factory.inflate(
											R.layout.comment_listitem, null);
									layoutComment.addView(layout, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT));
									FrameLayout UserMessage = (FrameLayout) layout.findViewById(R.id.UserMessage);
									TextView tvMember = (TextView) layout
											.findViewById(R.id.tvMember);
									TextView tvContent = (TextView) layout
											.findViewById(R.id.tvContent);
									TextView tvCreateDate = (TextView) layout
											.findViewById(R.id.tvCreateDate);
									RoundAngleImageView imgUserIconAddr = (RoundAngleImageView) layout
											.findViewById(R.id.imgUserIconAddr);

									// The avatar is 21dp square with all four corners rounded.
									imgUserIconAddr.setParam(
											DensityUtil.dip2px(getContext(), 21),
											DensityUtil.dip2px(getContext(), 21));
									imgUserIconAddr.setArc(true, true, true, true);

									tvMember.setText(memberName);
									tvContent.setText(content);
									tvCreateDate.setText(createDate);
									ImageLoader
											.getInstance()
											.displayImage(
													Define.BASEIMGADDR
															+ "img/member/"
															+ userIconAddr,
													imgUserIconAddr,
													Define.getDisplayImageOptions());

									// Tapping a row opens SpxqActivity for this book and that
									// comment's key.
									layout.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Activity a = (Activity) context;
											Intent intent = new Intent(a,
													SpxqActivity.class);
											intent.putExtra("bookKey", bookkey);
											intent.putExtra("CommentKey",
													CommentKey);
											a.startActivityForResult(intent, 0);
										}
									});
									UserMessage.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Tapping the author opens their profile, unless the
											// author is the logged-in member.
											if (memberKey != Data
													.getInstance().MemberKey) {
												Activity a = (Activity) context;
												Intent intent = new Intent(a,
														OUserActivity.class);
												int Mid = memberKey;
												intent.putExtra("Mid", Mid);
												a.startActivityForResult(intent, 0);
											}
										}
									});

								}
							}
						});
					}
				} catch (NetConnectionException e) {
					// Unlike setMenuState, this fetch shows no progress dialog, so only the
					// message appears on failure.
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showShare() {

		// ShareSDK must be initialised before OnekeyShare is built and shown. The title and image
		// path use name and img as showDetail last set them.
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, "电子课件");
		// title标题
		oks.setTitle(name);
		// titleUrl标题跳转链接
		oks.setTitleUrl("http://www.coursebook.example");
		// text是分享文本
		oks.setText("yes！");
		// imagePath是图片的本地路径
		oks.setImagePath(Define.getPathBase() + img);
		// url是分享链接
		oks.setUrl("http://www.coursebook.example");
		// site是分享此内容的网站名称
		oks.setSite("");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		oks.show(getContext());
	}
}
