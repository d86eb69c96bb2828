package com.valnenix.ebook.bookhome;

/**
 * State of one download: total size, bytes done and the URL.
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String urlstring;

	/**
	 * Both sizes are byte counts. fileSize is 0 while no records exist.
	 */
	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public String getUrlstring() {
		return urlstring;
	}
}
