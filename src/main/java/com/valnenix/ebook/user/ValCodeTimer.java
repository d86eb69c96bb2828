/*
 * Guards the get-code button with a busy flag and a countdown. send takes the flag and runs the
 * request off the main thread. sent then either releases the flag or starts a one-second timer
 * that counts down on the main thread until cancel restores the button.
 */
package com.valnenix.ebook.user;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "获取验证码"的 60 秒倒计时（RegForm、RetrievePassMb、MyDialogRePassW）。
 * 请求未返回或倒计时中 begin() 返回 false，不会叠加多个计时器。
 * begin()、cancel()、send() 在主线程调用，sent() 可在工作线程调用。
 */
class ValCodeTimer {
	private Handler mHandler;
	private TextView tvYanZhM;
	private Timer timer = null;
	/**
	 * Set by begin and cleared by a failed send or by cancel; touched on the main thread.
	 */
	private boolean busy = false;
	private int recLen = 60;

	ValCodeTimer(Handler handler, TextView tvYanZhM) {
		this.mHandler = handler;
		this.tvYanZhM = tvYanZhM;
	}

	/** 发送验证码的请求（在工作线程中执行） */
	interface Request {
		JSONObject send() throws NetConnectionException, JSONException;
	}

	/**
	 * "获取验证码"：正在发送或倒计时中什么也不做；否则在工作线程中执行 request，
	 * Res 0 提示"发送成功"并开始倒计时，否则提示"发送失败"
	 */
	void send(final Context context, final ProgressDialogEx progressDlgEx, final Request request) {
		if (!begin()) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				boolean sent = false;
				try {
					progressDlgEx.simpleModeShowHandleThread();
					if (request.send().getInt("Res") == 0) {
						sent = true;
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "发送成功");
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "发送失败");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// Reported before the progress dialog closes, whether the request succeeded,
					// failed or threw.
					sent(sent);
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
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
				// busy is false here when cancel ran while the request was still out, for example
				// when the screen closed, so no timer starts.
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
								// Ticks already posted by a timer that cancel has stopped or
								// replaced are dropped.
								if (timer != t) {
									return;
								}
								// From 60, the first tick shows 59; the sixtieth shows 0, and
								// cancel then restores the label.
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
