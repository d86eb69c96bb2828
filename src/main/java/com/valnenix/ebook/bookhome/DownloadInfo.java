package com.valnenix.ebook.bookhome;

/**
 * One part of a download: the byte range [startPos, endPos] (inclusive) and how many of its bytes
 * are saved.
 */
public class DownloadInfo {
	/**
	 * Index of the part within the file. Together with the URL it is the key of its row in Dao.
	 */
	private int threadId;
	private int startPos;
	private int endPos;
	/**
	 * Bytes already written. The part is done when this equals endPos - startPos + 1, e.g. 100 for
	 * the range 0..99.
	 */
	private int compeleteSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
