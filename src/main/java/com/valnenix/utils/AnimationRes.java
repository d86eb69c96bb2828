/*
 * Builds horizontal slide-in and slide-out animations that share one duration and an accelerating
 * curve.
 */
package com.valnenix.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for switching windows.
 */
public class AnimationRes {
	/**
	 * Milliseconds.
	 */
	private static final int DURATION = 300;

	// 从右侧进入
	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	// 向左侧退出
	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	// 从左侧进入
	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	// 向右侧退出
	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Offsets are fractions of the parent's width, so 1.0 starts or ends one full parent width to
	 * the right; the vertical offset stays 0.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		// Starts slow and speeds up.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
