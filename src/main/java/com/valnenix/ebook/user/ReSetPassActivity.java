/*
 * Collects the old password and the new password typed twice, and checks them locally before
 * sending a password change request on a background thread. A "Res" of 0 in the reply clears the
 * stored login, returns a result to the caller and closes the screen. A "Res" of 1 reports a wrong
 * old password. Every message and the progress dialog go through one Handler created on the UI
 * thread.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.ebook.R;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更改用户密码
 *
 */
public class ReSetPassActivity extends Activity {

	/**
	 * Created on the UI thread, so the worker thread can post popups back through it;
	 * progressDlgEx uses the same handler.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass);

		// Bound to mHandler so the worker thread can show and close it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		final EditText OldPassword = (EditText) findViewById(R.id.OldPassword);
		final EditText NewPasswordAgin = (EditText) findViewById(R.id.NewPasswordAgin);
		final EditText NewPassword = (EditText) findViewById(R.id.NewPassword);
		LinearLayout makeSure = (LinearLayout) findViewById(R.id.makeSure);

		layoutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 点击修改密码写入验证接口
		makeSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Values are trimmed, so input of only spaces counts as empty; they are final so
				// the worker runnable can capture them.
				final String EOldPassword = OldPassword.getText().toString()
						.trim();
				final String ENewPassword = NewPassword.getText().toString()
						.trim();
				String ENewPasswordAgin = NewPasswordAgin.getText().toString()
						.trim();
				// Checks run in order and only the first failure is shown: for example, new "abc"
				// with repeat "abd" shows the mismatch message and sends nothing.
				if (EOldPassword.equals("")) {
					DialogUtils.showPopMsgInHandleThread(
							ReSetPassActivity.this, mHandler, "请输入旧密码");

				} else if (ENewPassword.equals("")) {
					DialogUtils.showPopMsgInHandleThread(
							ReSetPassActivity.this, mHandler, "请输入新密码");
				} else if (!ENewPasswordAgin.equals(ENewPassword)) {
					DialogUtils.showPopMsgInHandleThread(
							ReSetPassActivity.this, mHandler, "两次密码输入不一致");
				} else {

					// The network call runs off the UI thread; the listener returns at once.
					new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								// Shown before the request; the finally block closes it on every
								// outcome, exceptions included.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jobj = BookDataService.changePwd(
										EOldPassword, ENewPassword);
								// Throws JSONException when "Res" is missing, which is reported as
								// a parse fault below.
								int res = jobj.getInt("Res");

								// Clears the saved user name and password, so the stored
								// credentials no longer hold the old password.
								if (res == 0) {
									DialogUtils.showPopMsgInHandleThread(
											ReSetPassActivity.this, mHandler,
											"修改成功");

									// 清空用户密码
									SharedPreferencesUtils.put(
											ReSetPassActivity.this, "userName",
											"");
									SharedPreferencesUtils.put(
											ReSetPassActivity.this, "userPass",
											"");
									Intent intent = new Intent();
									String value1 = "Seven";
									intent.putExtra("Name", value1);
									// Result code 255 with the "Name" extra tells the calling
									// activity that the change succeeded.
									setResult(255, intent);

									SystemUtil.hideInputWindows(
											ReSetPassActivity.this,
											OldPassword.getWindowToken());

									finish();
								}

								// Any "Res" other than 0 or 1 shows no message; only the progress
								// dialog closes.
								if (res == 1) {
									DialogUtils.showPopMsgInHandleThread(
											ReSetPassActivity.this, mHandler,
											"旧密码输入错误");
									SystemUtil.hideInputWindows(
											ReSetPassActivity.this,
											OldPassword.getWindowToken());

								}

							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(
										ReSetPassActivity.this, mHandler,
										Text.NetConnectFault);
								e.printStackTrace();

							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(
										ReSetPassActivity.this, mHandler,
										Text.ParseFault);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.re_set_pass, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
