package com.valnenix.utils;

/**
 * A rectangle on the screen: position and size in pixels.
 */
public class CRect {
	/**
	 * Fields are set directly and never checked, so any int is accepted.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
}
