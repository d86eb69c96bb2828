/*
 * Runs a three-step password reset in one dialog by changing which views are visible. showStep
 * sets step and visibility. btnNext checks the account in step 1 or the code in step 2, YanZhM
 * requests a code for the accepted account, and btnSure sends the new password in step 3. Each
 * server call runs on a new thread, and results that change views or step are posted back through
 * mHandler. valTimer is cancelled on reaching step 3 and in onStop.
 */
package com.valnenix.ebook.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码对话框（平板版 RetrievePassword → RetrievePassMb/RetrievePassEm → SzPassword）：
 * 1 输入手机号或邮箱，2 获取并填写验证码，3 设置新密码。
 */
public class MyDialogRePassW extends Dialog {
	/**
	 * Bound to the looper of the thread that builds the dialog; worker threads post view changes
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private ValCodeTimer valTimer;
	// 当前步骤 1..3 和通过验证的手机号或邮箱
	private int step = 1;
	private String account;

	private EditText etusername;
	private EditText etValidation;
	private EditText editYz;
	private LinearLayout YanZhM;
	private EditText NewPassword;
	private EditText NewPasswordAgin;
	private TextView btnNext;
	private TextView btnSure;

	Context context;

	public MyDialogRePassW(Context context, int theme) {
		super(context, theme);
		this.context = context;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_for_pwd);

		MyDialogUser.fitScreen(context, (LinearLayout) findViewById(R.id.StyleState));

		etusername = (EditText) findViewById(R.id.etusername);
		etValidation = (EditText) findViewById(R.id.etValidation);
		editYz = (EditText) findViewById(R.id.editYz);
		YanZhM = (LinearLayout) findViewById(R.id.YanZhM);
		TextView tvYanZhM = (TextView) findViewById(R.id.tvYanZhM);
		NewPassword = (EditText) findViewById(R.id.NewPassword);
		NewPasswordAgin = (EditText) findViewById(R.id.NewPasswordAgin);
		btnNext = (TextView) findViewById(R.id.btnNext);
		btnSure = (TextView) findViewById(R.id.btnSure);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		valTimer = new ValCodeTimer(mHandler, tvYanZhM);
		// Runs after every view is found, since showStep touches them all.
		showStep(1);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.hideInputWindows(context, etusername.getWindowToken());
				dismiss();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// step changes only in showStep, which runs on the UI thread, as this listener
				// does.
				if (step == 1) {
					checkAccount();
				} else {
					checkValCode();
				}
			}
		});

		// 获取验证码
		YanZhM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YanZhM is visible only from step 2, after account has been set by a successful
				// step 1.
				valTimer.send(context, progressDlgEx, new ValCodeTimer.Request() {
					public JSONObject send() throws NetConnectionException, JSONException {
						return BookDataService.reqFindPwd(account);
					}
				});
			}
		});

		// 设置新密码
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before comparing, so they must match apart from outer
				// spaces.
				final String ENewPassword = NewPassword.getText().toString().trim();
				String ENewPasswordAgin = NewPasswordAgin.getText().toString().trim();
				if (ENewPassword.equals("")) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入新密码");
				} else if (!ENewPasswordAgin.equals(ENewPassword)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "两次密码输入不一致");
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject result = BookDataService.setNewPwd(ENewPassword);
								int res = result.getInt("Res");
								// Res values other than 0 and 1 show no message and keep the
								// dialog open.
								if (res == 0) {
									DialogUtils.showPopMsgInHandleThread(context, mHandler, "密码修改成功");
									SystemUtil.hideInputWindows(context, NewPassword.getWindowToken());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											dismiss();
										}
									});
								}
								if (res == 1) {
									DialogUtils.showPopMsgInHandleThread(context, mHandler, "设置失败");
								}
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
								e.printStackTrace();
							} finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
	}

	/* 第 1 步：检查手机号（11 位数字）或邮箱，同 RetrievePassword */
	private void checkAccount() {
		final String Etuseway = etusername.getText().toString().trim();
		if (Etuseway.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入登录方式");
			return;
		}
		// The phone check is kept so the success branch can mask the number.
		final boolean isPhone = RegForm.isPhone(Etuseway);
		if (!isPhone && !RegForm.isEmail(Etuseway)) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确登录方式");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject result = BookDataService.valEmailOrPhone(Etuseway);
					int res = result.getInt("Res");
					if (res == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Set on the UI thread together with the step change, so the code
								// request sends exactly the checked value.
								account = Etuseway;
								// 手机号显示为 138****5678
								if (isPhone) {
									// Keeps characters 0–2 and 7–10 with four stars between, so it
									// relies on an 11-character number.
									etValidation.setText("手机[" + Etuseway.substring(0, 3) + "****" + Etuseway.substring(7, 11) + "]");
								} else {
									etValidation.setText("邮箱[" + Etuseway + "]");
								}
								showStep(2);
							}
						});
					}
					if (res == 1) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "用户名不存在");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/* 第 2 步：核对验证码，同 RetrievePassMb */
	private void checkValCode() {
		// The code goes to the server with no local check, so an empty code is sent as is.
		final String EditYz = editYz.getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject result = BookDataService.checkValCodeForFindPwd(EditYz);
					int res = result.getInt("Res");
					if (res == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showStep(3);
							}
						});
					}
					if (res == 1) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证失败");
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/* 只显示当前步骤的输入框和按钮 */
	private void showStep(int s) {
		// Only one step's inputs are visible, and step 1 cannot be reached again except by
		// reopening the dialog.
		step = s;
		etusername.setVisibility(s == 1 ? View.VISIBLE : View.GONE);
		etValidation.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		editYz.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		YanZhM.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		NewPassword.setVisibility(s == 3 ? View.VISIBLE : View.GONE);
		NewPasswordAgin.setVisibility(s == 3 ? View.VISIBLE : View.GONE);
		btnNext.setVisibility(s < 3 ? View.VISIBLE : View.GONE);
		btnSure.setVisibility(s == 3 ? View.VISIBLE : View.GONE);
		if (s == 3) {
			// Step 3 no longer needs a code, so the timer is stopped there.
			valTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		// Stops valTimer when the dialog stops, whichever step it is on.
		valTimer.cancel();
		super.onStop();
	}
}
