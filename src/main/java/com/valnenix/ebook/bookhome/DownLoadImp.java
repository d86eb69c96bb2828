package com.valnenix.ebook.bookhome;

/**
 * A running book download that can be stopped (kept in Data by book code).
 */
public interface DownLoadImp {
	/**
	 * Ends the running download for its book.
	 */
	void stop();
}
