/*
 * Builds a full-size container from the act_frame layout and stacks two pages in its ViewFlipper.
 * A Yjfk_View goes in first, then a HuaTi_View built with the MemberKey from Data and 0 as its
 * last argument. The flipper therefore opens on the Yjfk_View page.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.ebook.data.Data;
import com.valnenix.utils.ui.WindowsBase;

/**
 * 个人中心的frame
 *
 */
public class GrzxFrame extends WindowsBase {
	
	private ViewFlipper viewFlipper;
	private Yjfk_View Yjfk_View;
	private HuaTi_View huaTi_View;

	public GrzxFrame(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.act_frame, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		viewFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
		Yjfk_View = new Yjfk_View(context);
		viewFlipper.addView(Yjfk_View);
		huaTi_View =new HuaTi_View(context, Data.getInstance().MemberKey,0);
		viewFlipper.addView(huaTi_View);
	}

}
