/*
 * A bottom popup with a text field for replying to a comment. Confirm trims the text, hides the
 * keyboard and posts it with addCommentReply on a worker thread. On success it shows a message,
 * calls the owning SpxqActivity's show() to reload the replies, and dismisses on the main thread.
 * Cancel hides the keyboard and dismisses, and a tap above the popup's content also dismisses it.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnenix.config.Text;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class SpxqPicPopupWindow extends PopupWindow {
	/**
	 * Bound to the thread that builds the popup, the UI thread when it is opened from a click, so
	 * dismiss() is posted back there.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout btncw;
	private LinearLayout btnzq;
	private View mMenuView;
	private int bookkey;
	private int commentKey;
	private Activity context;

	/**
	 * The confirm handler casts context to SpxqActivity, so the popup must be opened from that
	 * activity.
	 */
	public SpxqPicPopupWindow(final Activity context, View.OnClickListener itemsOnClick,
			int Bookkey, int CommentKey) {
		super(context);
		this.context = context;
		bookkey = Bookkey;
		commentKey = CommentKey;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog1, null);
		btncw = (LinearLayout) mMenuView.findViewById(R.id.btncw);
		btnzq = (LinearLayout) mMenuView.findViewById(R.id.btnzq);

		final EditText btnsr = (EditText) mMenuView.findViewById(R.id.btnsr);
		// Focuses the field and toggles the soft keyboard so typing can start at once;
		// ADJUST_RESIZE lets the window resize for the keyboard.
		btnsr.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) btnsr.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		SpxqPicPopupWindow.this
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 确定按钮：提交回复
		btnzq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String content = btnsr.getText().toString().trim();
				SystemUtil.hideInputWindows(context, btnsr.getWindowToken());
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject jsobj;

						try {
							progressDlgEx.simpleModeShowHandleThread();
							jsobj = BookDataService.addCommentReply(bookkey,
									commentKey, content);
							int res = jsobj.getInt("Res");

							// On any Res other than 0 no message is shown and the popup stays open
							// with its text.
							if (res == 0) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "评论成功");
								SpxqActivity play = (SpxqActivity) context;
								// Re-runs the owning activity's fetch so the new reply appears in
								// the rebuilt list.
								play.show();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismiss();
									}
								});
							}

						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}

				
				}).start();
			}
		});
		// 取消按钮
		btncw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SystemUtil.hideInputWindows(context, btnsr.getWindowToken());
				dismiss();
			}
		});
		// 设置SpxqPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SpxqPicPopupWindow弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		// 设置SpxqPicPopupWindow弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置SpxqPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SpxqPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SpxqPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout inside the popup view marks the edge of the dimmed area; a
				// finger lifted above it dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every touch, so all touches on the popup view are consumed
				// here.
				return true;
			}
		});
	}
}
