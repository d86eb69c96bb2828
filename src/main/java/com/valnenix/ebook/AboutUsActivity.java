/*
 * Inflates the about layout and wires its back bar to finish the activity.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 关于我们：应用名称、版本和简介。返回时不设置结果（RESULT_CANCELED），个人中心不会刷新。
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finish is called, so the screen closes with no extras handed back.
				AboutUsActivity.this.finish();//关闭当前窗口
			}
		});
	}
}
