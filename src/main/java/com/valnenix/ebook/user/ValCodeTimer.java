package com.valnenix.ebook.user;

import android.os.Handler;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * "获取验证码"的 60 秒倒计时（RegActivity、MyDialogReg、RetrievePassEm、MyDialogRePassW）。
 * 请求未返回或倒计时中 begin() 返回 false，不会像 RetrievePassMb 那样叠加多个计时器。
 * begin()、cancel() 在主线程调用，sent() 可在工作线程调用。
 */
class ValCodeTimer {
	private Handler mHandler;
	private TextView tvYanZhM;
	private Timer timer = null;
	private boolean busy = false;
	private int recLen = 60;

	ValCodeTimer(Handler handler, TextView tvYanZhM) {
		this.mHandler = handler;
		this.tvYanZhM = tvYanZhM;
	}

	/** 开始一次发送；正在发送或倒计时中返回 false */
	boolean begin() {
		if (busy) {
			return false;
		}
		busy = true;
		return true;
	}

	/** 发送结束：成功则开始倒计时，每秒显示"N后可获取"；失败则可以马上重新获取 */
	void sent(final boolean ok) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!ok || !busy) {
					busy = false;
					return;
				}
				recLen = 60;
				final Timer t = new Timer();
				timer = t;
				t.schedule(new TimerTask() {
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								if (timer != t) {
									return;
								}
								recLen--;
								tvYanZhM.setText(recLen + "后可获取");
								if (recLen < 1) {
									cancel();
								}
							}
						});
					}
				}, 1000, 1000);
			}
		});
	}

	/** 停止倒计时，恢复"获取验证码" */
	void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		busy = false;
		recLen = 60;
		tvYanZhM.setText("获取验证码");
	}
}
