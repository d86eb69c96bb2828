/*
 * Splits one file into threadcount byte ranges, fetches each range on its own PartThread with an
 * HTTP Range request into a preallocated local file, and saves each part's progress through Dao so
 * a later run resumes. download() starts a worker that first joins the previous worker for the
 * same URL. Then prepare() loads or creates the parts, and work() starts a PartThread per
 * unfinished part, joins them and reports finished or stopped. A fresh token object per run,
 * stored in running, lets pause() stop the threads and keeps an old run from clearing a newer one.
 * done and fileSize are shared by the part threads under this object's lock.
 */
package com.valnenix.ebook.bookhome;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Downloads one book file in threadcount parts, can pause and go on later (also after a restart):
 * each part's progress is saved in Dao under the URL.
 * Messages to the handler (msg.obj is a Map with FileLength, BookCode and DownedFileLength):
 * 0 started (FileLength = total), 1 progress (DownedFileLength = bytes done in all, earlier runs
 * included), 3 finished (file complete and closed), 4 paused or failed.
 */
public class Downloader {
	// 每个 URL 最后启动的下载线程（不同页面各有自己的 Downloader，同一文件只能一个线程写）
	private static final Map<String, Thread> workers = new HashMap<String, Thread>();

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private String bookCode;
	private Dao dao;
	// 当前下载的标记；null 表示未在下载
	private volatile Object running;
	/**
	 * Total bytes over all parts of the current run.
	 */
	private int fileSize;
	/**
	 * Bytes saved so far, counting earlier runs, raised only through addDone.
	 */
	private int done;
	/**
	 * Time of the last progress message, used to space them at least 200 ms apart.
	 */
	private long lastReport;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler,
			String bookCode) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		// A count below 1 becomes 1, so prepare never divides by zero.
		this.threadcount = threadcount < 1 ? 1 : threadcount;
		this.mHandler = mHandler;
		this.bookCode = bookCode;
		this.dao = Dao.getInstance(context);
	}

	public boolean isdownloading() {
		return running != null;
	}

	/**
	 * 暂停：立即不再算作下载中，下载线程写完当前这一块后结束
	 */
	public void pause() {
		// Part loops compare running with their token, so clearing it ends them at the next chunk;
		// work() then sends 4, and the next download() makes a new token.
		running = null;
	}

	/**
	 * 已有下载记录时只读 Dao；第一次（在工作线程上）取文件大小、建好本地文件并保存各部分。
	 * 在主线程上且没有记录时不联网，由 download() 的线程去准备。失败返回 null
	 */
	public LoadInfo getDownloaderInfors() {
		// On the main thread prepare(false) never connects; with no saved parts it gives an empty
		// list and this returns LoadInfo(0, 0). E.g. parts [0,499] with 200 done and [500,999]
		// with 100 done give LoadInfo(1000, 300).
		List<DownloadInfo> infos = prepare(Looper.myLooper() != Looper.getMainLooper());
		if (infos == null) {
			sendMessage(4, 0, 0);
			return null;
		}
		int size = 0;
		int complete = 0;
		for (DownloadInfo info : infos) {
			size += info.getEndPos() - info.getStartPos() + 1;
			complete += info.getCompeleteSize();
		}
		return new LoadInfo(size, complete, urlstr);
	}

	/**
	 * 在新线程里下载，立即返回
	 */
	public synchronized void download() {
		// A call while a run is active is ignored.
		if (running != null) {
			return;
		}
		final Object token = new Object();
		running = token;
		// Reading and replacing the URL's entry under one lock means each new worker joins exactly
		// the worker started before it, so only one run writes a file at a time.
		synchronized (workers) {
			final Thread previous = workers.get(urlstr);
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// 先等同一文件的上一个下载线程结束
					if (previous != null) {
						try {
							previous.join();
						} catch (InterruptedException e) {
							// An interrupted wait counts as stopped and sends message 4.
							stopped(token);
							return;
						}
					}
					work(token);
				}
			});
			workers.put(urlstr, worker);
			worker.start();
		}
	}

	/**
	 * 返回各部分记录；没有记录（或本地文件已不在）时，connect 为 true 则取文件大小、预设本地文件
	 * 大小并为每个线程保存一部分，否则返回空列表。出错返回 null
	 */
	private List<DownloadInfo> prepare(boolean connect) {
		List<DownloadInfo> infos = dao.getInfos(urlstr);
		// Saved parts are reused only while the local file still exists; if it was deleted they
		// are rebuilt from scratch.
		if (!infos.isEmpty() && new File(localfile).exists()) {
			return infos;
		}
		if (!connect) {
			return new ArrayList<DownloadInfo>();
		}
		// One class-wide lock stops two Downloaders from both creating the file and saving parts;
		// the check is repeated inside because another may have finished first.
		synchronized (Downloader.class) {
			// 另一个页面的 Downloader 可能刚准备好
			infos = dao.getInfos(urlstr);
			if (!infos.isEmpty() && new File(localfile).exists()) {
				return infos;
			}
			// Stale rows for a missing file are removed before new ones are saved.
			dao.delete(urlstr);
			HttpURLConnection conn = null;
			try {
				conn = open();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				int length = conn.getContentLength();
				// A length of -1 (not sent by the server) or 0 fails, since the ranges need a
				// size.
				if (length <= 0) {
					return null;
				}
				File file = new File(localfile);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// Preallocating the full length lets every part seek to its own offset and write
				// out of order.
				raf.setLength(length);
				raf.close();
				// E.g. length 1000 with 3 threads gives range 333 and parts [0,332], [333,665],
				// [666,999]; the last part takes the remainder.
				int range = length / threadcount;
				infos = new ArrayList<DownloadInfo>();
				for (int i = 0; i < threadcount; i++) {
					int end = i == threadcount - 1 ? length - 1 : (i + 1) * range - 1;
					infos.add(new DownloadInfo(i, i * range, end, 0, urlstr));
				}
				dao.saveInfos(infos);
				return infos;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private void work(Object token) {
		// A run paused while waiting for the previous worker ends here without any message.
		if (running != token) {
			return;
		}
		List<DownloadInfo> infos = prepare(true);
		if (infos == null) {
			stopped(token);
			return;
		}
		// Totals come from the stored parts, so done starts at what earlier runs saved.
		fileSize = 0;
		done = 0;
		for (DownloadInfo info : infos) {
			fileSize += info.getEndPos() - info.getStartPos() + 1;
			done += info.getCompeleteSize();
		}
		sendMessage(0, fileSize, done);
		List<Thread> threads = new ArrayList<Thread>();
		for (DownloadInfo info : infos) {
			// Finished parts are skipped, and no new part starts once the run is paused.
			if (running == token && info.getCompeleteSize() < info.getEndPos() - info.getStartPos() + 1) {
				Thread t = new PartThread(info, token);
				threads.add(t);
				t.start();
			}
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// An interrupted join is treated like a pause for the rest of the run.
				running = null;
			}
		}
		synchronized (this) {
			// Read under the same lock addDone uses; on completion a last progress message at full
			// size goes out before 3.
			if (done >= fileSize) {
				sendMessage(1, fileSize, done);
				sendMessage(3, fileSize, done);
				// Cleared only if no newer run has replaced the token.
				if (running == token) {
					running = null;
				}
				return;
			}
		}
		stopped(token);
	}

	// 暂停或出错
	private void stopped(Object token) {
		synchronized (this) {
			if (running == token) {
				running = null;
			}
		}
		// Reports whatever totals the run reached; both are 0 if prepare failed before work() set
		// them.
		sendMessage(4, fileSize, done);
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
		// A stalled connect or read throws IOException after 15 s or 30 s, which ends that part
		// and leaves its saved count.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		return conn;
	}

	/**
	 * Messages go out at most once per 200 ms unless force is set; e.g. chunks arriving every 50
	 * ms produce about one message per four chunks.
	 */
	private synchronized void addDone(int n, boolean force) {
		done += n;
		long now = System.currentTimeMillis();
		if (force || now - lastReport >= 200) {
			lastReport = now;
			sendMessage(1, fileSize, done);
		}
	}

	private void sendMessage(int what, int fileLength, int downed) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("FileLength", fileLength);
		map.put("BookCode", bookCode);
		map.put("DownedFileLength", downed);
		// what is the message code listed above; obj carries the three totals.
		Message msg = mHandler.obtainMessage(what, map);
		mHandler.sendMessage(msg);
	}

	/**
	 * 下载一部分：从 start+已完成 处续传（Range 请求，RandomAccessFile 定位写入）
	 */
	private class PartThread extends Thread {
		private DownloadInfo info;
		private Object token;

		PartThread(DownloadInfo info, Object token) {
			this.info = info;
			this.token = token;
		}

		@Override
		public void run() {
			// Resumes after the bytes already saved: a part [333,665] with 100 done asks for
			// bytes=433-665.
			int pos = info.getStartPos() + info.getCompeleteSize();
			int end = info.getEndPos();
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream in = null;
			long lastSave = System.currentTimeMillis();
			try {
				conn = open();
				conn.setRequestProperty("Range", "bytes=" + pos + "-" + end);
				int code = conn.getResponseCode();
				// Any other status ends the part with its count unchanged, so work() finds done <
				// fileSize and sends 4.
				if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
					return;
				}
				in = conn.getInputStream();
				// 服务器不支持 Range 时跳过已有的字节
				if (code == HttpURLConnection.HTTP_OK) {
					long skip = pos;
					while (skip > 0) {
						long n = in.skip(skip);
						if (n <= 0) {
							// A stream that cannot skip far enough ends the part rather than write
							// bytes at the wrong offset.
							return;
						}
						skip -= n;
					}
				}
				raf = new RandomAccessFile(localfile, "rw");
				raf.seek(pos);
				byte[] buf = new byte[8192];
				int n;
				// Each read is capped at end - pos + 1 so a part never writes into the next one;
				// at pos 660 with end 665 at most 6 bytes are read.
				while (running == token && pos <= end
						&& (n = in.read(buf, 0, Math.min(buf.length, end - pos + 1))) != -1) {
					raf.write(buf, 0, n);
					pos += n;
					info.setCompeleteSize(info.getCompeleteSize() + n);
					addDone(n, pos > end);
					// Progress is saved at most every 500 ms while reading.
					if (System.currentTimeMillis() - lastSave >= 500) {
						lastSave = System.currentTimeMillis();
						dao.updataInfos(info.getThreadId(), info.getCompeleteSize(), urlstr);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// The final save records the exact count after success, pause or error, which the
				// next run resumes from.
				dao.updataInfos(info.getThreadId(), info.getCompeleteSize(), urlstr);
			}
		}
	}
}
