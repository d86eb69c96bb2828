/*
 * Hosts a ViewFlipper used as a stack of forum windows, with a ForumView at the bottom. The
 * constructor stores itself in a static field so that any window can call addWin to push a
 * WindowsBase with a left slide, or closeWin to pop the top one with a right slide. onBack pops
 * while more than one window is stacked. onActivityResult passes results to the topmost window.
 * onResume rebuilds the stack down to a fresh ForumView.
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

public class ForumFrameView extends WindowsBase {
	
	/**
	 * Set by each constructor call; addWin and closeWin act on the most recently built instance
	 * and need one to exist.
	 */
	private static ForumFrameView forumFrameView;
	private ForumView forumView;
	Animation leftInAnimation;
	Animation leftOutAnimation;
	Animation rightInAnimation;
	Animation rightOutAnimation;
	private ViewFlipper viewFlipper;
	public ForumFrameView(final Context context) {
		super(context);
		forumFrameView = this;
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.forumframeview, null);
		addView(layout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.right_out);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		forumView = new ForumView(context);
		viewFlipper.addView(forumView);
	}

	public static void addWin(WindowsBase win) {
		forumFrameView.viewFlipper.setInAnimation(forumFrameView.leftInAnimation);
		forumFrameView.viewFlipper.setOutAnimation(forumFrameView.leftOutAnimation);
		forumFrameView.viewFlipper.addView(win);
		forumFrameView.viewFlipper.showNext();
	}

	public static void closeWin() {
		forumFrameView.viewFlipper.setInAnimation(forumFrameView.rightInAnimation);
		forumFrameView.viewFlipper.setOutAnimation(forumFrameView.rightOutAnimation);
		forumFrameView.viewFlipper.showPrevious();
		// showPrevious runs first so the flipper moves off the top window before it is removed;
		// with three windows it shows the second and then deletes the third.
		forumFrameView.viewFlipper.removeViewAt(forumFrameView.viewFlipper.getChildCount()-1);
	}

	@Override
	public void onActivityResult(int requestCode, int ressultCode, Intent data) {
		WindowsBase win = (WindowsBase) viewFlipper.getChildAt(viewFlipper.getChildCount()-1);
		win.onActivityResult(requestCode, ressultCode, data);
	}

	@Override
	public boolean onBack() {
		// Returning false when only the root ForumView is left lets the caller handle back itself.
		if(viewFlipper.getChildCount()==1)return false;//默认第一个
		if(viewFlipper.getChildCount()>1){//其他，可以往前幕推，删除
			closeWin();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		viewFlipper.removeAllViews();
		forumView = new ForumView(getContext());
		viewFlipper.addView(forumView);
	}
}
