/*
 * Shows one notice with the title, content and date it receives as intent extras from TongzhiView,
 * with no network request. The back button finishes the activity.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.utils.ui.ProgressDialogEx;

public class TzxqActivity extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	SpxqPicPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {     
		super.onCreate(savedInstanceState);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		setContentView(R.layout.tongzhi_frame);
		TextView title = (TextView) findViewById(R.id.Title);
		TextView content = (TextView) findViewById(R.id.Content);
		TextView createDate = (TextView) findViewById(R.id.CreateDate);
		Intent intent = getIntent();
		int NoticeKey = intent.getIntExtra("NoticeKey", 0);
		// A missing string extra comes back null and is set on its TextView as is.
		String Title = intent.getStringExtra("Title");
		String Content = intent.getStringExtra("Content");
		String CreateDate = intent.getStringExtra("CreateDate");
		title.setText(Title);
		content.setText(Content);
		createDate.setText(CreateDate);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spxq, menu);
		return true;
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Dismisses menuWindow before the switch, which has only a default case.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
}
