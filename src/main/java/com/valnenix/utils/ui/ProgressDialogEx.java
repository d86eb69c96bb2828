package com.valnenix.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.valnenix.ebook.R;

/**
 * "加载中..." dialog that worker threads show and close through the handler. Shows and closes
 * are counted, so it stays up while any caller is still loading; a close without a show does
 * nothing.
 */
public class ProgressDialogEx {
	private Context context;
	private Handler handler;
	private Dialog dialog;
	// 未关闭的显示次数，只在 handler 线程中改动
	private int count = 0;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				count++;
				if (dialog != null && dialog.isShowing()) {
					return;
				}
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				if (dialog == null) {
					dialog = new Dialog(context, R.style.CustomDialog);
					dialog.setContentView(R.layout.myprogressdialog);
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				if (count > 0) {
					count--;
				}
				if (count == 0 && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
