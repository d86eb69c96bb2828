package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of every screen window: a LinearLayout that the frames stack in a ViewFlipper and that
 * receives the activity's life-cycle calls. The calls do nothing here.
 */
public class WindowsBase extends LinearLayout {
	// 显示此窗口时是否显示底部主菜单
	public boolean isShowMainMenu = true;
	// 根窗口（帧）实现 FrameParent
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
	}

	public WindowsBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onInit() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Back key: true when the window handled it, false lets the activity ask to exit.
	 */
	public boolean onBack() {
		return false;
	}
}
