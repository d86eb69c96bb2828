/*
 * Shows one list for the member whose key comes in the "MemberKey" extra, and picks that list from
 * the "Way" extra. Way 1 adds a HuaTi_View built with 0 under the title published topics. Way 2
 * adds a HuaTi_View built with 100 under the title joined topics. Way 3 adds the PubReview
 * book-review list. Any other Way, including the default 0, leaves the flipper empty and keeps the
 * layout's title.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class OtherUserMessageActivity extends Activity {

	private ViewFlipper vfMain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otheruserm);

		// 获取ViewFlipper
		vfMain = (ViewFlipper) findViewById(R.id.viewFlipper);

		// 获取控件

		LinearLayout back = (LinearLayout) findViewById(R.id.btnBack);
		TextView Fonway = (TextView) findViewById(R.id.FontWay);
	
		final Intent intent = getIntent();
		int Memberkey = intent.getIntExtra("MemberKey", 0);
		int Way = intent.getIntExtra("Way", 0);

		// 点击返回关闭页面
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built before Way is checked, so its PubRe_view is created and starts loading whatever
		// Way is; only Way 3 adds it to the flipper.
		PubReview pubReview = new PubReview(this, Memberkey);

		// 判断要显示哪一个控件
		if (Way == 1) {

			HuaTi_View ht = new HuaTi_View(this, Memberkey, 0);
			vfMain.addView(ht, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			Fonway.setText("发表的话题");

		}
		if (Way == 2) {

			HuaTi_View ht = new HuaTi_View(this, Memberkey, 100);
			vfMain.addView(ht, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			Fonway.setText("参与的话题");
		}
		if (Way == 3) {
			vfMain.addView(pubReview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			Fonway.setText("发表的书评");
		}

	}

}
