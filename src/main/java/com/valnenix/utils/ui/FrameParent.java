package com.valnenix.utils.ui;

/**
 * A root window that holds a stack of windows (isRootWindow is true).
 */
public interface FrameParent {
	/**
	 * The window on top of the stack.
	 */
	WindowsBase getCurrentDialog();
}
