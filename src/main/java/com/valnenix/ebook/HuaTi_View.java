/*
 * Shows a member's topic list (HuaTiView) under a back bar, hiding the HtWay posting area unless
 * that member is the signed-in one. Back either finishes OtherUserMessageActivity or closes the
 * MoreFrame window.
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
 * 介绍:进入个人中心查看我的话题
 */
public class HuaTi_View extends WindowsBase{

	public HuaTi_View(Context context,int MemberKey,int type) {
		super(context);
		LinearLayout layoutHt = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ht_view, null);
		this.addView(layoutHt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout layoutBtnback=(LinearLayout) findViewById(R.id.layoutBtnback);
		LinearLayout btnHuaTi=(LinearLayout) findViewById(R.id.btnHuaTi);
		//添加发帖权限
		FrameLayout HtWay=(FrameLayout) findViewById(R.id.HtWay);
		
		// Compared with the signed-in member's key from Data, so viewing someone else's topics
		// hides posting.
		if (MemberKey != Data.getInstance().MemberKey) {
			HtWay.setVisibility(View.GONE);
		}
		
		HuaTiView huaTiView=new HuaTiView(context,MemberKey,type);
		btnHuaTi.addView(huaTiView);
		layoutBtnback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// In OtherUserMessageActivity the list is the activity's only window: close it.
				if (getContext() instanceof OtherUserMessageActivity) {
					((Activity) getContext()).finish();
				} else {
					MoreFrame.closeWin();
				}
			}
		});
	}
	
	/**
	 * Field initialisers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
}
