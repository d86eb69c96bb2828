/*
 * Shows three book ranking strips, each filled from one BookDataService list code (301, 302, 303).
 * The constructor inflates a pad or phone layout and collects the slot views into parallel lists.
 * Index i of an image, title and author list always refers to the same slot. loadData then starts
 * one background thread per strip, and each thread posts its rendering back through mHandler. Each
 * image slot carries the book key in its tag, and tapping the image opens a BookDetailView for
 * that key.
 */
package com.valnenix.ebook.bookhome;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.BookHomeFrame;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankView extends WindowsBase {

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs this view. Worker threads post every view update through it, and the progress
	 * dialog and popup helpers receive it for the same reason.
	 */
	private Handler mHandler = new Handler();
	/**
	 * loadData starts its three fetches only while this flag is false.
	 */
	public boolean isLoad = false;
	/**
	 * One dialog instance is shared by all three fetch threads. Each thread shows it before its
	 * request and closes it in its own finally block.
	 */
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(),
			mHandler);

	/**
	 * Per-strip containers that are hidden when a strip gets too few results to reach its later
	 * slots (see the size checks in loadData).
	 */
	LinearLayout Layout2;
	LinearLayout Layout4;
	LinearLayout Layout6;

	/**
	 * Title slots for the first strip; the suffixes 1 and 2 mark the second and third strips. The
	 * author and image lists follow the same suffix scheme and the same slot order.
	 */
	List listIvTitle;
	List listIvTitle1;
	List listIvTitle2;

	List listIvAuthor;
	List listIvAuthor1;
	List listIvAuthor2;

	List listIvHotread;
	List listIvHotread1;
	List listIvHotread2;

	/**
	 * Created and filled only on pad, so it stays null on phone.
	 */
	List listImgLayout;

	public RankView(Context context) {
		super(context);

		LayoutInflater factory = LayoutInflater.from(context);

		// The two conditions are exact opposites, so exactly one layout is added. Every
		// findViewById call below then searches whichever layout was chosen.
		if (Define.isPad) {
			LinearLayout layout = (LinearLayout) factory.inflate(
					R.layout.rankview_pad, null);

			addView(layout,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}

		if (!Define.isPad) {
			LinearLayout layout = (LinearLayout) factory.inflate(
					R.layout.rankview, null);

			addView(layout,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}

		// These three views open the full list for each strip, using the same code pairs that
		// loadData fetches.
		LinearLayout AllRecommend = (LinearLayout) findViewById(R.id.AllRecommend);
		LinearLayout AllFree = (LinearLayout) findViewById(R.id.AllFree);
		LinearLayout AllNew = (LinearLayout) findViewById(R.id.AllNew);

		AllRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arguments 3 and 301 match the last two arguments that loadData passes to
				// getBookList for the first strip. BookHomeFrame.addWin receives the new window.
				AllColumnDetailView view = new AllColumnDetailView(
						getContext(), 3, 301, "畅销榜");
				BookHomeFrame.addWin(view);
			}
		});
		
		AllNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern with code 302, the list loadData shows in the second strip.
				AllColumnDetailView view = new AllColumnDetailView(
						getContext(), 3, 302, "新书榜");
				BookHomeFrame.addWin(view);
			}
		});
		
		AllFree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern with code 303, the list loadData shows in the third strip.
				AllColumnDetailView view = new AllColumnDetailView(
						getContext(), 3, 303, "免费榜");
				BookHomeFrame.addWin(view);
			}
		});

		if (Define.isPad) {
			listImgLayout = new ArrayList();
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen0));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen1));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen2));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen3));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen4));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen5));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen6));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen7));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen8));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen9));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen10));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen11));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen12));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen13));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen14));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen15));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen16));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen17));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen18));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen19));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen20));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen21));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen22));
			listImgLayout.add((LinearLayout) findViewById(R.id.ImgScreen23));
		}
		// Each of the 24 containers gets the same height, derived from the screen width. width / 4
		// is integer division and truncates before the multiply. For example, widths 1280 and 1283
		// both give 320, times Define.PrcWH.
		if (Define.isPad) {
			for (int i = 0; i < listImgLayout.size(); i++) {
				DisplayMetrics dm2 = getResources().getDisplayMetrics();
				int width = dm2.widthPixels;

				View view = (View) listImgLayout.get(i);
				view.getLayoutParams().height = (int) (width / 4 * Define.PrcWH);
			}
		}
		Layout2 = (LinearLayout) findViewById(R.id.Layout2);
		Layout4 = (LinearLayout) findViewById(R.id.Layout4);
		Layout6 = (LinearLayout) findViewById(R.id.Layout6);

		// Eighteen image views exist in both layouts: six per strip. Pad adds two extra views per
		// strip below.
		ImageView ivHotread0 = (ImageView) findViewById(R.id.ivHotread0);
		ImageView ivHotread1 = (ImageView) findViewById(R.id.ivHotread1);
		ImageView ivHotread2 = (ImageView) findViewById(R.id.ivHotread2);
		ImageView ivHotread3 = (ImageView) findViewById(R.id.ivHotread3);
		ImageView ivHotread4 = (ImageView) findViewById(R.id.ivHotread4);
		ImageView ivHotread5 = (ImageView) findViewById(R.id.ivHotread5);
		ImageView ivHotread6 = (ImageView) findViewById(R.id.ivHotread6);
		ImageView ivHotread7 = (ImageView) findViewById(R.id.ivHotread7);
		ImageView ivHotread8 = (ImageView) findViewById(R.id.ivHotread8);
		ImageView ivHotread9 = (ImageView) findViewById(R.id.ivHotread9);
		ImageView ivHotread10 = (ImageView) findViewById(R.id.ivHotread10);
		ImageView ivHotread11 = (ImageView) findViewById(R.id.ivHotread11);
		ImageView ivHotread12 = (ImageView) findViewById(R.id.ivHotread12);
		ImageView ivHotread13 = (ImageView) findViewById(R.id.ivHotread13);
		ImageView ivHotread14 = (ImageView) findViewById(R.id.ivHotread14);
		ImageView ivHotread15 = (ImageView) findViewById(R.id.ivHotread15);
		ImageView ivHotread16 = (ImageView) findViewById(R.id.ivHotread16);
		ImageView ivHotread17 = (ImageView) findViewById(R.id.ivHotread17);

		// On phone this list ends with six entries, ivHotread0 to ivHotread5. On pad it holds
		// eight: ivHotreadmore sits at index 3, ivHotread3 to 5 shift to indices 4 to 6, and
		// ivHotreadmore1 is at index 7.
		listIvHotread = new ArrayList();
		listIvHotread.add(ivHotread0);
		listIvHotread.add(ivHotread1);
		listIvHotread.add(ivHotread2);
		// The insertion position matters: the title and author lists insert their extra views at
		// the same indices, so position i names one slot across all three lists.
		if (Define.isPad) {
			listIvHotread.add((ImageView) findViewById(R.id.ivHotreadmore));
		}
		listIvHotread.add(ivHotread3);
		listIvHotread.add(ivHotread4);
		listIvHotread.add(ivHotread5);
		if (Define.isPad) {
			listIvHotread.add((ImageView) findViewById(R.id.ivHotreadmore1));
		}

		// Second strip, built the same way from ivHotread6 to ivHotread11 plus the pad extras at
		// indices 3 and 7.
		listIvHotread1 = new ArrayList();
		listIvHotread1.add(ivHotread6);
		listIvHotread1.add(ivHotread7);
		listIvHotread1.add(ivHotread8);
		if (Define.isPad) {
			listIvHotread1.add((ImageView) findViewById(R.id.ivHotreadmore2));
		}
		listIvHotread1.add(ivHotread9);
		listIvHotread1.add(ivHotread10);
		listIvHotread1.add(ivHotread11);
		if (Define.isPad) {
			listIvHotread1.add((ImageView) findViewById(R.id.ivHotreadmore3));
		}

		// Third strip, built the same way from ivHotread12 to ivHotread17.
		listIvHotread2 = new ArrayList();
		listIvHotread2.add(ivHotread12);
		listIvHotread2.add(ivHotread13);
		listIvHotread2.add(ivHotread14);
		if (Define.isPad) {
			listIvHotread2.add((ImageView) findViewById(R.id.ivHotreadmore4));
		}
		listIvHotread2.add(ivHotread15);
		listIvHotread2.add(ivHotread16);
		listIvHotread2.add(ivHotread17);
		if (Define.isPad) {
			listIvHotread2.add((ImageView) findViewById(R.id.ivHotreadmore5));
		}

		TextView ivTitle0 = (TextView) findViewById(R.id.ivTitle0);
		TextView ivTitle1 = (TextView) findViewById(R.id.ivTitle1);
		TextView ivTitle2 = (TextView) findViewById(R.id.ivTitle2);
		TextView ivTitle3 = (TextView) findViewById(R.id.ivTitle3);
		TextView ivTitle4 = (TextView) findViewById(R.id.ivTitle4);
		TextView ivTitle5 = (TextView) findViewById(R.id.ivTitle5);
		TextView ivTitle6 = (TextView) findViewById(R.id.ivTitle6);
		TextView ivTitle7 = (TextView) findViewById(R.id.ivTitle7);
		TextView ivTitle8 = (TextView) findViewById(R.id.ivTitle8);
		TextView ivTitle9 = (TextView) findViewById(R.id.ivTitle9);
		TextView ivTitle10 = (TextView) findViewById(R.id.ivTitle10);
		TextView ivTitle11 = (TextView) findViewById(R.id.ivTitle11);
		TextView ivTitle12 = (TextView) findViewById(R.id.ivTitle12);
		TextView ivTitle13 = (TextView) findViewById(R.id.ivTitle13);
		TextView ivTitle14 = (TextView) findViewById(R.id.ivTitle14);
		TextView ivTitle15 = (TextView) findViewById(R.id.ivTitle15);
		TextView ivTitle16 = (TextView) findViewById(R.id.ivTitle16);
		TextView ivTitle17 = (TextView) findViewById(R.id.ivTitle17);

		// Titles for the first strip, with the same index layout as listIvHotread.
		listIvTitle = new ArrayList();
		listIvTitle.add(ivTitle0);
		listIvTitle.add(ivTitle1);
		listIvTitle.add(ivTitle2);
		if (Define.isPad) {
			listIvTitle.add((TextView) findViewById(R.id.ivTitlemore));
		}
		listIvTitle.add(ivTitle3);
		listIvTitle.add(ivTitle4);
		listIvTitle.add(ivTitle5);
		if (Define.isPad) {
			listIvTitle.add((TextView) findViewById(R.id.ivTitlemore1));
		}

		// A listener is attached to every image slot, including the pad extras, before any data
		// has arrived.
		for (int i = 0; i < listIvHotread.size(); i++) {
			View view = (View) listIvHotread.get(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is set only when loadData fills the slot. Taps on slots that are
					// still empty, or that the result list never reached, therefore do nothing.
					if (v.getTag() != null) {
						// Unboxes the Integer that loadData stored with setTag(BookKey). The key
						// is passed to BookDetailView together with a fixed 0.
						int bookkey = (Integer) v.getTag();
						BookDetailView view = new BookDetailView(getContext(),
								bookkey, 0);
						BookHomeFrame.addWin(view);
					}
				}
			});
		}

		// Titles for the second strip, in the same order as listIvHotread1.
		listIvTitle1 = new ArrayList();
		listIvTitle1.add(ivTitle6);
		listIvTitle1.add(ivTitle7);
		listIvTitle1.add(ivTitle8);
		if (Define.isPad) {
			listIvTitle1.add((TextView) findViewById(R.id.ivTitlemore2));
		}

		listIvTitle1.add(ivTitle9);
		listIvTitle1.add(ivTitle10);
		listIvTitle1.add(ivTitle11);
		if (Define.isPad) {
			listIvTitle1.add((TextView) findViewById(R.id.ivTitlemore3));
		}

		// Same tap handling for the second strip's images.
		for (int i = 0; i < listIvHotread1.size(); i++) {
			View view = (View) listIvHotread1.get(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						int bookkey = (Integer) v.getTag();
						BookDetailView view = new BookDetailView(getContext(),
								bookkey, 0);
						BookHomeFrame.addWin(view);
					}
				}
			});
		}

		// Titles for the third strip, in the same order as listIvHotread2.
		listIvTitle2 = new ArrayList();
		listIvTitle2.add(ivTitle12);
		listIvTitle2.add(ivTitle13);
		listIvTitle2.add(ivTitle14);
		if (Define.isPad) {
			listIvTitle2.add((TextView) findViewById(R.id.ivTitlemore4));
		}
		listIvTitle2.add(ivTitle15);
		listIvTitle2.add(ivTitle16);
		listIvTitle2.add(ivTitle17);
		if (Define.isPad) {
			listIvTitle2.add((TextView) findViewById(R.id.ivTitlemore5));
		}

		// Same tap handling for the third strip's images.
		for (int i = 0; i < listIvHotread2.size(); i++) {
			View view = (View) listIvHotread2.get(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						int bookkey = (Integer) v.getTag();
						BookDetailView view = new BookDetailView(getContext(),
								bookkey, 0);
						BookHomeFrame.addWin(view);
					}
				}
			});
		}

		TextView ivAuthor0 = (TextView) findViewById(R.id.ivAuthor0);
		TextView ivAuthor1 = (TextView) findViewById(R.id.ivAuthor1);
		TextView ivAuthor2 = (TextView) findViewById(R.id.ivAuthor2);
		TextView ivAuthor3 = (TextView) findViewById(R.id.ivAuthor3);
		TextView ivAuthor4 = (TextView) findViewById(R.id.ivAuthor4);
		TextView ivAuthor5 = (TextView) findViewById(R.id.ivAuthor5);
		TextView ivAuthor6 = (TextView) findViewById(R.id.ivAuthor6);
		TextView ivAuthor7 = (TextView) findViewById(R.id.ivAuthor7);
		TextView ivAuthor8 = (TextView) findViewById(R.id.ivAuthor8);
		TextView ivAuthor9 = (TextView) findViewById(R.id.ivAuthor9);
		TextView ivAuthor10 = (TextView) findViewById(R.id.ivAuthor10);
		TextView ivAuthor11 = (TextView) findViewById(R.id.ivAuthor11);
		TextView ivAuthor12 = (TextView) findViewById(R.id.ivAuthor12);
		TextView ivAuthor13 = (TextView) findViewById(R.id.ivAuthor13);
		TextView ivAuthor14 = (TextView) findViewById(R.id.ivAuthor14);
		TextView ivAuthor15 = (TextView) findViewById(R.id.ivAuthor15);
		TextView ivAuthor16 = (TextView) findViewById(R.id.ivAuthor16);
		TextView ivAuthor17 = (TextView) findViewById(R.id.ivAuthor17);

		// Author slots follow the same index layout as the title and image lists, so loadData can
		// write entry i of the result into all three.
		listIvAuthor = new ArrayList();
		listIvAuthor.add(ivAuthor0);
		listIvAuthor.add(ivAuthor1);
		listIvAuthor.add(ivAuthor2);
		if (Define.isPad) {
			listIvAuthor.add((TextView) findViewById(R.id.ivAuthormore));
		}
		listIvAuthor.add(ivAuthor3);
		listIvAuthor.add(ivAuthor4);
		listIvAuthor.add(ivAuthor5);

		if (Define.isPad) {
			listIvAuthor.add((TextView) findViewById(R.id.ivAuthormore1));
		}
		listIvAuthor1 = new ArrayList();
		listIvAuthor1.add(ivAuthor6);
		listIvAuthor1.add(ivAuthor7);
		listIvAuthor1.add(ivAuthor8);
		if (Define.isPad) {
			listIvAuthor1.add((TextView) findViewById(R.id.ivAuthormore2));
		}
		listIvAuthor1.add(ivAuthor9);
		listIvAuthor1.add(ivAuthor10);
		listIvAuthor1.add(ivAuthor11);
		if (Define.isPad) {
			listIvAuthor1.add((TextView) findViewById(R.id.ivAuthormore3));
		}

		listIvAuthor2 = new ArrayList();
		listIvAuthor2.add(ivAuthor12);
		listIvAuthor2.add(ivAuthor13);
		listIvAuthor2.add(ivAuthor14);
		if (Define.isPad) {
			listIvAuthor2.add((TextView) findViewById(R.id.ivAuthormore4));
		}
		listIvAuthor2.add(ivAuthor15);
		listIvAuthor2.add(ivAuthor16);
		listIvAuthor2.add(ivAuthor17);
		if (Define.isPad) {
			listIvAuthor2.add((TextView) findViewById(R.id.ivAuthormore5));
		}
	}

	/**
	 * Starts three independent threads, one per strip, with the same structure. Each thread shows
	 * progress, fetches its list code, and, only when Res is 0, posts a runnable that fills the
	 * slots. Network and parse failures become popups. The threads may finish in any order because
	 * each writes only its own strip's lists.
	 */
	public void loadData() {

		if (!isLoad) {
			// 畅销榜
			new Thread(new Runnable() {
				public void run() {

					try {
						// Runs on the worker thread; the handler-based dialog call lets it be made
						// from here.
						progressDlgEx.simpleModeShowHandleThread();

						// The request size equals the number of slots in one strip: 6 on phone and
						// 8 on pad. This keeps the fetched count in step with the slot lists.
						int num = 6;
						if (Define.isPad) {
							num = 8;
						}

						// The last two arguments, 3 and 301, are the same pair the constructor's
						// first "All" handler passes to AllColumnDetailView.
						JSONObject jsobj = BookDataService.getBookList(0, num,
								3, 301);
						// Only Res 0 renders anything. Any other value leaves the strip as it was,
						// shows no message, and still closes the dialog in finally.
						int res = jsobj.getInt("Res");
						if (res == 0) {
							JSONArray jarray = jsobj.getJSONArray("Array");
							// Declared final so the posted runnable can capture it. Each element
							// is read below as a Map keyed by BookKey, Img, Name and Author.
							final List array = JsonUtils.parseJsonArray(jarray);

							// Views are touched only inside this runnable, which runs on the
							// handler's thread rather than this worker thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {

									// Hides the strip container when the result cannot reach past
									// the first slots. Pad hides below 5 results, so slots 4 to 7
									// would stay empty. Phone hides below 4 results, so slots 3 to
									// 5 would stay empty. For example, 4 results on pad hide
									// Layout2, and 4 results on phone keep it.
									if (Define.isPad) {
										if (array.size() < 5) {
											Layout2.setVisibility(View.GONE);
										}
									} else {
										if (array.size() < 4) {
											Layout2.setVisibility(View.GONE);
										}
									}

									for (int i = 0; i < array.size(); i++) {
										// Caps the index at the slot count, so a longer result
										// never indexes past the slot lists. With 10 results on
										// phone, only entries 0 to 5 are shown.
										if ((Define.isPad ? i < 8 : i < 6)) {
											Map map = (Map) array.get(i);
											// The key is read through toString and re-parsed, so
											// it works whether the parsed map holds a number or a
											// numeric string.
											int BookKey = new Integer(map.get(
													"BookKey").toString());
											String Img = map.get("Img")
													.toString();

											ImageView ivImg = (ImageView) listIvHotread
													.get(i);
											// This tag is what the constructor's click listener
											// reads to open the book.
											ivImg.setTag(BookKey);
											// The cover URL is Define.BASEIMGADDR, then "img/bk/",
											// then the Img value. ImageLoader loads it
											// asynchronously into the slot.
											ImageLoader
													.getInstance()
													.displayImage(
															Define.BASEIMGADDR
																	+ "img/bk/"
																	+ Img,
															ivImg,
															Define.getDisplayImageOptions());

											String Name = map.get("Name")
													.toString();
											TextView ivText = (TextView) listIvTitle
													.get(i);
											ivText.setText(Name);

											String Author = map.get("Author")
													.toString();
											TextView ivContent = (TextView) listIvAuthor
													.get(i);
											// The author is shown after a fixed label prefix.
											ivContent.setText("讲师：" + Author);
										}
									}
								}
							});
						}

					} catch (NetConnectionException e) {

						// A connection failure shows the NetConnectFault text through the handler,
						// because this catch runs on the worker thread.
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.NetConnectFault);
						e.printStackTrace();

					} catch (JSONException e) {
						// A JSON failure from getInt or getJSONArray shows ParseFault instead.
						// Exceptions thrown later inside the posted runnable are outside this try.
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.ParseFault);
						e.printStackTrace();
					} finally {
						// Runs on every path, including a non-zero Res, so the shared dialog is
						// closed once by each thread.
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();

			// 新书榜
			new Thread(new Runnable() {
				// Second strip: same flow as the first thread, with list code 302 and the slot
				// lists suffixed 1.
				public void run() {

					try {

						progressDlgEx.simpleModeShowHandleThread();

						int num = 6;
						if (Define.isPad) {
							num = 8;
						}

						// The code 302 pairs with the constructor's second "All" handler.
						JSONObject jsobj = BookDataService.getBookList(0, num,
								3, 302);
						int res = jsobj.getInt("Res");
						if (res == 0) {
							JSONArray jarray = jsobj.getJSONArray("Array");
							final List array = JsonUtils.parseJsonArray(jarray);

							mHandler.post(new Runnable() {
								@Override
								public void run() {

									// Same thresholds as the first strip, applied to Layout4.
									if (Define.isPad) {
										if (array.size() < 5) {
											Layout4.setVisibility(View.GONE);
										}
									} else {
										if (array.size() < 4) {
											Layout4.setVisibility(View.GONE);
										}
									}

									for (int i = 0; i < array.size(); i++) {

										// Same cap of 8 on pad or 6 on phone, matching the
										// listIvHotread1 size.
										if ((Define.isPad ? (i < 8)
												: (i < 6))) {

											Map map = (Map) array.get(i);
											int BookKey = new Integer(map.get(
													"BookKey").toString());
											String Img = map.get("Img")
													.toString();

											// Entry i goes into the second strip's image, title
											// and author slot i.
											ImageView ivImg = (ImageView) listIvHotread1
													.get(i);
											ivImg.setTag(BookKey);
											ImageLoader
													.getInstance()
													.displayImage(
															Define.BASEIMGADDR
																	+ "img/bk/"
																	+ Img,
															ivImg,
															Define.getDisplayImageOptions());

											String Name = map.get("Name")
													.toString();
											TextView ivText = (TextView) listIvTitle1
													.get(i);
											ivText.setText(Name);

											String Author = map.get("Author")
													.toString();
											TextView ivContent = (TextView) listIvAuthor1
													.get(i);
											ivContent.setText("讲师：" + Author);
										}
									}
								}
							});
						}
					} catch (NetConnectionException e) {

						// Same error handling as the first thread; each thread reports its own
						// failure.
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.NetConnectFault);
						e.printStackTrace();

					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.ParseFault);
						e.printStackTrace();
					} finally {
						// Closes the shared dialog for this thread's request.
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
			// 免费榜
			new Thread(new Runnable() {
				// Third strip: same flow again, with list code 303 and the slot lists suffixed 2.
				public void run() {

					try {

						progressDlgEx.simpleModeShowHandleThread();

						int num = 6;
						if (Define.isPad) {
							num = 8;
						}

						// The code 303 pairs with the constructor's third "All" handler.
						JSONObject jsobj = BookDataService.getBookList(0, num,
								3, 303);
						int res = jsobj.getInt("Res");
						if (res == 0) {
							JSONArray jarray = jsobj.getJSONArray("Array");
							final List array = JsonUtils.parseJsonArray(jarray);

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Same thresholds, applied to Layout6.
									if (Define.isPad) {
										if (array.size() < 5) {
											Layout6.setVisibility(View.GONE);
										}
									} else {
										if (array.size() < 4) {
											Layout6.setVisibility(View.GONE);
										}
									}

									for (int i = 0; i < array.size(); i++) {
										// Caps the index at the slot count of listIvHotread2.
										if ((Define.isPad ? i < 8 : i < 6)) {
											Map map = (Map) array.get(i);

											int BookKey = new Integer(map.get(
													"BookKey").toString());
											String Img = map.get("Img")
													.toString();

											ImageView ivImg = (ImageView) listIvHotread2
													.get(i);
											// Stores the key for the third strip's tap listener.
											ivImg.setTag(BookKey);
											ImageLoader
													.getInstance()
													.displayImage(
															Define.BASEIMGADDR
																	+ "img/bk/"
																	+ Img,
															ivImg,
															Define.getDisplayImageOptions());

											String Name = map.get("Name")
													.toString();
											TextView ivText = (TextView) listIvTitle2
													.get(i);
											ivText.setText(Name);

											String Author = map.get("Author")
													.toString();
											TextView ivContent = (TextView) listIvAuthor2
													.get(i);
											// Same label prefix as the other two strips.
											ivContent.setText("讲师：" + Author);
										}
									}
								}
							});
						}

					} catch (NetConnectionException e) {

						// Connection failure popup for the third request.
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.NetConnectFault);
						e.printStackTrace();

					} catch (JSONException e) {
						DialogUtils.showPopMsgInHandleThread(getContext(),
								mHandler, Text.ParseFault);
						e.printStackTrace();
					} finally {
						// Closes the dialog for the third request whether it succeeded or not.
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
	}
}
