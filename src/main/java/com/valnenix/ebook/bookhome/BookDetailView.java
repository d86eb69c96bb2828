/*
 * Shows the detail page of one course, keyed by bookkey, inside a window, and drives carting,
 * collecting, sharing and buying it. The constructor binds the phone and pad layouts, calls Car,
 * setMenuState and show, then wires every click handler. setMenuState and show fetch from
 * BookDataService on worker threads and post view updates through mHandler. Buying flows from buy
 * to payShow, paycomplete or the WeChatBuy activity, and ends in down, which records the purchase,
 * writes shelf rows to BookDb and reloads through show. Cart state lives in the shared
 * Data.getInstance().ListCarBook list of maps keyed by "Bookkey", and activity results arrive
 * through onActivityResult.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.CommentActivity;
import com.valnenix.ebook.MoreFrame;
import com.valnenix.ebook.OUserActivity;
import com.valnenix.ebook.R;
import com.valnenix.ebook.SpxqActivity;
import com.valnenix.ebook.WeChatBuy;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.DrawableLoadUtils;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WindowsBase view hosted by a frame. Back closes either MoreFrame or BookHomeFrame depending on
 * Way, and the host must route activity results to onActivityResult.
 */
public class BookDetailView extends WindowsBase { 

	/**
	 * Shared by every worker thread here: each shows it before its service call and closes it in a
	 * finally block, so the spinner goes away on success and on failure.
	 */
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this view.
	 * Runnables posted from worker threads run there, which is the only place views are touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Identifies the course in every service call, in cart entries under "Bookkey" and in shelf
	 * rows written by down.
	 */
	private int bookkey;
	/**
	 * Filled by show from the pad or phone URL key, depending on Define.isPad. It is copied into
	 * the cart map and into the single-book shelf row.
	 */
	private String AndroidPhoneUrl;
	/**
	 * Parsed by show. payShow uses it to refuse a single course (type 0) when it is 0.
	 */
	private int HasAndroidPhone;
	/**
	 * false while the introduction is collapsed to four lines and the preview images are hidden;
	 * the AllContent handler flips it.
	 */
	private boolean IsAllContent = false;
	ImageView ivHotread;
	ImageView ivHotreadPad;
	TextView ivName;
	TextView ivNamePad;
	TextView ivNameSum;
	TextView ivAuthor;
	TextView ivAuthorPad;
	TextView ivsize;
	TextView ivsizePad;
	TextView ivDiscount;
	TextView ivDiscountPad;
	TextView ivPrice;
	TextView ivPricePad;
	TextView tvpriceRmb;
	private String img = "";
	TextView tvTrueOrFalse;
	TextView PadFree;
	TextView PhoneFree;
	TextView PadJB;
	TextView PhoneRmb;
	TextView PadRMB;
	TextView ivIntroduction;
	TextView tvPriceLabel;
	TextView tvPriceLabelPad;
	/**
	 * Mirrors whether this book is in the shared cart list. The cart click handler and
	 * onActivityResult set it; Car does not.
	 */
	public boolean IsBuy = false;
	ImageView imgBuy;
	TextView tvbuyCar;
	ImageView imgcollection;
	TextView tvcollection;
	LinearLayout PadBuy;
	LinearLayout JieStu;
	TextView tvBuy;
	TextView tvBuyPad;
	TextView tvComment;
	LinearLayout layoutComment;
	LinearLayout LayoutDiscount;
	LinearLayout LayoutDiscountPad;
	TextView JB;
	TextView RMB;
	/**
	 * Only the value 1 is tested: back then calls mReback and closes MoreFrame. Any other value
	 * closes BookHomeFrame.
	 */
	int Way;// 1 更多界面打开

	/**
	 * Rebuilt on each click of ivSrnr. itemsOnClick dismisses it.
	 */
	CoursePicPopupWindow menuWindow;
	LayoutInflater factory;

	/**
	 * PicArr split on commas, so "a.jpg,b.jpg" gives two names. Index i pairs with JieTuList slot
	 * i.
	 */
	private String[] ImgListArr;
	private String PicArr;
	/**
	 * Set by show from "Type". The value 1 marks a bundle whose parts are in SubBookList; down and
	 * the cart map branch on it.
	 */
	private int type;
	private String author;
	private String name;
	private String price;
	/**
	 * 1 only when the user is logged in and the detail reports IsBuy 1. Both buy buttons do
	 * nothing when it is 1.
	 */
	private int BuyState;
	/**
	 * Assigned only when type is 1, so it keeps its previous value for single courses.
	 */
	List SubBookList;
	/**
	 * Working value in down's sub-book loop, overwritten for each sub-book before that sub-book's
	 * addBook call.
	 */
	private String androidPhoneUrl;
	/**
	 * 1 when collected, 0 when not. setMenuState loads it and the collect handler flips it only
	 * after the server answers Res 0.
	 */
	private int isCollect;
	private Reback mReback = null; //返回按钮接口
	
	/**
	 * The six preview ImageViews in layout order, filled when the introduction is expanded.
	 */
	List JieTuList;
	/**
	 * The five star views of the phone layout. GradePadList below holds the pad set; show picks
	 * one list by Define.isPad.
	 */
	List GradeList;
	List GradePadList;
	LinearLayout JieShao1;
	LinearLayout JieShao2;
	
	LinearLayout layoutSuTu0;
	LinearLayout layoutSuTu1;
	LinearLayout layoutSuTu2;
	LinearLayout layoutSuTu3;
	LinearLayout layoutSuTu4;
	LinearLayout layoutSuTu5;
	
	/**
	 * Called only by the back handler, and only when Way is 1.
	 */
	public interface Reback {void reback();}
	
	public void setReback(Reback reback) {
		mReback = reback;
	}

