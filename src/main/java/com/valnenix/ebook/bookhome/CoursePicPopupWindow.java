/*
 * Shows a full-width bottom popup with a text field and two buttons, and posts the typed text as a
 * comment on the course keyed by bookkey. The confirm handler calls BookDataService.addComment on
 * a new thread and routes the outcome back through mHandler. Res 100 closes the popup and opens
 * login (a dialog on pads, LoginActivity otherwise). Res 0 shows a success message, closes the
 * popup and calls the RebackDetail from setRebackDetail, which is read only when that post runs.
 * Cancel, or a release above pop_layout, just closes it.
 */
package com.valnenix.ebook.bookhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom popup with a text field for writing a comment on a course. After a successful post the
 * optional RebackDetail is told on the main thread, so the host can reload the course.
 */
public class CoursePicPopupWindow extends PopupWindow {
	/**
	 * Told after a comment was posted.
	 */
	public interface RebackDetail {
		void rebacked();
	}

	/**
	 * Bound to the looper of the thread that builds the popup, so construction has to happen on
	 * the UI thread; worker-thread results reach the views through it.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout btncw;
	private LinearLayout btnzq;
	private View mMenuView;
	/**
	 * Key of the course the comment is posted to, passed unchanged to addComment.
	 */
	private int bookkey;
	private Activity context;
	private RebackDetail mRebackDetail;

	/**
	 * Inflates alert_dialog1, wires both buttons, opens the soft keyboard on the text field and
	 * sets the popup's size, focus, animation and background.
	 */
	public CoursePicPopupWindow(final Activity context, View.OnClickListener itemsOnClick, int Bookkey) {
		super(context);
		this.context = context;
		bookkey = Bookkey;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog1, null);
		btncw = (LinearLayout) mMenuView.findViewById(R.id.btncw);
		btnzq = (LinearLayout) mMenuView.findViewById(R.id.btnzq);

		final EditText btnsr = (EditText) mMenuView.findViewById(R.id.btnsr);
		// The field takes focus before the keyboard is toggled, so typed text goes into it.
		btnsr.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) btnsr.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// ADJUST_RESIZE shrinks the popup's window above the keyboard instead of leaving the field
		// covered.
		CoursePicPopupWindow.this
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 确定按钮：提交评论
		btnzq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String content = btnsr.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if (content.length() == 0) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入内容");
					return;
				}
				// The keyboard is hidden before the request starts, while still on the UI thread.
				SystemUtil.hideInputWindows(context, btnsr.getWindowToken());
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BookDataService.addComment(bookkey, content);
							// A reply without an int "Res" throws JSONException and shows the
							// parse-fault message.
							int res = jsobj.getInt("Res");
							// 未登录：先登录
							if (res == 100) {
								// Dismissing and starting login touch UI, so they run on
								// mHandler's thread; startActivityForResult uses request code 0.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismiss();
										if (Define.isPad) {
											MyDialogUser dialog = new MyDialogUser(context, R.style.MyDialog);
											dialog.show();
										} else {
											Intent intent = new Intent(context, LoginActivity.class);
											context.startActivityForResult(intent, 0);
										}
									}
								});
							}
							// Res values other than 0 and 100 show no message and leave the popup
							// open.
							if (res == 0) {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, "评论成功");
								// dismiss and the callback touch views, so they are posted to the
								// main thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismiss();
										if (mRebackDetail != null)
											mRebackDetail.rebacked();
									}
								});
							}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
							e.printStackTrace();
						} finally {
							// Runs after success and after both caught failures, so the progress
							// dialog is always asked to close.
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
		this.setContentView(mMenuView);
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditText inside the popup receive keyboard input.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A release above the top of pop_layout counts as a tap outside the box and closes the
		// popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is relative to mMenuView and event.getY is in mMenuView's coordinates, so
				// both share one frame; e.g. with pop_layout's top at 600 px, a release at y=300
				// closes the popup and one at y=700 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true keeps the gesture, which is what lets the later ACTION_UP reach
				// this listener.
				return true;
			}
		});
	}

	public void setRebackDetail(RebackDetail rebackDetail) {
		mRebackDetail = rebackDetail;
	}
}
