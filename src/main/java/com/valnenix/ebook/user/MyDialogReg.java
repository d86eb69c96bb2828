/*
 * Hosts the shared registration form inside a dialog: after a successful registration or a back
 * press, the form's callbacks just dismiss the dialog, and stopping the dialog halts the code
 * countdown.
 */
package com.valnenix.ebook.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valnenix.ebook.R;

/**
 * 注册对话框（平板版 RegActivity，表单见 RegForm）：注册成功后已登录，关闭对话框，打开它的 MyDialogUser 随之关闭。
 */
public class MyDialogReg extends Dialog {
	private RegForm form;

	Context context;

	public MyDialogReg(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_for_reg);
		MyDialogUser.fitScreen(context, (LinearLayout) findViewById(R.id.StyleState));
		form = new RegForm(context, getWindow().getDecorView()) {
			void done(String userName) {
				dismiss();
			}

			void back() {
				dismiss();
			}
		};
	}

	@Override
	protected void onStop() {
		// Cancels the countdown timer so it stops updating a dialog that is no longer shown.
		form.valTimer.cancel();
		super.onStop();
	}
}
