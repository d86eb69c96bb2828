/*
 * Wraps a member's review list so it can be shown as a window. It inflates ht_view, puts a
 * PubRe_view for the given member key into the btnHuaTi container, and wires the back button. The
 * HtWay area is hidden unless the key matches Data.getInstance().MemberKey.
 */
package com.valnenix.ebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnenix.ebook.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

/**
 * 发表书评
 * @ClassName: PubReview
 */
public class PubReview extends WindowsBase {
	
	private Handler mHandler = new Handler();
	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

	public PubReview(Context context,int MemberKey) {
		super(context);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.ht_view, null);
		addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout layoutBtnback = (LinearLayout) findViewById(R.id.layoutBtnback);
		LinearLayout btnHuaTi = (LinearLayout) findViewById(R.id.btnHuaTi);
		final FrameLayout HtWay = (FrameLayout) findViewById(R.id.HtWay);
		
		// 非本人时隐藏
		if(MemberKey!=Data.getInstance().MemberKey)
			HtWay.setVisibility(View.GONE);

		

		PubRe_view huaTiView = new PubRe_view(context, MemberKey);
		btnHuaTi.addView(huaTiView);
		
		layoutBtnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In OtherUserMessageActivity the list is the activity's only window: close it.
				if (getContext() instanceof OtherUserMessageActivity) {
					((Activity) getContext()).finish();
				} else {
					// Any other host closes the window through MoreFrame's static closeWin.
					MoreFrame.closeWin();
				}
			}
		});

		

	}

}
