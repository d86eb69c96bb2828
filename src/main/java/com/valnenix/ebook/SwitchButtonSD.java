/*
 * Adds a second listener typed to SwitchButtonSD. dispatchChange calls the inherited SwitchButton
 * listener first and then this one, so both can be set at once.
 */
package com.valnenix.ebook;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 个人中心 SD 设置（偏好 "SD"）的开关：外观和行为同 SwitchButton，监听者收到的是 SwitchButtonSD。
 */
public class SwitchButtonSD extends SwitchButton {
	/**
	 * This field is separate from the parent's private listener; setOnChangeListener is chosen by
	 * parameter type.
	 */
	private OnChangeListener listener = null;

	public interface OnChangeListener {
		void onChange(SwitchButtonSD sb, boolean state);
	}

	public SwitchButtonSD(Context context) {
		super(context);
	}

	public SwitchButtonSD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void dispatchChange(boolean state) {
		super.dispatchChange(state);
		if (listener != null) {
			listener.onChange(this, state);
		}
	}
}
