/*
 * Inflates the act_frame layout to fill this window and puts a single Xttz_View in its
 * ViewFlipper, so the flipper only ever has that one page to show.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.utils.ui.WindowsBase;

public class GrzxXttz extends WindowsBase {
	
	private ViewFlipper viewFlipper;
	private Xttz_View Xttz_View;
	public GrzxXttz(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.act_frame, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		viewFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
		Xttz_View =new Xttz_View(context);
		viewFlipper.addView(Xttz_View);

		
		
	}

}
