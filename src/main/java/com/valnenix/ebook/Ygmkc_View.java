/*
 * Shows a panel built from activity_grzxkecheng, with a KechengView for the given MemberKey inside
 * its btnkecheng container. The back button closes the window through MoreFrame.closeWin.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

public class Ygmkc_View extends WindowsBase {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;


	public Ygmkc_View(Context context,int MemberKey) {
		super(context);
		this.progressDlgEx = new ProgressDialogEx(getContext(),
				this.mHandler);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.activity_grzxkecheng, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout layoutBtnback = (LinearLayout) this
				.findViewById(R.id.layoutBtnback);
		final LinearLayout btnkecheng=(LinearLayout)this.findViewById(R.id.btnkecheng);
		 // MemberKey is passed to KechengView unchanged; this class does not use it otherwise.
		 KechengView kechengview=new KechengView(context,MemberKey);
			btnkecheng.addView(kechengview);
						

		layoutBtnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MoreFrame.closeWin();
			}
		});
	}

}
