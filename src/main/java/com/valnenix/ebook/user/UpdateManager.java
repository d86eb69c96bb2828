/*
 * Offers an update in a two-button dialog and, on consent, shows a progress dialog and streams the
 * APK on a worker thread. The worker reports through a DownloadCallback whose progress and
 * completion are posted to mHandler. It also polls the cancel flag that the progress dialog's
 * button sets. A finished file is then opened with the package installer.
 */
package com.valnenix.ebook.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnenix.ebook.R;
import com.valnenix.utils.CustomDialog;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.update.network.DownloadCallback;
import com.valnenix.utils.update.po.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：询问是否更新，下载新版本 APK 到 Const.apkSavepath（显示进度），完成后打开安装界面。
 */
public class UpdateManager {
	private Context mContext;
	/**
	 * Bound to the thread that constructs the manager, which must be the main thread for the
	 * posted view updates.
	 */
	private Handler mHandler = new Handler();
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView progressCount_text;
	// 用户取消下载
	private volatile boolean interceptFlag = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 询问是否更新到 version，更新则从 url 下载 APK
	 */
	public void checkUpdateInfo(final String url, String version) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新版本 " + version + "，是否更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Style 2 dialogs do not close on their own, so each listener dismisses.
				dialog.dismiss();
				showDownloadDialog(url);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create(2).show();
	}

	/* 下载进度对话框，取消则停止下载 */
	private void showDownloadDialog(final String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.upgrade_apk, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
		progressCount_text = (TextView) v.findViewById(R.id.progressCount_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		// Back cannot close it, so the Cancel button is the way to stop the download.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();

		// Cleared before each download so an earlier cancel does not stop this one.
		interceptFlag = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk(url, new DownloadCallback() {
					public boolean onCancel() {
						// Polled on the worker for each chunk; volatile makes the main thread's
						// write visible there.
						return interceptFlag;
					}

					public void onDownloadPreare() {
					}

					// Views are touched only inside the posted runnable, on the main thread.
					public void onChangeProgress(final int progress) {
						mHandler.post(new Runnable() {
							public void run() {
								mProgress.setProgress(progress);
								progressCount_text.setText(progress + "%");
							}
						});
					}

					public void onCompleted(final boolean isCompleted, String errorMsg) {
						mHandler.post(new Runnable() {
							public void run() {
								downloadDialog.dismiss();
								if (isCompleted) {
									installApk();
								}
							}
						});
						// A cancel reports null, so only failures show a message; the dialog is
						// dismissed either way.
						if (!isCompleted && errorMsg != null) {
							DialogUtils.showPopMsgInHandleThread(mContext, mHandler, errorMsg);
						}
					}
				});
			}
		}).start();
	}

	/* 下载 url 到 Const.apkSavepath（工作线程），每读一块就询问是否取消并报告进度 */
	private void downloadApk(String url, DownloadCallback callback) {
		File apkFile = new File(Const.apkSavepath);
		try {
			callback.onDownloadPreare();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 answer fails before any file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				callback.onCompleted(false, "下载失败");
				return;
			}
			// Is -1 when the server sends no length; progress then stays 0 until the final 100.
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			long count = 0;
			int lastProgress = -1;
			byte buf[] = new byte[8192];
			boolean cancelled = false;
			try {
				int numread;
				while ((numread = is.read(buf)) != -1) {
					// Checked before writing, so the chunk read after a cancel is discarded and
					// the partial file deleted.
					if (callback.onCancel()) {
						cancelled = true;
						break;
					}
					fos.write(buf, 0, numread);
					count += numread;
					// Example: 4,096 of 8,192 bytes gives 50; long arithmetic keeps count * 100
					// from overflowing on big files.
					int progress = length > 0 ? (int) (count * 100 / length) : 0;
					// Reporting only changed percentages caps the posts at about 101 per download.
					if (progress != lastProgress) {
						lastProgress = progress;
						callback.onChangeProgress(progress);
					}
				}
			} finally {
				// These closes run even when a read or write throws; the outer catch then deletes
				// the partial file.
				fos.close();
				is.close();
				conn.disconnect();
			}
			if (cancelled) {
				apkFile.delete();
				callback.onCompleted(false, null);
			} else {
				callback.onChangeProgress(100);
				callback.onCompleted(true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			apkFile.delete();
			callback.onCompleted(false, "下载失败");
		}
	}

	/* 打开安装界面 */
	private void installApk() {
		File apkfile = new File(Const.apkSavepath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package MIME type opens the system installer; NEW_TASK lets a
		// non-activity context start it.
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