	/**
	 * getContext() is cast to Activity in many handlers, so the context passed here must be an
	 * Activity. All views are bound before Car and show run, because both write to them.
	 */
	public BookDetailView(Context context, int bookkey, int way) {
		super(context);

		this.bookkey = bookkey;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		factory = LayoutInflater.from(context);
		Way = way;

		// Inflated without a parent, then added with MATCH_PARENT on both axes so it fills this
		// window.
		final LinearLayout layout = (LinearLayout) factory.inflate(R.layout.bookdetail, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		//平板和手机区分
		LinearLayout IsPhone = (LinearLayout) findViewById(R.id.IsPhone);
		LinearLayout isPad = (LinearLayout) findViewById(R.id.isPad);
		
		//分享按钮
		final LinearLayout layoutshare = (LinearLayout) findViewById(R.id.layoutshare);
		
		final LinearLayout ImgbkStyle = (LinearLayout) findViewById(R.id.ImgbkStyle);
		//平板适配
		if(Define.isPad){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			ImgbkStyle.getLayoutParams().width =(int) (width * 0.3);
			ImgbkStyle.getLayoutParams().height =(int) (width * 0.3 * 0.6);
			IsPhone.setVisibility(View.GONE);
			isPad.setVisibility(View.VISIBLE);
		}
		//菜单显示
		setMenuState();
		
		//试读图片适配
		final LinearLayout layoutSuTu0 = (LinearLayout) findViewById(R.id.layoutSuTu0);
		final LinearLayout layoutSuTu1 = (LinearLayout) findViewById(R.id.layoutSuTu1);
		final LinearLayout layoutSuTu2 = (LinearLayout) findViewById(R.id.layoutSuTu2);
		final LinearLayout layoutSuTu3 = (LinearLayout) findViewById(R.id.layoutSuTu3);
		final LinearLayout layoutSuTu4 = (LinearLayout) findViewById(R.id.layoutSuTu4);
		final LinearLayout layoutSuTu5 = (LinearLayout) findViewById(R.id.layoutSuTu5);
		// On pads each preview row is 15% of the screen width tall; 1280 px gives 192 px.
		if(Define.isPad){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			layoutSuTu0.getLayoutParams().height =(int) (width * 0.15);
			layoutSuTu1.getLayoutParams().height =(int) (width * 0.15);
			layoutSuTu2.getLayoutParams().height =(int) (width * 0.15);
			layoutSuTu3.getLayoutParams().height =(int) (width * 0.15);
			layoutSuTu4.getLayoutParams().height =(int) (width * 0.15);
			layoutSuTu5.getLayoutParams().height =(int) (width * 0.15);
		}

		final ImageView ivHotread0 = (ImageView) findViewById(R.id.ivHotread0);
		final ImageView ivHotread1 = (ImageView) findViewById(R.id.ivHotread1);
		final ImageView ivHotread2 = (ImageView) findViewById(R.id.ivHotread2);
		final ImageView ivHotread3 = (ImageView) findViewById(R.id.ivHotread3);
		final ImageView ivHotread4 = (ImageView) findViewById(R.id.ivHotread4);
		final ImageView ivHotread5 = (ImageView) findViewById(R.id.ivHotread5);

		// The insertion order is significant: slot i shows ImgListArr[i] when the introduction is
		// expanded.
		JieTuList = new ArrayList();

		JieTuList.add(ivHotread0);
		JieTuList.add(ivHotread1);
		JieTuList.add(ivHotread2);
		JieTuList.add(ivHotread3);
		JieTuList.add(ivHotread4);
		JieTuList.add(ivHotread5);
		
		final ImageView Grade1 = (ImageView) findViewById(R.id.Grade1);
		final ImageView Grade2 = (ImageView) findViewById(R.id.Grade2);
		final ImageView Grade3 = (ImageView) findViewById(R.id.Grade3);
		final ImageView Grade4 = (ImageView) findViewById(R.id.Grade4);
		final ImageView Grade5 = (ImageView) findViewById(R.id.Grade5);
		
		final ImageView Grade1Pad = (ImageView) findViewById(R.id.Grade1Pad);
		final ImageView Grade2Pad = (ImageView) findViewById(R.id.Grade2Pad);
		final ImageView Grade3Pad = (ImageView) findViewById(R.id.Grade3Pad);
		final ImageView Grade4Pad = (ImageView) findViewById(R.id.Grade4Pad);
		final ImageView Grade5Pad = (ImageView) findViewById(R.id.Grade5Pad);
		GradePadList =new ArrayList();
		
		GradePadList.add(Grade1Pad);
		GradePadList.add(Grade2Pad);
		GradePadList.add(Grade3Pad);
		GradePadList.add(Grade4Pad);
		GradePadList.add(Grade5Pad);
		
		GradeList =new ArrayList();
		
		GradeList.add(Grade1);
		GradeList.add(Grade2);
		GradeList.add(Grade3);
		GradeList.add(Grade4);
		GradeList.add(Grade5);

		tvBuy = (TextView) findViewById(R.id.tvBuy);
		tvComment = (TextView) findViewById(R.id.tvComment);

		JieStu = (LinearLayout) findViewById(R.id.JieStu);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		PadBuy = (LinearLayout) findViewById(R.id.PadBuy);
		LinearLayout PhoneBuy = (LinearLayout) findViewById(R.id.PhoneBuy);
		LinearLayout PadLine = (LinearLayout) findViewById(R.id.PadLine);
		LinearLayout LayoutPrice = (LinearLayout) findViewById(R.id.LayoutPrice);
		// Pads swap the phone buy bar and price row for the pad buy button and divider.
		if (Define.isPad) {
			PadLine.setVisibility(View.VISIBLE);
			PadBuy.setVisibility(View.VISIBLE);
			PhoneBuy.setVisibility(View.GONE);
			LayoutPrice.setVisibility(View.GONE);
		}

		ivsizePad = (TextView) findViewById(R.id.ivsizePad);
		ivHotreadPad = (ImageView) findViewById(R.id.ivHotreadPad);
		ivNamePad = (TextView) findViewById(R.id.ivNamePad);
		ivAuthorPad = (TextView) findViewById(R.id.ivAuthorPad);
		ivDiscountPad = (TextView) findViewById(R.id.ivDiscountPad);
		ivPricePad = (TextView) findViewById(R.id.ivPricePad);
		PadFree = (TextView) findViewById(R.id.PadFree);
		PadJB = (TextView) findViewById(R.id.PadJB);
		PadRMB = (TextView) findViewById(R.id.PadRMB);
		tvpriceRmb = (TextView) findViewById(R.id.tvpriceRmb);
		PhoneRmb = (TextView) findViewById(R.id.PhoneRmb);
		JB = (TextView) findViewById(R.id.JB);
		RMB = (TextView) findViewById(R.id.RMB);
		tvPriceLabel = (TextView) findViewById(R.id.tvPriceLabel);
		tvPriceLabelPad = (TextView) findViewById(R.id.tvPriceLabelPad);
		PhoneFree = (TextView) findViewById(R.id.PhoneFree);

		JieShao1 = (LinearLayout) findViewById(R.id.JieShao1);
		JieShao2 = (LinearLayout) findViewById(R.id.JieShao2);

		// 点击事件
		final LinearLayout layoutcollection = (LinearLayout) findViewById(R.id.layoutcollection);
		final LinearLayout layoutbuy = (LinearLayout) findViewById(R.id.layoutbuy);

		// 展开，收起
		final LinearLayout AllContent = (LinearLayout) findViewById(R.id.AllContent);
		ivIntroduction = (TextView) findViewById(R.id.ivIntroduction);

		LayoutDiscount = (LinearLayout) findViewById(R.id.LayoutDiscount);
		LayoutDiscountPad = (LinearLayout) findViewById(R.id.LayoutDiscountPad);

		final TextView ContentMax = (TextView) findViewById(R.id.ContentMax);
		final ImageView ImgJs = (ImageView) findViewById(R.id.ImgJs);

		TextView ivSrnr = (TextView) findViewById(R.id.ivSrnr);

		// 底部背景
		imgBuy = (ImageView) findViewById(R.id.imgBuy);
		ivsize = (TextView) findViewById(R.id.ivsize);
		tvbuyCar = (TextView) findViewById(R.id.tvbuyCar);

		// 书名
		ivNameSum = (TextView) findViewById(R.id.ivNameSum);
		ivHotread = (ImageView) findViewById(R.id.ivHotread);
		ivName = (TextView) findViewById(R.id.ivName);

		// 作者
		ivAuthor = (TextView) findViewById(R.id.ivAuthor);

		// 打折
		ivDiscount = (TextView) findViewById(R.id.ivDiscount);

		// 价格
		ivPrice = (TextView) findViewById(R.id.ivPrice);

		// 是否还有评论
		tvTrueOrFalse = (TextView) findViewById(R.id.tvTrueOrFalse);

		// 评论
		layoutComment = (LinearLayout) layout.findViewById(R.id.layoutComment);
		
		tvBuyPad = (TextView) findViewById(R.id.tvBuyPad);
		
		//设置购物车状态
		Car(bookkey);
		//获取数据显示
		show();
		//未登录时先登录，否则弹出窗口
		ivSrnr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logged-out users get the login dialog on pads or LoginActivity with request 0 on
				// phones. A result code 1 from that activity reaches the last branch of
				// onActivityResult.
				if (!Data.getInstance().isLogin) {
					if (Define.isPad) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								MyDialogUser dialog = new MyDialogUser(getContext(), R.style.MyDialog);
								dialog.show();
							}
						});
					} else {
						Activity context = (Activity) getContext();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivityForResult(intent, 0);
					}
				} else {
					// After the popup reports back through rebacked, show reloads the page so new
					// review data appears.
					menuWindow = new CoursePicPopupWindow((Activity) getContext(), itemsOnClick, bookkey);
					// 显示窗口
					menuWindow.showAtLocation((View) findViewById(R.id.btnbookdetail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					menuWindow.setRebackDetail(new CoursePicPopupWindow.RebackDetail() {
						@Override
						public void rebacked() {
							//获取数据
							show();
						}
					});
				}
			}
		});
		layoutshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		//购物车
		layoutbuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order of checks: already studied, already carted, not logged in, and only then
				// add. Each of the first two only shows a message.
				if (BuyState == 1) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "该课程已学习");
				} else {
					if (IsBuy) {
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "已加入购物车");
					} else if (!IsBuy) {
						if (!IsBuy) {
							if (!Data.getInstance().isLogin) {
								if (Define.isPad) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											MyDialogUser dialog = new MyDialogUser(getContext(), R.style.MyDialog);
											dialog.show();
										}
									});
								} else {
									Activity context = (Activity) getContext();
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivityForResult(intent, 0);
								}
							} else {
								// The button turns to the added state and IsBuy is set before the
								// duplicate scan, so a duplicate found in the list keeps that
								// state and only shows the message.
								imgBuy.setImageResource(R.drawable.buysel);
								tvbuyCar.setText("已加入购物车");
								tvbuyCar.setTextColor(Color.parseColor("#A91C23"));
								IsBuy = true;
							
								if (Data.getInstance().ListCarBook.size() != 0) {
									for (int i = 0; i < Data.getInstance().ListCarBook.size(); i++) {
										Map<String, Object> map = (Map<String, Object>) Data.getInstance().ListCarBook.get(i);
										int Bookkey = new Integer(map.get("Bookkey").toString());
										if (bookkey == Bookkey) {
											DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "已加入购物车");
											return;
										}
									}
								}
								// Keys read back elsewhere: "Bookkey" is parsed through toString
								// by Car, onActivityResult and the buy handlers. SubBookList is
								// stored only for bundles (type 1).
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("Bookkey", bookkey);
								map.put("BookName", name);
								map.put("ImgSrc", img);
								map.put("author", author);
								map.put("price", price);
								map.put("androidPhoneUrl", AndroidPhoneUrl);
								map.put("HasAndroidPhone", HasAndroidPhone);
								map.put("type", type);
								if (type == 1) {
									map.put("SubBookList", SubBookList);
								}
								// The cart is the app-wide list from Data, so
								// BookHomeFrame.showCar is called right after to refresh the cart
								// display outside this view.
								Data.getInstance().ListCarBook.add(map);
								BookHomeFrame.showCar();
							}
						}
					}
				}
			}
		});
		//收藏
		layoutcollection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs on a new thread because collectBook is a blocking service call. It asks for
				// the opposite of isCollect: 0 sends 1 and 1 sends 0.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BookDataService.collectBook(bookkey, isCollect == 0 ? 1 : 0);
							int res = jsobj.getInt("Res");
							// Res 100 leads to the login prompt: a dialog on pads, LoginActivity
							// with request 0 on phones. isCollect is left unchanged.
							if (res == 100) {
								if (Define.isPad) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											mHandler.post(new Runnable() {
												public void run() {
													MyDialogUser dialog = new MyDialogUser(getContext(), R.style.MyDialog);
													dialog.show();
												}
											});
										}
									});
								} else {
									Activity context = (Activity) getContext();
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivityForResult(intent, 0);
								}
							}
							// Only Res 0 flips the local flag. setState is posted because it
							// touches views. The message follows the new value, so going from 0 to
							// 1 shows the collected message.
							if (res == 0) {
								isCollect = isCollect == 0 ? 1 : 0;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										setState();

									}
								});
								
								if(isCollect == 1){
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "收藏成功");
								}
								if (isCollect == 0) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "取消收藏");
								}
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}

				}).start();

			}
		});
		
		//更多详情
		AllContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expanding lifts the line limit; collapsing sets it back to four lines and hides
				// the preview area again.
				if (IsAllContent == false) {			//展开
					ivIntroduction.setMaxLines(Integer.MAX_VALUE);
					ImgJs.setImageResource(R.drawable.more_js);
					ContentMax.setText("收起");
				
					// PicArr is set when show() finishes; before that there is nothing to show. Up
					// to six preview slots exist. With fewer than four images, the second row is
					// hidden.
					if(PicArr != null && PicArr.trim().length() != 0){
						JieStu.setVisibility(View.VISIBLE);
						if(ImgListArr.length < 4){
							JieShao2.setVisibility(View.GONE); 
						}
						// Bounded by both lengths, so names beyond the six slots are ignored.
						// Eight names load six images; two names load two and leave the other
						// slots as they were.
						for(int i = 0; i < ImgListArr.length && i < JieTuList.size(); i++){
							String str = ImgListArr[i];
							ImageView img = (ImageView) JieTuList.get(i);
							ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + str,
									img, Define.getDisplayImageOptions());
						}
						
					}
					
					IsAllContent = true;
				} else if (IsAllContent == true) {	//收起
					ivIntroduction.setMaxLines(4);
					ImgJs.setImageResource(R.drawable.more_jsx);
					ContentMax.setText("展开");
					
					// Collapsing hides the preview area whatever was loaded into it.
					JieStu.setVisibility(View.GONE); 
					
					IsAllContent = false;
				}
			}
		});

		// 返回键
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Way 1 means the page was opened from MoreFrame. The callback runs before that
				// frame closes.
				if(Way == 1){
					if (mReback != null) mReback.reback();
					MoreFrame.closeWin();
				}else{
					BookHomeFrame.closeWin();
				}
				
			}
		});

		// 评论的点击事件
		tvComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment list opens with request 0. A result code 1 from it refreshes collect
				// and cart state in onActivityResult.
				Activity context = (Activity) getContext();
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("bookKey", bookkey);
				context.startActivityForResult(intent, 0);

			}
		});

		PadBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login with source "bookdetail" and request 119.
				// When that returns 1 or 2, onActivityResult sets BuyWay and calls show, which
				// restarts the purchase.
				if (!Data.getInstance().isLogin) {
					Activity context = (Activity) getContext();
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("source", "bookdetail");
					context.startActivityForResult(intent, 119);
				} else {
					if (BuyState == 1) {// 已学习
					} else {
						List list = Data.getInstance().ListCarBook;
						// This book's entry is taken out of the shared cart before buying, so a
						// purchased course does not stay in the cart.
						for ( int i = 0; i < list.size(); i++) {
							 Map<String, Object> map = (Map<String, Object>) list .get(i); 
							 int key= new Integer(map.get("Bookkey").toString()); 
							 if (key == bookkey){ list.remove(i); 

							 }
						}
						// buy does its network work on its own thread, so this handler returns at
						// once.
						buy();
					}
				}
			}
		});

		// The phone buy button, with the same flow as PadBuy: log in first, skip when already
		// studied, otherwise take the book out of the cart and call buy.
		tvBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Data.getInstance().isLogin) {
					Activity context = (Activity) getContext();
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("source", "bookdetail");
					context.startActivityForResult(intent, 119);
				} else {
					if (BuyState == 1) {// 已学习
					} else {

						List list = Data.getInstance().ListCarBook;
						for ( int i = 0; i < list.size(); i++) {
							 Map<String, Object> map = (Map<String, Object>) list .get(i); 
							 int key= new Integer(map.get("Bookkey").toString()); 
							 if (key == bookkey){ list.remove(i); 
							 }
						}

						buy();
					}
				}

			}
		});

	}

	/**
	 * Attached to the review popup's items. It dismisses the popup, and the switch has only a
	 * default case, so no item triggers anything more.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {  

			default:
				break;
			}
		}
	};

	/**
	 * Asks for the bill price, then branches on it. PayEnable 0 leads to payShow and down.
	 * PayEnable 1 with PayPrice 0 records a zero-price bill (last argument 4) and completes it.
	 * PayPrice above 0 opens WeChatBuy when MemberType is 0; otherwise it records a bill with last
	 * argument 3 and completes it.
	 */
	private void buy() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getBillPrice(bookkey + "");
					int res = jsobj.getInt("Res");
					// PayEnable and PayPrice are read before Res is tested, so a reply without
					// them ends in the parse-fault message whatever Res holds.
					int PayEnable = jsobj.getInt("PayEnable");
					int PayPrice = jsobj.getInt("PayPrice");
					if (res == 0) {
						int MemberType = jsobj.getInt("MemberType");
						if (PayEnable == 0) {
							payShow();
						}
						if (PayEnable == 1) {// 支付入口
							if (PayPrice == 0) {

								try {
									// paycomplete runs on this same worker thread, so its blocking
									// call and the thread that down starts both begin here.
									JSONObject jsobj1 = BookDataService.iospay(PayPrice, bookkey + "", "", "", "0", 4);
									int res1 = jsobj1.getInt("Res");
									if (res1 == 0) {
										String BillNo = jsobj1.getString("BillNo");
										paycomplete(BillNo);
									}
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
									e.printStackTrace();
								} finally {
									progressDlgEx.closeHandleThread();
								}
							}
							if (PayPrice > 0) {
								if (MemberType == 0) {
									Activity context = (Activity) getContext();
									Intent intent = new Intent(context, WeChatBuy.class);
									intent.putExtra("type", 1);
									intent.putExtra("PayPrice", PayPrice);
									intent.putExtra("Name", name);
									intent.putExtra("bookKey", bookkey);
									// The payment activity answers through onActivityResult.
									// Result code 9000 there calls down and refreshes the cart.
									context.startActivityForResult(intent, 119);
								} else {
									try {
										JSONObject jsobj1 = BookDataService.iospay(PayPrice, bookkey + "", "", "", "0", 3);
										int res1 = jsobj1.getInt("Res");
										if (res1 == 0) {
											String BillNo = jsobj1.getString("BillNo");
											paycomplete(BillNo);
										}
									} catch (NetConnectionException e) {
										DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
										e.printStackTrace();
									} catch (JSONException e) {
										DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
										e.printStackTrace();
									} finally {
										progressDlgEx.closeHandleThread();
									}
								}
							}
						}
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();

	}

	/**
	 * Makes a blocking service call, so callers run it off the UI thread, as buy does. Only Res 0
	 * goes on to down; other codes end silently after the spinner closes.
	 */
	public void paycomplete(String billno) {
		try {
			JSONObject jsobj = BookDataService.paycomplete(billno);
			int res = jsobj.getInt("Res");

			if (res == 0) {
				down();
			}

		} catch (NetConnectionException e) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
			e.printStackTrace();
		} catch (JSONException e) {
			DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
			e.printStackTrace();
		} finally {
			progressDlgEx.closeHandleThread();
		}

	}

	/**
	 * Fetches the same detail as show but keeps only IsCollect. The two views are bound here,
	 * before the thread starts, so the posted setState can reach them.
	 */
	private void setMenuState() {

		imgcollection = (ImageView) findViewById(R.id.imgcollection);
		tvcollection = (TextView) findViewById(R.id.tvcollection);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getBookDetail(bookkey);
					int res = jsobj.getInt("Res");

					if (res == 0) {

						JSONObject bookDetail = jsobj.getJSONObject("BookDetail");
						Map<String, Object> map = JsonUtils.parseJson(bookDetail);

						// The value is parsed through toString, so the JSON number and the string
						// form both give the same int.
						int IsCollect = new Integer(map.get("IsCollect").toString());
						isCollect = IsCollect;
						mHandler.post(new Runnable() {

							@Override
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
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * Sets the cart icon from the shared cart list. With an empty cart nothing changes; the icon
	 * shows "in the cart" when any entry is this book. IsBuy is not updated here.
	 */
	public void Car(int bookkey) {
		List list = Data.getInstance().ListCarBook;
		// Each entry that does not match resets the plain icon, and only a match stops the loop.
		// For [other, this] the icon ends selected; for [this, other] the loop breaks at the first
		// entry.
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = (Map<String, Object>) list.get(i);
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
	 * Touches views, so callers post it to mHandler. Values other than 0 and 1 leave the views
	 * unchanged.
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
	 * Result code 9000 is tested first, so it wins for any request code, including 119. Next comes
	 * request 119 with result 1 or 2, then result 1 from any other request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After a payment result the course is recorded by down, and IsBuy is recomputed from the
		// cart the same way Car does, except that IsBuy is also set.
		if (resultCode == 9000) {
			down();
			BookHomeFrame.showCar();
			List list = Data.getInstance().ListCarBook;
			if (list.size() == 0) {
				imgBuy.setImageResource(R.drawable.buy);
				tvbuyCar.setText("购物车");
				tvbuyCar.setTextColor(Color.parseColor("#000000"));
				IsBuy = false;
			} else {
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) list.get(i);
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

		} else if (requestCode == 119) {
			if (resultCode == 1 || resultCode == 2) {
				setMenuState();
				// Tells the next run of show to continue into buy once BuyState is known, so a
				// purchase started while logged out resumes after login.
				BuyWay = 1; 
				show();
			}
		} else if (resultCode == 1) {
			// Reloads the collect state and recomputes the cart button and IsBuy; an empty cart
			// gives the plain button at once.
			setMenuState();
			List list = Data.getInstance().ListCarBook;
			if (list.size() == 0) {
				imgBuy.setImageResource(R.drawable.buy);
				tvbuyCar.setText("购物车");
				tvbuyCar.setTextColor(Color.parseColor("#000000"));
				IsBuy = false;
			} else {
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) list.get(i);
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

	private int BuyWay = 0; // 0 默认 1 登录跳过来的

	/**
	 * A worker thread fetches the detail and caches the cover as temp.jpg. A posted runnable then
	 * sets the data fields and fills both layouts. Calling it again replaces the comment rows
	 * instead of adding to them.
	 */
	public void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.getBookDetail(bookkey);
					int res = jsobj.getInt("Res");

					if (res == 0) {

						JSONObject bookDetail = jsobj.getJSONObject("BookDetail");
						Map<String, Object> map = JsonUtils.parseJson(bookDetail);

						JSONArray jCommentArray = bookDetail.getJSONArray("CommentArray");
						List CommentArray = JsonUtils.parseJsonArray(jCommentArray);

						// Set on the worker thread for the cover download that follows, and set
						// again on the UI thread below.
						img = map.get("Img").toString();

						// The cover is saved as temp.jpg under getPathBase for showShare's image
						// path. When the load returns null, the file from an earlier save stays in
						// place.
						Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR + "img/bk/" + img);
						if (drawable != null) {
							Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);

							ImageUtils.saveJPEGImage(Define.getPathBase() + "temp.jpg", bm, bm.getWidth(), bm.getHeight(), 100);
						}

						// 显示图片，文字数据
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								
								type = new Integer(map.get("Type").toString());
								if (type == 1) {
									SubBookList = (List) map.get("SubBookList");
									ivNameSum.setVisibility(View.VISIBLE);
									ivNameSum.setText("(共" + SubBookList.size() + "本)");
								}

								img = map.get("Img").toString();

								PicArr = map.get("PicArr").toString();
								// split keeps the order of the names, so "p1.jpg,p2.jpg,p3.jpg"
								// gives three entries, and fewer than four hides the second
								// preview row when expanded.
								ImgListArr = PicArr.split(",");

								name = map.get("Name").toString();

								author = map.get("Author").toString();


								HasAndroidPhone = new Integer(map.get("HasAndroidPhone").toString());
								int AndroidFileSize;
								// Pads read the pad URL and size keys; phones read the phone keys.
								// Both fill the same fields.
								if (Define.isPad) {
									AndroidPhoneUrl = map.get("AndroidPadUrl").toString();
									AndroidFileSize = new Integer(map.get("AndroidPadFileSize").toString());
								} else {
									AndroidPhoneUrl = map.get("AndroidPhoneUrl").toString();
									AndroidFileSize = new Integer(map.get("AndroidFileSize").toString());
								}

								int Grade = new Integer(map.get("Grade").toString());

								// A logged-out user counts as not bought whatever the server
								// sends, and a missing IsBuy key also counts as 0.
								if (!Data.getInstance().isLogin) {
									BuyState = 0;
								} else {
									if (map.get("IsBuy") == null) {
										BuyState = 0;
									} else {
										int IsBuy = new Integer(map.get("IsBuy").toString());
										BuyState = IsBuy;
									}
								}
								
								// BuyWay is reset before anything else, so one login triggers at
								// most one purchase attempt. The extra post runs buy after this
								// update has finished.
								if(BuyWay == 1){
									BuyWay = 0;
									if(BuyState == 0){
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												List list = Data.getInstance().ListCarBook;
												for ( int i = 0; i < list.size(); i++) {
													 Map<String, Object> map = (Map<String, Object>) list .get(i); 
													 int key= new Integer(map.get("Bookkey").toString()); 
													 if (key == bookkey){ list.remove(i); 
													 }
												}
												 buy();
											}
										});
									}
								}
								

								String introduction = map.get("Introduction").toString();
								String discount = map.get("Discount").toString();
								if (BuyState == 1) {// 已学习
									if (Define.isPad) {
										tvBuyPad.setText("已学习");
									} else {
										tvBuy.setText("已学习");
									}
								}

								// Discount is scaled by ten and truncated: "0.8" gives 8, while
								// "1" gives 10, which hides both discount rows and relabels the
								// price.
								int d = (int) (new Double(discount) * 10);
								price = map.get("Price").toString();

								// 更新手机版UI
								try {
									ImageLoader.getInstance().displayImage(
											(Define.BASEIMGADDR + "img/bk/" + img),
											ivHotread, Define.getDisplayImageOptions());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								ivName.setText(name);
								ivAuthor.setText(author);
								DecimalFormat df = new DecimalFormat("0.0");
								// Size in megabytes with one decimal: 5,452,595 bytes gives "5.2M".
								String strfilesize = df.format((double)AndroidFileSize / 1024 / 1024);
								ivsize.setText(strfilesize + "M");

								// Both branches start myAsyncTask, whose onPostExecute hides the
								// preview area once the UI thread gets to it.
								if (introduction.equals("")) {
									ivIntroduction.setText("   暂无详情！");
									new myAsyncTask().execute();
								} else {
									ivIntroduction.setText("  " + introduction);
									new myAsyncTask().execute();
								}

								ivDiscount.setText( d + "");
								if (d == 10) {
									LayoutDiscount.setVisibility(View.GONE);
									LayoutDiscountPad.setVisibility(View.GONE);
									tvPriceLabel.setText("价格");
									tvPriceLabelPad.setText("价格");
								}

								// The price is compared as text, so only the exact string "0"
								// shows the free label; "0.0" is shown as a price.
								if (price.equals("0")) {
									ivPrice.setVisibility(View.GONE);
									PhoneRmb.setVisibility(View.GONE);
									JB.setVisibility(View.GONE);
									RMB.setVisibility(View.GONE);
									PhoneFree.setVisibility(View.VISIBLE);
								} else {
									ivPrice.setText(price);
									PhoneRmb.setText(price);
								}

								// 更新Pad版UI
								if (Define.isPad) {
									try {
										ImageLoader.getInstance().displayImage(
												(Define.BASEIMGADDR + "img/bk/" + img),
												ivHotreadPad, Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									ivNamePad.setText(name);
									ivAuthorPad.setText(author);
									ivsizePad.setText(strfilesize + "M");
									ivDiscountPad.setText(d + "");

									if (price.equals("0")) {
										ivPricePad.setVisibility(View.GONE);
										tvpriceRmb.setVisibility(View.GONE);
										PadJB.setVisibility(View.GONE);
										PadRMB.setVisibility(View.GONE);
										PadFree.setVisibility(View.VISIBLE);
									} else {
										ivPricePad.setText(price);
										tvpriceRmb.setText(price);
									}
								}

								// The placeholder text shows only when the comment array is empty;
								// otherwise the label is blanked.
								tvTrueOrFalse.setText(CommentArray.size() == 0 ? "暂无评论！" : "");

								// 评分
								if (Grade > 5) {
									Grade = 5;
								}

								ImageView view;
								if (Define.isPad) {
									for(int i = 0; i < 5; i++){
										view = (ImageView) GradePadList.get(i);
										view.setImageResource(i < Grade ? R.drawable.startsel : R.drawable.star);
									}
								} else {
									for(int i = 0; i < 5; i++){
										view = (ImageView) GradeList.get(i);
										view.setImageResource(i < Grade ? R.drawable.startsel : R.drawable.star);
									}
								}

								// Clears the rows from an earlier show so that a reload does not
								// duplicate them.
								layoutComment.removeAllViews();
								for (int i = 0; i < CommentArray.size(); i++) {
									final Map<String, Object> map1 = (Map<String, Object>) CommentArray.get(i);

									String content = map1.get("Content").toString();
									final int CommentKey = new Integer(map1.get("CommentKey").toString());
									String memberName = map1.get("MemberName").toString();
									String userIconAddr = map1.get("UserIconAddr").toString();
									String createDate = map1.get("CreateDate").toString();

									final LinearLayout layout = (LinearLayout) factory.inflate(R.layout.comment_listitem, null);
									layoutComment.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

									FrameLayout layout1 = (FrameLayout) layout.findViewById(R.id.UserMessage);

									TextView tvMember = (TextView) layout.findViewById(R.id.tvMember);
									TextView tvContent = (TextView) layout.findViewById(R.id.tvContent);
									TextView tvCreateDate = (TextView) layout.findViewById(R.id.tvCreateDate);
									RoundAngleImageView imgUserIconAddr = (RoundAngleImageView) layout.findViewById(R.id.imgUserIconAddr);

									// The avatar is set to 21 dp square; on a density of 2 that is
									// 42 by 42 px.
									int w = DensityUtil.dip2px(getContext(), 21);
									int h = DensityUtil.dip2px(getContext(), 21);
									imgUserIconAddr.setParam(w, h);
									imgUserIconAddr.setArc(true, true, true, true);
									
									tvMember.setText(memberName);
									tvContent.setText(content);
									tvCreateDate.setText(createDate);

									ImageLoader.getInstance().displayImage(
											Define.BASEIMGADDR + "img/member/" + userIconAddr,
											imgUserIconAddr, Define.getDisplayImageOptions());

									// Tapping a comment row opens SpxqActivity for this book and
									// that CommentKey, with request 0.
									layout.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Activity context = (Activity) getContext();
											Intent intent = new Intent(context, SpxqActivity.class);
											intent.putExtra("bookKey", bookkey);
											intent.putExtra("CommentKey", CommentKey);
											context.startActivityForResult(intent, 0);

										}
									});

									imgUserIconAddr.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											// Tapping the avatar of the signed-in member's own
											// comment does nothing; other avatars open that
											// member's OUserActivity page.
											int MemberKey = new Integer(map1.get("MemberKey").toString());
											if (MemberKey != Data.getInstance().MemberKey) {

												Activity context = (Activity) getContext();
												Intent intent = new Intent(context, OUserActivity.class);
												int Mid = MemberKey;
												intent.putExtra("Mid", Mid);
												context.startActivityForResult(intent, 0);
											}
										}
									});
								}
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
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();

	}

	/**
	 * doInBackground does nothing, so the task's only effect is onPostExecute hiding the preview
	 * area on the UI thread after the current work there.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			JieStu.setVisibility(View.GONE); 
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Shares the course page link with name as the text and the temp.jpg cover written by show.
	 * Douban, Renren and KaiXin are hidden from the share list.
	 */
	private void showShare() {  
		String appurl="http://www.course.example/index.php/Web/Details/details1?BookKey="+bookkey;
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); //关闭sso授权
		oks.setNotification(R.drawable.icon, "示例教育");
		oks.setTitle("示例教育");  
		oks.setTitleUrl(appurl);
		oks.setText(name);  
		oks.setImagePath(Define.getPathBase() + "temp.jpg");
		oks.setUrl(appurl);
		oks.setSite(""); 
		oks.addHiddenPlatform(Douban.NAME);
		oks.addHiddenPlatform(Renren.NAME);
		oks.addHiddenPlatform(KaiXin.NAME);
		oks.show(getContext());
	}
	
	/**
	 * A variant that puts name in the title, a single space as the text and a remote icon as the
	 * image, and hides no platforms.
	 */
	private void showShare1() {  
		String appurl="http://www.course.example/index.php/Web/Details/details1?BookKey="+bookkey;
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); //关闭sso授权
		oks.setNotification(R.drawable.icon, "示例在线教育");		
		oks.setTitle(name);  
		oks.setTitleUrl(appurl);
		oks.setText(" ");  
		oks.setImageUrl(Define.BASEIMGADDR + "img/bk/" + "icon.png");
		oks.setUrl(appurl);
		oks.setSite(""); 
		oks.setSiteUrl(appurl);
		oks.show(getContext());
	}

	/**
	 * The cover is loaded on a worker thread; a null cover stops here with a message. Otherwise
	 * the posted dialog either refuses a single course that has no Android version or asks for
	 * confirmation and then calls down.
	 */
	public void payShow() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				progressDlgEx.simpleModeShowHandleThread();
				Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR + "img/bk/" + img);
				progressDlgEx.closeHandleThread();

				if (drawable == null) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "暂无封面，不支持下载");
				} else {

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							if (type == 0 && HasAndroidPhone == 0) {
								CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
								builder.setMessage("不存在Android版本");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								builder.create(1).show();
							} else {
								CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
								builder.setMessage("确定学习课程吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										down();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								builder.create(2).show();
							}
						}
					});

				}

			}
		}).start();
	}

	/**
	 * Both paths are made canonical. base + "x" is used so that its parent is the canonical base
	 * directory. With a base of /sd/app/, "c.jpg" resolves to /sd/app/c.jpg and passes, while
	 * "../c.jpg" resolves to /sd/c.jpg and fails. An IOException gives false.
	 */
	private static boolean isUnderPathBase(String fileName) {
		try {
			String base = Define.getPathBase();
			File baseDir = new File(base + "x").getCanonicalFile().getParentFile();
			File target = new File(base + fileName).getCanonicalFile();
			return baseDir != null && target.getPath().startsWith(baseDir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registers the purchase with buyBook and, on Res 0, writes shelf rows to BookDb. A bundle
	 * gets one folder row and a row for each new sub-book; a single course gets one row. Rows that
	 * getBookCode already finds are skipped with a message.
	 */
	public void down() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BookDataService.buyBook(bookkey);

					int res = jsobj.getInt("Res");

					if (res == 0) {
						// Each empty branch leaves an existing directory alone. FileUtils.isExist
						// is called only for a path that isDirExist reports missing, parent before
						// child, down to .tmp/.tt.
						if(FileUtils.isDirExist(Environment.getExternalStorageDirectory().getPath() + "/Android")){
							;
						}else{
							FileUtils.isExist(Environment
									.getExternalStorageDirectory().getPath()
									+ "/Android");
						}
						if(FileUtils.isDirExist(Environment
								.getExternalStorageDirectory().getPath() + "/Android/data/")){
							;
						}else{
							FileUtils.isExist(Environment
									.getExternalStorageDirectory().getPath()
									+ "/Android/data/");
						}
						if(FileUtils.isDirExist(Environment.getExternalStorageDirectory() .getPath() + "/Android/data/.tmp/")){
							;
						}else{
							FileUtils.isExist(Environment.getExternalStorageDirectory() .getPath() + "/Android/data/.tmp/");
						}
						if(FileUtils.isDirExist(Environment.getExternalStorageDirectory() .getPath() + "/Android/data/.tmp/.tt")){
							;
						}else{
							FileUtils .isExist(Environment.getExternalStorageDirectory() .getPath() + "/Android/data/.tmp/.tt/");
						}
						BookDb db = new BookDb(getContext());
						int MemberKeys = Data.getInstance().MemberKey;

						if (type == 1) {
							db.addBookFolder(MemberKeys, name, bookkey);

							// Read right after addBookFolder, so the sub-book rows below point at
							// the folder just inserted.
							int AppFolderkey = db.getLastBookFolderKey();
							for (int i = 0; i < SubBookList.size(); i++) {
								Map<String, Object> map = (Map<String, Object>) SubBookList.get(i);
								String SubName = map.get("Name").toString();
								String SubImg = map.get("Img").toString();
								String Subauthor = map.get("Author").toString();
								int hasAndroidPhone = new Integer(map.get("HasAndroidPhone").toString());
								if (Define.isPad) {
									androidPhoneUrl = map.get("AndroidPadUrl").toString();
								} else {
									androidPhoneUrl = map.get("AndroidPhoneUrl").toString();
								}
								
								int Bookkey = new Integer(map.get("BookKey").toString());
								Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR + "img/bk/" + SubImg);
								// A sub-book cover is saved only when its name resolves under the
								// path base, and the row stores that same path.
								if (drawable != null && isUnderPathBase(SubImg)) {
									Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
									ImageUtils.saveJPEGImage(Define.getPathBase() + SubImg, bm, bm.getWidth(), bm.getHeight(), 100);
								}

								// The row records 1 when external storage is mounted at the time
								// of the write, and 0 otherwise.
								int isSd;
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									isSd = 1;
								} else {
									isSd = 0;
								}
								// A sub-book already on the shelf is not added again.
								List list = db.getBookCode(Bookkey);
								// A sub-book already on the shelf only shows the message and is
								// not inserted again. The loop goes on to the rest.
								if (list.size() > 0) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "该课程已学习");
								} else {
									
									db.addBook(AppFolderkey, MemberKeys, SubName, Bookkey,
											0, "", Define.getPathBase() + SubImg,
											Subauthor, isSd, androidPhoneUrl,
											hasAndroidPhone);
									Data.iSBuy = true;
									// The spinner closes after each inserted sub-book; the finally
									// block closes it again when the thread ends.
									progressDlgEx.closeHandleThread();
								}
							}
							// The hint and the reload run once the loop ends, even when every
							// sub-book was already on the shelf.
							DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请到我的课程下载观看");
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									show();
								}
							});
						} else {
							// Single course: the cover is cached under the path base, when the
							// name resolves there, before the row that points to it is written.
							Drawable drawable = DrawableLoadUtils.loadDrawable(Define.BASEIMGADDR + "img/bk/" + img);
							if(drawable != null && isUnderPathBase(img)){
								Bitmap bm = ImageUtils.convertBitmapToDrawable(drawable);
								ImageUtils.saveJPEGImage(Define.getPathBase() + img, bm, bm.getWidth(), bm.getHeight(), 100);
							}

							int isSd;
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								isSd = 1;
							} else {
								isSd = 0;
							}

							// When the course is already on the shelf, only the message shows,
							// with no insert and no reload.
							List list = db.getBookCode(bookkey);
							if (list.size() > 0) {
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "该课程已学习");
							} else {
								db.addBook(0, MemberKeys, name, bookkey, 0, "",
										Define.getPathBase() + img, author, isSd,
										AndroidPhoneUrl, HasAndroidPhone);
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请到我的课程下载观看");
								Data.iSBuy = true;
								progressDlgEx.closeHandleThread();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										show();
									}

								});
							}
						}
					}

				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Runs on every path, including a Res other than 0, which ends with no
					// message.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

}
