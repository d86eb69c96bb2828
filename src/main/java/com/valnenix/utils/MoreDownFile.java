package com.valnenix.utils;

import android.os.Handler;

/**
 * Notes which book a download belongs to. It starts nothing itself: the DownloadTask and
 * Downloader created right after it do the download.
 */
public class MoreDownFile {
	private Handler handler;
	private int bookCode;

	public MoreDownFile(Handler handler, int bookCode) {
		this.handler = handler;
		this.bookCode = bookCode;
	}
}
