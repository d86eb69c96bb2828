/*
 * Builds a full-width popup from the alert_dialog layout that slides in with the AnimBottom style
 * over a dimmed background. Each button closes the popup after its action. The cancel button only
 * closes it. btnBookCity opens "ServiceFrame" through Application.appMain.setDialog. btn_buy_book
 * posts two setDialog calls to a Handler and then closes. A tap released above the top of
 * pop_layout also closes the popup.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valnenix.ebook.R;
import com.valnenix.utils.ui.Application;

public class SelectPicPopupWindow extends PopupWindow {
	private Button btnBookCity;
	private Button btn_cancel, btn_buy_book;
	private View mMenuView;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the popup, normally the UI thread.
	 */
	private Handler mHandler = new Handler();

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		btnBookCity = (Button) mMenuView.findViewById(R.id.btnBookCity);
		btn_buy_book = (Button) mMenuView.findViewById(R.id.btn_buy_book);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		
		btn_buy_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both runnables run on the handler's thread after this onClick returns, in
				// posting order. So dismiss() below runs first, then "MoreFrame" opens, then
				// "GrzxKecheng".
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Application.appMain.setDialog("MoreFrame");
					}
				});

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Application.appMain.setDialog("GrzxKecheng");
					}
				});

				dismiss();
			}
		});

		btnBookCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the buy button, setDialog runs synchronously here, before the popup is
				// dismissed.
				Application.appMain.setDialog("ServiceFrame");
				dismiss();
			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView's coordinates. If pop_layout starts at 400 px, a
				// release at y=250 dismisses the popup and a release at y=500 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, including ACTION_DOWN, so the view goes on to
				// receive the ACTION_UP checked above.
				return true;
			}
		});

	}

}
