/*
 * Builds the store's free-reading page with two sections of book covers, titles and authors. The
 * constructor inflates a phone or pad layout, gathers each section's views into parallel lists
 * ordered by slot, and sets click handlers that open a full column listing or a book's detail
 * window. loadData starts one background thread per section; each fetches a book list from
 * BookDataService and posts to mHandler a task that writes book i into slot i of that section's
 * lists. Covers carry the book key as their tag, which is how a later tap knows which book to
 * open. Both threads show and close the same progress dialog.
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

/*
 * 书房商店_免费阅读界面展示
 */
public class FreeView extends WindowsBase
{
	/**
	 * Created while the view is being constructed, so it is bound to that thread's looper; the
	 * loader threads use it to run all view changes there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * loadData checks this before starting its threads; when it is true, loadData does nothing.
	 */
	public boolean isLoad = false;
	/**
	 * Field initializers run after super(context), so getContext() already returns the passed
	 * context here. Both loader threads share this one dialog.
	 */
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);// 等待提示

	public FreeView(Context context)
	{
		super(context);

		// Exactly one of the two layouts is inflated, chosen by Define.isPad. All later
		// findViewById calls resolve ids inside it, so each layout needs every id looked up below,
		// and the pad layout also needs the ImgScreen and "more" ids.
		LayoutInflater factory = LayoutInflater.from(context);
		if (Define.isPad)
		{
			LinearLayout layout = (LinearLayout) factory.inflate(R.layout.freeview_pad, null);
			addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		if (!Define.isPad)
		{
			LinearLayout layout = (LinearLayout) factory.inflate(R.layout.freeview, null);
			addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		LinearLayout AllFreeRead = (LinearLayout) findViewById(R.id.AllFreeRead);
		LinearLayout AllTodayFree = (LinearLayout) findViewById(R.id.AllTodayFree);
		Layout2 = (LinearLayout) findViewById(R.id.Layout2);
		Layout4 = (LinearLayout) findViewById(R.id.Layout4);

		// Opens the full listing for the column that loadData's first thread samples; the 2 and
		// 201 here are the same values that thread passes to getBookList.
		AllFreeRead.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AllColumnDetailView view = new AllColumnDetailView(getContext(), 2, 201, "免费阅读");
				BookHomeFrame.addWin(view);

			}
		});

		// Same as above for the second section; 202 matches the id used by loadData's second
		// thread.
		AllTodayFree.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AllColumnDetailView view = new AllColumnDetailView(getContext(), 2, 202, "今日限免");
				BookHomeFrame.addWin(view);

			}
		});

		if (Define.isPad)
		{
			// Pad only: sixteen containers whose heights are set below. On a phone this list stays
			// null and is never read.
			listImgLayout = new ArrayList<View>();
			listImgLayout.add(findViewById(R.id.ImgScreen0));
			listImgLayout.add(findViewById(R.id.ImgScreen1));
			listImgLayout.add(findViewById(R.id.ImgScreen2));
			listImgLayout.add(findViewById(R.id.ImgScreen3));
			listImgLayout.add(findViewById(R.id.ImgScreen4));
			listImgLayout.add(findViewById(R.id.ImgScreen5));
			listImgLayout.add(findViewById(R.id.ImgScreen6));
			listImgLayout.add(findViewById(R.id.ImgScreen7));
			listImgLayout.add(findViewById(R.id.ImgScreen8));
			listImgLayout.add(findViewById(R.id.ImgScreen9));
			listImgLayout.add(findViewById(R.id.ImgScreen10));
			listImgLayout.add(findViewById(R.id.ImgScreen11));
			listImgLayout.add(findViewById(R.id.ImgScreen12));
			listImgLayout.add(findViewById(R.id.ImgScreen13));
			listImgLayout.add(findViewById(R.id.ImgScreen14));
			listImgLayout.add(findViewById(R.id.ImgScreen15));
			
		}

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
		// Order matters, because loadData writes book i to entry i. The pad-only "more" views go
		// after every third phone view, so this list has 8 entries on a pad and 6 on a phone, the
		// same as the number of books loadData requests.
		listIvHotread = new ArrayList<View>();

		listIvHotread.add(ivHotread0);
		listIvHotread.add(ivHotread1);
		listIvHotread.add(ivHotread2);
		if (Define.isPad)
			listIvHotread.add(findViewById(R.id.ivHotreadmore));
		listIvHotread.add(ivHotread3);
		listIvHotread.add(ivHotread4);
		listIvHotread.add(ivHotread5);
		if (Define.isPad)
			listIvHotread.add(findViewById(R.id.ivHotreadmore1));
		if (Define.isPad)
		{
			for (int i = 0; i < listImgLayout.size(); i++)
			{
				// Height is a quarter of the screen width scaled by Define.PrcWH. The division is
				// integer division, so a width of 1280 pixels gives 320 before scaling.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int screenWidth = (int) dm.widthPixels;
				View childAt = (View) listImgLayout.get(i);
				childAt.getLayoutParams().height = (int) ((screenWidth / 4) * Define.PrcWH);
			}
		}
		// All covers get the same listener. The tag stays null until loadData fills the slot, so
		// tapping an empty slot does nothing. After filling, the tag holds the book key used to
		// open BookDetailView.
		for (int i = 0; i < listIvHotread.size(); i++)
		{
			View view = (View) listIvHotread.get(i);
			view.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (v.getTag() != null)
					{
						// The cast relies on the tag being the Integer that loadData sets; no
						// other code shown here sets tags on these views.
						int bookkey = (Integer) v.getTag();

						BookDetailView view = new BookDetailView(getContext(), bookkey, 0);
						BookHomeFrame.addWin(view);
					}
				}
			});
		}

		// Covers for the second section, filled by the 202 thread, built with the same phone/pad
		// interleaving as listIvHotread.
		listIvHotread1 = new ArrayList<View>();

		listIvHotread1.add(ivHotread6);
		listIvHotread1.add(ivHotread7);
		listIvHotread1.add(ivHotread8);
		if (Define.isPad)
			listIvHotread1.add(findViewById(R.id.ivHotreadmore2));
		listIvHotread1.add(ivHotread9);
		listIvHotread1.add(ivHotread10);
		listIvHotread1.add(ivHotread11);
		if (Define.isPad)
			listIvHotread1.add(findViewById(R.id.ivHotreadmore3));
		for (int i = 0; i < listIvHotread1.size(); i++)
		{
			View view = (View) listIvHotread1.get(i);
			view.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (v.getTag() != null)
					{
						int bookkey = (Integer) v.getTag();

						BookDetailView view = new BookDetailView(getContext(), bookkey, 0);
						BookHomeFrame.addWin(view);
					}
				}
			});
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

		// Titles match the cover lists index for index, including the pad-only entries at
		// positions 3 and 7.
		listIvTitle = new ArrayList<View>();
		listIvTitle.add(ivTitle0);
		listIvTitle.add(ivTitle1);
		listIvTitle.add(ivTitle2);
		if (Define.isPad)
		{
			listIvTitle.add(findViewById(R.id.ivTitlemore));
		}
		listIvTitle.add(ivTitle3);
		listIvTitle.add(ivTitle4);
		listIvTitle.add(ivTitle5);
		if (Define.isPad)
		{
			listIvTitle.add(findViewById(R.id.ivTitlemore1));
		}

		listIvTitle1 = new ArrayList<View>();
		listIvTitle1.add(ivTitle6);
		listIvTitle1.add(ivTitle7);
		listIvTitle1.add(ivTitle8);
		if (Define.isPad)
		{
			listIvTitle1.add(findViewById(R.id.ivTitlemore2));
		}
		listIvTitle1.add(ivTitle9);
		listIvTitle1.add(ivTitle10);
		listIvTitle1.add(ivTitle11);
		if (Define.isPad)
		{
			listIvTitle1.add(findViewById(R.id.ivTitlemore3));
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

		// Author lists follow the title lists in the same way; loadData writes each author into
		// the same index as that book's cover and title.
		listIvAuthor = new ArrayList<View>();
		listIvAuthor.add(ivAuthor0);
		listIvAuthor.add(ivAuthor1);
		listIvAuthor.add(ivAuthor2);
		if (Define.isPad)
		{
			listIvAuthor.add(findViewById(R.id.ivAuthormore));
		}
		listIvAuthor.add(ivAuthor3);
		listIvAuthor.add(ivAuthor4);
		listIvAuthor.add(ivAuthor5);
		if (Define.isPad)
		{
			listIvAuthor.add(findViewById(R.id.ivAuthormore1));
		}
		listIvAuthor1 = new ArrayList<View>();
		listIvAuthor1.add(ivAuthor6);
		listIvAuthor1.add(ivAuthor7);
		listIvAuthor1.add(ivAuthor8);
		if (Define.isPad)
		{
			listIvAuthor1.add(findViewById(R.id.ivAuthormore2));
		}
		listIvAuthor1.add(ivAuthor9);
		listIvAuthor1.add(ivAuthor10);
		listIvAuthor1.add(ivAuthor11);
		if (Define.isPad)
		{
			listIvAuthor1.add(findViewById(R.id.ivAuthormore3));
		}

	}

	/**
	 * Parallel lists: entry i of a section's Hotread, Title and Author lists shows one book. The
	 * second list of each pair belongs to the 202 section.
	 */
	List listIvHotread, listIvHotread1;
	List listIvTitle, listIvTitle1;
	List listIvAuthor, listIvAuthor1;
	List listImgLayout;
	/**
	 * loadData hides these when a section returns too few books to reach its fourth slot (phone)
	 * or fifth slot (pad).
	 */
	LinearLayout Layout2, Layout4;

	public void loadData()
	{
		// The two sections load in parallel on separate threads; nothing orders them, so either
		// one may finish first.
		if (!isLoad)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The finally block closes the dialog on every path, including the early
					// returns in the catch blocks.
					try
					{
						// 显示等待提示
						progressDlgEx.simpleModeShowHandleThread();

						// 读取书目列表
						int num = 6;
						if (Define.isPad)
							num = 8;
						// Asks for at most num books. The fill loop applies the same cap again, so
						// any extra entries in the reply are ignored.
						JSONObject jsobj = BookDataService.getBookList(0, num, 2, 201);
						int res = jsobj.getInt("Res");
						// A non-zero Res skips the update without a message; the slots keep their
						// layout defaults and null tags.
						if (res == 0)
						{

							JSONArray jarray = jsobj.getJSONArray("Array");
							// Each element becomes a Map read by key below. Every entry needs
							// BookKey, Img, Name and Author, or toString on the missing value
							// throws.
							final List array = JsonUtils.parseJsonArray(jarray);
							// Views may only be changed on the thread mHandler is bound to, so the
							// whole fill is posted there as one task.
							mHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									if (Define.isPad)
									{
										// Example: a phone reply with 3 books fills slots 0 to 2
										// and hides Layout2; with 4 books Layout2 stays visible.
										if (array.size() < 5)
											Layout2.setVisibility(View.GONE);
									}
									else
									{
										if (array.size() < 4)
											Layout2.setVisibility(View.GONE);
									}
									for (int i = 0; i < array.size(); i++)
									{
										if (Define.isPad)
										{
											// Matches the list sizes, 8 on a pad and 6 on a phone,
											// so the get(i) calls below stay in range.
											if (i >= 8)
												break;

										}
										else
										{
											if (i >= 6)
												break;
										}
										Map map = (Map) array.get(i);
										// BookKey is read in its string form and parsed as a
										// decimal integer; the result becomes the tag that the
										// click listener casts back to Integer.
										final int BookKey = new Integer(map.get("BookKey").toString());
										String Img = map.get("Img").toString();
										ImageView ivImg = (ImageView) listIvHotread.get(i);
										ivImg.setTag(BookKey);
										// The cover URL is the image base address, then img/bk/,
										// then the file name from the reply; ImageLoader loads it
										// asynchronously into the view.
										ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + Img, ivImg, Define.getDisplayImageOptions());

										String Name = map.get("Name").toString();
										TextView ivText = (TextView) listIvTitle.get(i);
										ivText.setText(Name);
										Name = map.get("Author").toString();

										ivText = (TextView) listIvAuthor.get(i);
										ivText.setText("讲师：" + Name);
									}
								}
							});

						}

					}
					catch (NetConnectionException e)
					{
						// The message is shown through mHandler because this code runs on the
						// worker thread.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
						e.printStackTrace();
						return;
					}
					catch (JSONException e)
					{
						// A malformed reply, such as one without Res or Array, ends up here.
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
						e.printStackTrace();
						return;
					}
					finally
					{
						// 关闭等待提示
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();

			// Same steps as the thread above, but for column 202: it fills the second set of lists
			// and hides Layout4.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// 显示等待提示
						progressDlgEx.simpleModeShowHandleThread();

						// 读取书目列表
						int num = 6;
						if (Define.isPad)
							num = 8;
						JSONObject jsobj = BookDataService.getBookList(0, num, 2, 202);
						int res = jsobj.getInt("Res");
						if (res == 0)
						{

							JSONArray jarray = jsobj.getJSONArray("Array");
							final List array = JsonUtils.parseJsonArray(jarray);
							mHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									if (Define.isPad)
									{
										if (array.size() < 5)
											Layout4.setVisibility(View.GONE);
									}
									else
									{
										if (array.size() < 4)
											Layout4.setVisibility(View.GONE);
									}
									for (int i = 0; i < array.size(); i++)
									{
										if (Define.isPad)
										{
											if (i >= 8)
												break;

										}
										else
										{
											if (i >= 6)
												break;
										}
										Map map = (Map) array.get(i);
										final int BookKey = new Integer(map.get("BookKey").toString());
										String Img = map.get("Img").toString();
										ImageView ivImg = (ImageView) listIvHotread1.get(i);
										ivImg.setTag(BookKey);
										ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + Img, ivImg, Define.getDisplayImageOptions());

										String Name = map.get("Name").toString();
										TextView ivText = (TextView) listIvTitle1.get(i);
										ivText.setText(Name);
										Name = map.get("Author").toString();

										ivText = (TextView) listIvAuthor1.get(i);
										ivText.setText("讲师：" + Name);
									}
								}
							});

						}

					}
					catch (NetConnectionException e)
					{
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
						e.printStackTrace();
						return;
					}
					catch (JSONException e)
					{
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
						e.printStackTrace();
						return;
					}
					finally
					{
						// 关闭等待提示
						progressDlgEx.closeHandleThread();
					}
				}
			}).start();
		}
	}
}
