package com.valnenix.utils.ui;

/**
 * Holds the main activity, set when it is created.
 */
public class Application {
	public static AppMainInterface appMain;
}
