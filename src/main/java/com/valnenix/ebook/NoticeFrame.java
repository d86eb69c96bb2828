/*
 * Shows a notice panel by inflating the frame_notice layout and adding it to this WindowsBase so
 * it fills both dimensions. The onInit and onResume hooks only defer to the base class, and
 * activity results are ignored.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valnenix.utils.ui.WindowsBase;

public class NoticeFrame extends WindowsBase {
	
	private Handler mHandler = new Handler();

	public NoticeFrame(Context context) {
		super(context);
		// With a null parent the root's own XML layout params are dropped, so the MATCH_PARENT
		// params given to addView below decide its size.
		LinearLayout ll = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.frame_notice, null);
		this.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout layoutMain = (LinearLayout)ll.findViewById(R.id.layoutMain);

	}

	@Override
	public void onInit() {
		super.onInit();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	

}
