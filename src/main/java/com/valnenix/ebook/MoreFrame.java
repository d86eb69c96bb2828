/*
 * Hosts a stack of windows inside a ViewFlipper, with GrzxView as the permanent bottom entry. The
 * static addWin, closeWin and clearWin act on the most recently constructed MoreFrame through a
 * static reference, so one must be built before they are called. Pushing slides the new window in
 * with the left animations, popping slides back with the right ones, and onBack pops until only
 * the bottom view remains.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.valnenix.utils.ui.WindowsBase;

public class MoreFrame extends WindowsBase{
	private ViewFlipper viewFlipper;
	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation rightInAnimation;
	Animation rightOutAnimation;

	public GrzxView grzxView;
	/**
	 * Set by the constructor; constructing another MoreFrame replaces the reference used by the
	 * static methods.
	 */
	private static MoreFrame moreFrame = null;

	public MoreFrame(Context context) {
		super(context);
		moreFrame = this;		
		LinearLayout viewGroup;	
		LayoutInflater inflater = LayoutInflater.from(context);
		viewGroup = (LinearLayout)inflater.inflate(R.layout.grzxview,null);
		addView(viewGroup,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_out);
		
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		grzxView = new GrzxView(context);
		viewFlipper.addView(grzxView);
	}
	
	public static void clearWin() {
		// Removes every child above index 0, e.g. with 4 children it removes 3 starting at index
		// 1; with only the root present it removes nothing.
		moreFrame.viewFlipper.removeViews(1, moreFrame.viewFlipper.getChildCount() - 1);
		moreFrame.viewFlipper.setDisplayedChild(0);
	} 
	
	public static void addWin(WindowsBase win) {		
		moreFrame.viewFlipper.setInAnimation(moreFrame.leftInAnimation); 
		moreFrame.viewFlipper.setOutAnimation(moreFrame.leftOutAnimation);
		moreFrame.viewFlipper.addView(win);
		// The new window is the last child, so showNext moves from the current top onto it.
		moreFrame.viewFlipper.showNext();
	}
	
	public static void closeWin() {
		moreFrame.viewFlipper.setOutAnimation(moreFrame.rightOutAnimation);
		moreFrame.viewFlipper.setInAnimation(moreFrame.rightInAnimation);		
		// Shows the previous child before removing the last one, so the view being removed is no
		// longer the one displayed; this expects the top window to be the one on screen.
		moreFrame.viewFlipper.showPrevious();		
		moreFrame.viewFlipper.removeViewAt(moreFrame.viewFlipper.getChildCount() - 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the topmost child, which the cast requires to be a WindowsBase.
		WindowsBase win = (WindowsBase)viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
		win.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onResume() {
		grzxView.onResume();
	}

	@Override
	public boolean onBack() {
		// Returning false at the root lets the caller handle the back press itself.
		if(viewFlipper.getChildCount() == 1)
			return false;
		if(viewFlipper.getChildCount() > 1) {
			closeWin();
			return true;
		}			
		return false;
	}

	
	
}
