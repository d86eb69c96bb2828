package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.bookhome.BookHomeView;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course store: hosts a stack of windows in a ViewFlipper whose bottom child is always the
 * BookHomeView; static methods act on the last-built instance. The cart entry floats above the
 * windows, shows the number of courses in Data.ListCarBook and opens the cart as a window.
 */
public class BookHomeFrame extends WindowsBase {
	private ViewFlipper viewFlipper;
	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation rightInAnimation;
	Animation rightOutAnimation;

	private BookHomeView bookHomeView;
	private LinearLayout LayoutBuyCar;
	private TextView BuyCar;
	/**
	 * Holds the frame built last. addWin and closeWin dereference it without a check, so they need
	 * a built frame; showCar returns early when there is none.
	 */
	private static BookHomeFrame bookHomeFrame = null;

	public BookHomeFrame(Context context) {
		super(context);
		// Assigned before the children are built, so the static methods act on this frame from
		// here on.
		bookHomeFrame = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.frame_home, null);
		addView(viewGroup, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_out);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		bookHomeView = new BookHomeView(context);
		// BookHomeView is child 0. onBack never closes the last child, so it stays at the bottom.
		viewFlipper.addView(bookHomeView);

		LayoutBuyCar = (LinearLayout) findViewById(R.id.LayoutBuyCar);
		BuyCar = (TextView) findViewById(R.id.BuyCar);
		// 点击购物车入口：打开购物车
		LayoutBuyCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addWin(new BuyCarView(getContext()));
			}
		});
		// Runs last because it needs BuyCar and LayoutBuyCar, which are set just above.
		showCar();
	}

	/**
	 * Appends the window and shows the next child. The new window is only the one shown if the
	 * last child was shown before the call. The cart entry is then refreshed and hidden if the new
	 * window is the cart.
	 */
	public static void addWin(WindowsBase win) {
		bookHomeFrame.viewFlipper.setInAnimation(bookHomeFrame.leftInAnimation);
		bookHomeFrame.viewFlipper.setOutAnimation(bookHomeFrame.leftOutAnimation);
		bookHomeFrame.viewFlipper.addView(win);
		bookHomeFrame.viewFlipper.showNext();
		showCar();
	}

	/**
	 * Must only be called with more than one child; with only the root left it would remove
	 * BookHomeView. onBack checks this before calling.
	 */
	public static void closeWin() {
		bookHomeFrame.viewFlipper.setOutAnimation(bookHomeFrame.rightOutAnimation);
		bookHomeFrame.viewFlipper.setInAnimation(bookHomeFrame.rightInAnimation);
		// Show the previous child before removing the top one, so the visible view is never the
		// one being removed.
		bookHomeFrame.viewFlipper.showPrevious();
		bookHomeFrame.viewFlipper.removeViewAt(bookHomeFrame.viewFlipper.getChildCount() - 1);
		showCar();
	}

	/**
	 * Shows the cart from Data.ListCarBook: the entry shows the count (hidden when the cart is
	 * empty or open) and an open cart lists the courses again. Does nothing while no store has
	 * been built (a course added from the personal centre); the store shows it when built.
	 */
	public static void showCar() {
		if (bookHomeFrame == null)
			return;
		int count = Data.getInstance().ListCarBook.size();
		// addWin and closeWin keep the shown child at the end, so the last child is the visible
		// window.
		View top = bookHomeFrame.viewFlipper.getChildAt(bookHomeFrame.viewFlipper.getChildCount() - 1);
		if (top instanceof BuyCarView) {
			((BuyCarView) top).show();
		}
		bookHomeFrame.BuyCar.setText("购物车(" + count + ")");
		// Hidden while the cart is on top, so a second cart window cannot be stacked on it.
		if (count == 0 || top instanceof BuyCarView) {
			bookHomeFrame.LayoutBuyCar.setVisibility(View.GONE);
		} else {
			bookHomeFrame.LayoutBuyCar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the top child, which is the window that started the activity.
		WindowsBase win = (WindowsBase) viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
		win.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Only the top window is resumed; windows below it get no call.
		WindowsBase win = (WindowsBase) viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
		win.onResume();
		// Refreshes the entry, because the cart may have changed in another screen, for example
		// after a payment.
		showCar();
	}

	@Override
	public boolean onBack() {
		// Returning false at the root lets the caller handle back itself.
		if (viewFlipper.getChildCount() == 1)
			return false;
		if (viewFlipper.getChildCount() > 1) {
			closeWin();
			return true;
		}
		return false;
	}

	/**
	 * The cart window: one row per course in Data.ListCarBook (cover, name, price, delete) and
	 * the total; checkout asks the server for the bill price and opens WeChatBuy for the cart.
	 */
	private static class BuyCarView extends WindowsBase {
		private Handler mHandler = new Handler();
		private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		private TextView CarSum;
		private TextView tvPriceSum;
		private LinearLayout layoutAll;
		private LinearLayout NoBook;

		public BuyCarView(Context context) {
			super(context);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_buy_car, null);
			addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
			CarSum = (TextView) findViewById(R.id.CarSum);
			tvPriceSum = (TextView) findViewById(R.id.tvPriceSum);
			layoutAll = (LinearLayout) findViewById(R.id.layoutAll);
			NoBook = (LinearLayout) findViewById(R.id.NoBook);
			TextView GOtoED = (TextView) findViewById(R.id.GOtoED);
			TextView GotoBuy = (TextView) findViewById(R.id.GotoBuy);

			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BookHomeFrame.closeWin();
				}
			});
			// 购物车为空时：回书城逛逛
			GOtoED.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BookHomeFrame.closeWin();
				}
			});
			GotoBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					buy();
				}
			});
			show();
		}

		/**
		 * Lists the cart again. The prices are the list prices kept in the cart ("price"); what
		 * is paid is the server's bill price.
		 */
		public void show() {
			// This is the shared cart list itself, not a copy, so a delete below changes the cart
			// everywhere.
			final List list = Data.getInstance().ListCarBook;
			layoutAll.removeAllViews();
			double sum = 0;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < list.size(); i++) {
				final Map map = (Map) list.get(i);
				View row = inflater.inflate(R.layout.buybook_listitem, null);
				ImageView RAIImg = (ImageView) row.findViewById(R.id.RAIImg);
				TextView BookName = (TextView) row.findViewById(R.id.BookName);
				TextView CTPrice = (TextView) row.findViewById(R.id.CTPrice);
				TextView DeleteBook = (TextView) row.findViewById(R.id.DeleteBook);
				ImageLoader.getInstance().displayImage(Define.BASEIMGADDR + "img/bk/" + map.get("ImgSrc"), RAIImg,
						Define.getDisplayImageOptions());
				BookName.setText(map.get("BookName").toString());
				String price = map.get("price").toString();
				CTPrice.setText("￥" + price);
				try {
					// A price that does not parse is still shown on its row but left out of the
					// total.
					sum += Double.parseDouble(price);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// 删除：从购物车中去掉这门课程
				DeleteBook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the first entry equal to this map. showCar then calls show()
						// again, because this cart is the top window.
						list.remove(map);
						BookHomeFrame.showCar();
					}
				});
				layoutAll.addView(row);
			}
			CarSum.setText("共" + list.size() + "门课程");
			// A whole total drops the decimal part: 19.0 shows "￥19" and 19.5 shows "￥19.5".
			tvPriceSum.setText("￥" + (sum == (int) sum ? "" + (int) sum : "" + sum));
			layoutAll.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
			NoBook.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		}

		/**
		 * Checkout: logs in first if needed, then gets the bill price of all cart courses and,
		 * when something is to pay, opens WeChatBuy with type 2 and BookList (keys joined by ",").
		 */
		private void buy() {
			final List list = Data.getInstance().ListCarBook;
			if (list.size() == 0) {
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "购物车中没有课程");
				return;
			}
			if (!Data.getInstance().isLogin) {
				// In both branches checkout stops here. After logging in, the user has to tap
				// checkout again.
				if (Define.isPad) {
					MyDialogUser dialog = new MyDialogUser(getContext(), R.style.MyDialog);
					dialog.show();
				} else {
					Activity context = (Activity) getContext();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivityForResult(intent, 0);
				}
				return;
			}
			String BookList = "";
			String Name = "";
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				// Keys 12 and 34 give "12,34". The names are joined with a full-width comma
				// instead.
				BookList += (i == 0 ? "" : ",") + map.get("Bookkey");
				Name += (i == 0 ? "" : "，") + map.get("BookName");
			}
			final String bookList = BookList;
			final String name = Name;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						progressDlgEx.simpleModeShowHandleThread();
						JSONObject jsobj = BookDataService.getBillPrice(bookList);
						int res = jsobj.getInt("Res");
						// Any Res other than 0 ends without a message. The finally block still
						// closes the progress dialog.
						if (res == 0) {
							final int PayPrice = jsobj.getInt("PayPrice");
							// A bill price of 0 means nothing is to be paid, so no payment screen
							// is opened.
							if (PayPrice == 0) {
								DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "这些课程无需支付，请到课程详情中学习");
								return;
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Activity context = (Activity) getContext();
									Intent intent = new Intent(context, WeChatBuy.class);
									intent.putExtra("type", 2);
									intent.putExtra("BookList", bookList);
									intent.putExtra("PayPrice", PayPrice);
									intent.putExtra("Name", name);
									// WeChatBuy reports success with 9000 or 153. Any other result
									// changes nothing here.
									context.startActivityForResult(intent, 119);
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
		 * 153: paid with WeChat, WXPayEntryActivity has put the courses on the shelf and emptied
		 * the cart. 9000: paid with Alipay, the server gave the courses to the member, so the cart
		 * is emptied and the courses are downloaded from "我的课程".
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the 9000 path clears the cart here. On 153 the cart has already been emptied
			// before this call.
			if (resultCode == 9000) {
				Data.getInstance().ListCarBook.clear();
				DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "购买成功，请到我的课程下载观看");
			}
			if (resultCode == 9000 || resultCode == 153) {
				BookHomeFrame.showCar();
			}
		}
	}
}
