/*
 * Shows one member's collection by wrapping a Collect_bookView under a title bar, inside the
 * MoreFrame window stack. Its back button pops the top MoreFrame window and then calls the
 * optional SReback listener.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.utils.ui.WindowsBase;

/**
 * 介绍:进入个人中心查看我的收藏
 */
public class CollectBookView extends WindowsBase {
	/**
	 * Told when the window is closed with its back button, so the caller can refresh its counts.
	 */
	public interface SReback {
		void sreback();
	}

	private SReback mReback;

	public CollectBookView(Context context, int MemberKey) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.collectbook_view, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout layoutBtnback = (LinearLayout) findViewById(R.id.layoutBtnback);
		LinearLayout btnHuaTi = (LinearLayout) findViewById(R.id.btnHuaTi);

		// MemberKey is handed on unchanged to the inner view.
		Collect_bookView collectView = new Collect_bookView(context, MemberKey);
		btnHuaTi.addView(collectView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutBtnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is closed before the callback runs, so the listener sees the previous
				// window already on top. With no listener set, only the close happens.
				MoreFrame.closeWin();
				if (mReback != null)
					mReback.sreback();
			}
		});
	}

	/**
	 * A later call replaces the earlier listener, and null turns the callback off.
	 */
	public void setReback(SReback reback) {
		mReback = reback;
	}
}
