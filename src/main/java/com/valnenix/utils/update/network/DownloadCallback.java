/*
 * Callbacks for a download: cancellation query, preparation, progress and completion with error
 * message.
 */
package com.valnenix.utils.update.network;

public interface DownloadCallback {
	public boolean onCancel();
	public void onDownloadPreare();
	public void onChangeProgress(int progress);
	public void onCompleted(boolean isCompleted, String errorMsg);

}
