package com.valnenix.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * All comments on one course (extra "bookKey", int): a CommentView under a title bar whose back
 * button closes the screen.
 */
public class CommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// If the extra is missing, the key is 0.
		int bookKey = getIntent().getIntExtra("bookKey", 0);

		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
		CommentView commentView = new CommentView(this, bookKey, 0);
		layoutMain.addView(commentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
	}
}
