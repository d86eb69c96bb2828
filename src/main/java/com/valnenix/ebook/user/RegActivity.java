/*
 * Hosts the shared registration form as a full screen; on success the user name goes back to the
 * caller through the activity result.
 */
package com.valnenix.ebook.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnenix.ebook.R;

/**
 * 注册（手机）：表单见 RegForm。注册成功后已登录，返回 1（Name = 用户名）并关闭，LoginActivity 随之关闭。
 */
public class RegActivity extends Activity {
	private RegForm form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_reg);
		form = new RegForm(this, getWindow().getDecorView()) {
			void done(String userName) {
				Intent intent = new Intent();
				intent.putExtra("Name", userName);
				setResult(1, intent);
				RegActivity.this.finish();
			}

			void back() {
				RegActivity.this.finish();//关闭当前窗口
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown timer, whose ticks would otherwise keep posting to this finished
		// screen.
		form.valTimer.cancel();
		super.onDestroy();
	}
}
