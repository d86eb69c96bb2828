/*
 * Inflates the act_frame layout to fill this window and puts one Ygmkc_View, built for the member
 * key passed in, into its ViewFlipper. Callers choose the key; it is not read from Data.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.utils.ui.WindowsBase;

public class Grzxkecheng extends WindowsBase {
	
	private ViewFlipper viewFlipper;
	private Ygmkc_View Ygmkc_View;
	public Grzxkecheng(Context context,int Memberkey) {
		super(context);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.act_frame, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		viewFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
		Ygmkc_View =new Ygmkc_View(context,Memberkey);
		viewFlipper.addView(Ygmkc_View);

		
		
	}

}
