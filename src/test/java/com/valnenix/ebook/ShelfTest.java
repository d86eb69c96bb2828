/*
 * Drives the app's course shelf on the phone and pad layouts under Robolectric, against local HTTP
 * servers that serve files from stubs/server/files. Each scenario begins with start(), which fills
 * BookDb with sample courses (covers fetched from Define.BASEIMGADDR), can put them all in one
 * folder, and launches the main activity. Helpers then click views, confirm dialogs and wait on
 * background work through AppRunner. Static state links the helpers: request carries an intent
 * from followForResult to backWithResult, and tabs holds the setDialog calls caught by recordTabs.
 * withCuttingServer points BASEIMGADDR at a CuttingServer that can stall a package after 4096
 * bytes, which the pause and resume scenarios depend on.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.config.Define;
import com.valnenix.ebook.bookhome.Dao;
import com.valnenix.ebook.bookhome.MakeGroupActivity;
import com.valnenix.ebook.bookhome.MakeGroupPadActivity;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.play.ContentActivity;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** S1-S9: the shelf ("我的课程"), its downloads, folders and local search, phone and pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {
	/** Courses of the sample data: key, name, cover, package. */
	/** The size of course 1001's package on the server. */
	static final int SIZE = (int) new File("stubs/server/files/book/hanzi-qimeng.book").length();
	/**
	 * Rows are read by index: [0] course key (Integer), [1] name, [2] cover file name under
	 * img/bk/ and under the path base, [3] package file on the server. Courses 1001, 1009 and 1013
	 * share one package. start(n) takes the first n rows, so n can be at most 5.
	 */
	static final Object[][] COURSES = { { 1001, "快乐识字（上）", "b1001.png", "hanzi-qimeng.book" },
			{ 1004, "数字连连看", "b1004.png", "shuxue-youxi.book" }, { 1009, "看图说话", "b1009.png", "hanzi-qimeng.book" },
			{ 1010, "认识时间", "b1010.png", "shuxue-youxi.book" }, { 1013, "英语字母歌", "b1013.png", "hanzi-qimeng.book" } };

	/** Puts the first n sample courses on the shelf as the purchased list does (cover saved, row added), then starts the app. */
	static Activity start(boolean pad, int n) throws Exception {
		// Same as the three-argument form with no folder, so every course stays ungrouped.
		return start(pad, n, null);
	}

	/** As above, with all of them in a folder of that name made earlier, when folder is not null. */
	static Activity start(boolean pad, int n, String folder) throws Exception {
		// The covers fetched below come from Define.BASEIMGADDR, so a server has to be answering
		// before the loop runs.
		AppRunner.screen(pad);
		TestServer.start();
		// From here on, Robolectric reports external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Written before launch, so the main activity reads this value on its first start.
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		BookDb db = new BookDb(RuntimeEnvironment.getApplication());
		for (int i = 0; i < n; i++) {
			Object[] c = COURSES[i];
			// Each cover is saved under the path base with its server file name. mkdirs creates
			// the base directory on the first course.
			File cover = new File(Define.getPathBase() + c[2]);
			cover.getParentFile().mkdirs();
			try (InputStream in = new URL(Define.BASEIMGADDR + "img/bk/" + c[2]).openStream();
					FileOutputStream out = new FileOutputStream(cover)) {
				// The whole cover is copied, and try-with-resources closes both streams even if
				// the copy fails.
				in.transferTo(out);
			}
			// The row stores the path of the cover saved locally. Rows go in COURSES order, and
			// later scenarios treat the last one added as the newest.
			db.addBook(0, 0, (String) c[1], (Integer) c[0], 0, "", cover.getPath(), "作者", 1, (String) c[3], 1);
		}
		// The update has no WHERE clause, so it moves every row of AppBookList into the new
		// folder, not only the rows added by this call.
		if (folder != null) {
			db.addBookFolder(0, folder, 0);
			db.getWritableDatabase().execSQL("update AppBookList set AppBookFolderKey=?", new Object[] { db.getLastBookFolderKey() });
		}
		// The idle gives the shelf time to load before callers read its views.
		Activity main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		AppRunner.idle(300);
		return main;
	}

	/**
	 * Returns the popup the app showed most recently. Code that can run before any popup appears
	 * checks this for null.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The tabs asked of the main screen, noted, not built (the store and the personal centre have their own tests). */
	static final java.util.List<String> tabs = new java.util.ArrayList<>();

	/**
	 * Swaps Application.appMain for a dynamic proxy. Each setDialog call records its first
	 * argument in tabs and does nothing else. Every other method is forwarded to main by
	 * reflection, so main has to implement AppMainInterface. tabs is cleared each time, so it only
	 * holds calls made after this point.
	 */
	static void recordTabs(Activity main) {
		tabs.clear();
		Application.appMain = (AppMainInterface) java.lang.reflect.Proxy.newProxyInstance(
				ShelfTest.class.getClassLoader(), new Class<?>[] { AppMainInterface.class }, (o, m, a) -> {
					if (m.getName().equals("setDialog")) {
						tabs.add((String) a[0]);
						return null;
					}
					return m.invoke(main, a);
				});
	}

	/**
	 * Sets the TYPE_WIFI network info to CONNECTED or DISCONNECTED. It is always marked available,
	 * and connected only when on is true.
	 */
	static void wifi(Activity a, boolean on) {
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Assertions search this text for newline-separated runs such as a folder name followed by its
	 * count, so they depend on the order of the views on screen.
	 */
	static String screen(Activity a) {
		return AppRunner.texts(a.getWindow().getDecorView());
	}

	/**
	 * Opens the top menu through imList, checks that it is showing, clicks the entry inside its
	 * content view, then lets the posted work run.
	 */
	static void menu(Activity main, int entry) throws Exception {
		main.findViewById(R.id.imList).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(entry).performClick();
		AppRunner.idle(100);
	}

	/** S1 on either screen: a shelf with a folder opens by group; the top menu sorts by time and by group. */
	static void shelf(boolean pad) throws Exception {
		// Two courses in a folder: the group view shows ungrouped with 0 and the folder with 2.
		Activity main = start(pad, 2, "语文");
		String texts = screen(main);
		assertTrue(texts, texts.contains("未分组\n共0本") && texts.contains("语文\n共2本"));
		AppRunner.screenshot(main, pad ? "shelf-s1-group-pad" : "shelf-s1-group-phone");
		// The time entry lists the course names themselves, and the ungrouped tile goes away.
		menu(main, R.id.tvCourse3);
		texts = screen(main);
		assertTrue(texts, texts.contains((String) COURSES[0][1]) && texts.contains((String) COURSES[1][1]) && !texts.contains("未分组"));
		AppRunner.screenshot(main, pad ? "shelf-s1-pad" : "shelf-s1-phone");
		menu(main, R.id.tvCourse4);
		assertTrue(screen(main).contains("语文\n共2本"));
	}

	@Test
	public void s1ShelfByTimeAndByGroupPhone() throws Exception {
		shelf(false);
	}

	@Test
	public void s1ShelfByTimeAndByGroupPad() throws Exception {
		shelf(true);
	}

	@Test
	public void byGroupIsRefusedOnlyWhileThereIsNoFolder() throws Exception {
		// An empty shelf with no folder. The HasBook view is visible at this point.
		Activity main = start(false, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.HasBook).getVisibility());
		// With no folder to show, the by-group entry only shows a toast.
		menu(main, R.id.tvCourse4);
		assertTrue(ShadowToast.showedToast("暂无分组"));
		// the menu stays open; a folder made meanwhile lets the same entry switch
		assertTrue(popup().isShowing());
		// The folder is written straight to the database while the menu is still open, and the
		// same entry then shows it with no courses.
		new BookDb(main).addBookFolder(0, "英语", 0);
		popup().getContentView().findViewById(R.id.tvCourse4).performClick();
		assertTrue(screen(main).contains("英语\n共0本"));
	}

	@Test
	public void downloadsFollowTheWifiOnlySetting() throws Exception {
		// One course, not downloaded. With Wi-Fi off and no setting stored, the cover asks for
		// confirmation with the mobile-network warning.
		Activity main = start(false, 1);
		wifi(main, false);
		View cover = main.findViewById(R.id.ivHotread0);
		cover.performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("当前在2G/3G网络环境下，确定下载吗？"));
		tap(dialog(), R.id.negativeButton);
		// With the Wi-Fi-only preference set to "T", the tap only shows a toast. The latest dialog
		// is still the one dismissed above, so it is not showing.
		SharedPreferencesUtils.put(main, "Wifi", "T");
		cover.performClick();
		AppRunner.idle(100);
		assertTrue(ShadowToast.showedToast("请先开启WIFI"));
		assertFalse(dialog().isShowing());
		// Once Wi-Fi is on, the plain confirmation appears instead of the warning.
		wifi(main, true);
		cover.performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("提示\n确定下载吗？"));
	}

	@Test
	public void aCourseWithoutItsCoverIsStillMarkedDownloadedAndReported() throws Exception {
		Activity main = start(false, 0);
		// The cover path names a file that is never written.
		new BookDb(main).addBook(0, 0, "看图说话", 1009, 0, "", Define.getPathBase() + "missing.png", "", 1, "hanzi-qimeng.book", 1);
		menu(main, R.id.tvCourse3);
		int before = BookDataService.downBook(1009).getInt("DownNum");
		main.findViewById(R.id.ivHotread0).performClick();
		tap(dialog(), R.id.positiveButton);
		// Waits up to 10 s for the unpacked content.xml. The download count read from
		// BookDataService must still grow by two.
		assertTrue(waitFor(10000, () -> new File(Define.getPathBase() + "1009/content.xml").exists()));
		AppRunner.idle(500);
		assertEquals(before + 2, BookDataService.downBook(1009).getInt("DownNum"));
	}

	@Test
	public void thePadMoveScreenShowsFourFoldersARow() throws Exception {
		// Pad with course 1 in folder one, plus three empty folders. The move screen shows
		// ungrouped, one, two, three and four, four to a row.
		Activity main = start(true, 1, "一");
		BookDb db = new BookDb(main);
		for (String name : new String[] { "二", "三", "四" }) {
			db.addBookFolder(0, name, 0);
		}
		menu(main, R.id.tvCourse3);
		// A long click enters edit mode, framelayout0 checks the first course, and tvMove opens
		// the move screen.
		main.findViewById(R.id.ivHotread0).performLongClick();
		main.findViewById(R.id.framelayout0).performClick();
		main.findViewById(R.id.tvMove).performClick();
		Activity move = followForResult(main);
		assertTrue(screen(move).contains("未分组\n共0本\n一\n共1本\n二\n共0本\n三\n共0本\n四"));
		// In a row of four, cell 3 holds folder three (ungrouped 0, one 1, two 2, three 3). In the
		// folder list, which has no ungrouped entry, three is at index 2.
		move.findViewById(R.id.ivHotread3).performClick();
		java.util.Map three = (java.util.Map) db.getBookFolderList().get(2);
		assertEquals("三", three.get("Name"));
		assertEquals(1, db.getBookNumOfFolder(Integer.parseInt(three.get("AppBookFolderKey").toString())));
	}

	/** Taps the dialog's button (positiveButton / negativeButton) and runs what it posts. */
	static void tap(Dialog d, int id) throws Exception {
		// Failing here means the expected dialog never opened or was already closed.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		AppRunner.idle(100);
	}

	/**
	 * Polls c for up to ms milliseconds and reports whether it became true.
	 */
	static boolean waitFor(long ms, Callable<Boolean> c) throws Exception {
		return AppRunner.waitFor(ms, c);
	}

	@Test
	public void s2s3CourseDownloadsWithProgressIsReportedThenOpensInTheReaderPhone() throws Exception {
		downloadAndOpen(false);
	}

	@Test
	public void s2s3CourseDownloadsWithProgressIsReportedThenOpensInTheReaderPad() throws Exception {
		downloadAndOpen(true);
	}

	/** S2 and S3 on either screen: the first tap downloads (progress, "下载完成", downBook), the next opens the reader. */
	static void downloadAndOpen(boolean pad) throws Exception {
		// One course, 1001. Its download icon is visible before anything is tapped.
		Activity main = start(pad, 1);
		int before = BookDataService.downBook(1001).getInt("DownNum");
		View cover = main.findViewById(R.id.ivHotread0);
		final View icon = main.findViewById(R.id.DownFile1);
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar1);
		assertEquals(View.VISIBLE, icon.getVisibility());
		cover.performClick();
		// The screen text is the failure message, so a missing dialog shows what was on screen
		// instead.
		assertTrue(screen(main), AppRunner.texts(dialog().getWindow().getDecorView()).contains("确定下载吗"));
		tap(dialog(), R.id.positiveButton);
		final File book = new File(Define.getPathBase() + "1001.book");
		// The icon disappearing marks a finished download. The wait allows up to 10 s.
		assertTrue(waitFor(10000, () -> icon.getVisibility() == View.GONE));
		assertTrue(ShadowToast.showedToast("下载完成"));
		assertEquals(new File("stubs/server/files/book/hanzi-qimeng.book").length(), book.length());
		// The progress bar's maximum equals the package's full length, so it counts bytes.
		assertEquals(book.length(), bar.getMax());
		assertTrue(new File(Define.getPathBase() + "1001/content.xml").exists());
		AppRunner.idle(500);
		// The idle lets the report of the finished download reach the server before the count is
		// read again.
		assertEquals(before + 2, BookDataService.downBook(1001).getInt("DownNum"));
		// S3: the next tap unpacks the package where the reader reads it and starts the reader
		cover.performClick();
		// The reader is started for a result, so it is read from the for-result queue.
		assertTrue(waitFor(5000, () -> shadowOf(main).peekNextStartedActivityForResult() != null));
		Intent reader = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1001, reader.getExtras().getInt("BookCode"));
		assertTrue(new File(Define.getPathBase() + "1001/content.xml").length() > 0);
		assertTrue(new File(Define.getPathBase() + "1001/Resource").isDirectory());
	}

	/** The cell view id of the n-th item of a grid of rows (index counts across rows). */
	static View cell(View page, int index, int perRow, int[] ids) {
		android.view.ViewGroup rows = (android.view.ViewGroup) page.findViewById(R.id.layoutcourseModel);
		return rows.getChildAt(index / perRow).findViewById(ids[index % perRow]);
	}

	/**
	 * Column ids of the cover images, and of the check frames tapped in edit mode, for up to four
	 * columns.
	 */
	static final int[] COVERS = { R.id.ivHotread0, R.id.ivHotread1, R.id.ivHotread2, R.id.ivHotread3 };
	static final int[] CHECKS = { R.id.framelayout0, R.id.framelayout1, R.id.framelayout2, R.id.framelayout3 };

	/** Starts the activity that from started for a result, as Android does. */
	static Activity followForResult(Activity from) throws Exception {
		// Waits up to 2 s for the start request and keeps its intent in request, because
		// receiveResult needs that same intent later.
		assertTrue(waitFor(2000, () -> shadowOf(from).peekNextStartedActivityForResult() != null));
		request = shadowOf(from).peekNextStartedActivityForResult().intent;
		return AppRunner.follow(from, 100);
	}

	/**
	 * Holds only the request seen most recently, so each backWithResult pairs with the
	 * followForResult just before it.
	 */
	static Intent request;

	/** Hands the result of the finished activity back to from, as Android does. */
	static void backWithResult(Activity from, Activity finished) {
		// The child must already have called finish. Its result code and intent are then handed to
		// from against the saved request.
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** S4 on either screen: delete a checked course, move another into a new folder (an empty name is refused). */
	static void editDeleteAndMove(boolean pad) throws Exception {
		// Phone rows hold 3 cells and pad rows hold 4, and cell() needs the same count to find a
		// course.
		int perRow = pad ? 4 : 3;
		Activity main = start(pad, 3);
		// cell() searches from the root view, so views outside the shelf list can be reached too.
		View page = main.findViewById(R.id.layoutcourseModel).getRootView();
		cell(page, 0, perRow, COVERS).performLongClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSelect).getVisibility());
		// Back leaves edit mode
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, main.findViewById(R.id.layoutSelect).getVisibility());
		cell(page, 0, perRow, COVERS).performLongClick();
		// Delete with nothing checked gives a notice dialog rather than deleting anything.
		main.findViewById(R.id.tvDelete).performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("未选中课程！"));
		tap(dialog(), R.id.positiveButton);
		// The title of the third cell is noted first, so the test can later check that exactly
		// that course left the screen.
		String gone = ((TextView) cell(page, 2, perRow, new int[] { R.id.ivTitle0, R.id.ivTitle1, R.id.ivTitle2, R.id.ivTitle3 })).getText().toString();
		cell(page, 2, perRow, CHECKS).performClick();
		AppRunner.screenshot(main, pad ? "shelf-s4-edit-pad" : "shelf-s4-edit-phone");
		main.findViewById(R.id.tvDelete).performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("是否删除图书"));
		tap(dialog(), R.id.positiveButton);
		String texts = screen(main);
		assertFalse(texts, texts.contains(gone));
		// Three courses minus one deleted leaves two rows in the database.
		assertEquals(2, new BookDb(main).getBookListAll().size());
		// move the newest course (first cell) into a new folder
		cell(page, 0, perRow, COVERS).performLongClick();
		cell(page, 0, perRow, CHECKS).performClick();
		main.findViewById(R.id.tvMove).performClick();
		Activity move = followForResult(main);
		// back from the move screen: still editing the courses
		move.findViewById(R.id.tvBack).performClick();
		backWithResult(main, move);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSelect).getVisibility());
		assertFalse(screen(main).contains("未分组"));
		main.findViewById(R.id.tvMove).performClick();
		move = followForResult(main);
		assertEquals(pad ? MakeGroupPadActivity.class : MakeGroupActivity.class, move.getClass());
		assertTrue(screen(move).contains("共选择1本"));
		// In this screen the second cell asks for a new folder name. The field is read now because
		// the same dialog stays open after an empty name is refused.
		move.findViewById(R.id.ivHotread1).performClick();
		EditText name = (EditText) dialog().findViewById(R.id.etmessage);
		tap(dialog(), R.id.positiveButton);
		assertTrue(ShadowToast.showedToast("文件名不能为空"));
		// The refusal writes no folder.
		assertEquals(0, new BookDb(main).getBookFolderList().size());
		name.setText("语文");
		tap(dialog(), R.id.positiveButton);
		assertTrue(screen(move).contains("语文"));
		AppRunner.screenshot(move, pad ? "shelf-s4-move-pad" : "shelf-s4-move-phone");
		// Tapping the new folder moves the checked course into it and finishes the move screen.
		move.findViewById(R.id.ivHotread1).performClick();
		backWithResult(main, move);
		AppRunner.idle(100);
		texts = screen(main);
		// Result: one course in the new folder, one still ungrouped.
		assertTrue(texts, texts.contains("语文") && texts.contains("未分组") && texts.contains("共1本"));
	}

	@Test
	public void s4EditDeleteMoveAndNewFolderPhone() throws Exception {
		editDeleteAndMove(false);
	}

	@Test
	public void s4EditDeleteMoveAndNewFolderPad() throws Exception {
		editDeleteAndMove(true);
	}

	/** S5 on either screen: a folder's popup opens and downloads a course of its second row, deletes, moves. */
	static void folderPopup(boolean pad) throws Exception {
		// Five courses in one folder. Cell 0 is ungrouped, so cell 1 opens the folder's popup.
		int perRow = pad ? 4 : 3;
		Activity main = start(pad, 5, "语文");
		View page = main.findViewById(R.id.layoutcourseModel).getRootView();
		cell(page, 1, perRow, COVERS).performClick();
		View pop = popup().getContentView();
		assertTrue(popup().isShowing());
		String texts = AppRunner.texts(pop);
		assertTrue(texts, texts.startsWith("语文") && texts.contains((String) COURSES[4][1]));
		// Course index 4 sits in the popup's second row: on the phone 4/3 = 1 and 4%3 = 1, on the
		// pad 4/4 = 1 and 4%4 = 0.
		cell(pop, 4, perRow, COVERS).performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("确定下载吗"));
		tap(dialog(), R.id.positiveButton);
		// Icon ids are numbered from 1 while cover ids are numbered from 0.
		View icon = cell(pop, 4, perRow, new int[] { R.id.DownFile1, R.id.DownFile2, R.id.DownFile3, R.id.DownFile4 });
		assertTrue(waitFor(10000, () -> icon.getVisibility() == View.GONE));
		AppRunner.screenshot(popup().getContentView().getRootView(), pad ? "shelf-s5-pad" : "shelf-s5-phone");
		cell(pop, 4, perRow, COVERS).performClick();
		// From the popup the reader is started with a plain start, not for a result.
		assertTrue(waitFor(5000, () -> shadowOf(main).peekNextStartedActivity() != null));
		int code = shadowOf(main).getNextStartedActivity().getExtras().getInt("BookCode");
		assertTrue(new File(Define.getPathBase() + code + "/content.xml").length() > 0);
		// edit: delete the first course
		cell(pop, 0, perRow, COVERS).performLongClick();
		assertEquals(View.VISIBLE, pop.findViewById(R.id.layoutButtom).getVisibility());
		cell(pop, 0, perRow, CHECKS).performClick();
		pop.findViewById(R.id.tvDelete).performClick();
		tap(dialog(), R.id.positiveButton);
		// One of five deleted. The shelf's folder tile then shows the new count.
		assertEquals(4, new BookDb(main).getBookListAll().size());
		assertTrue(screen(main).contains("共4本"));
		// cancel leaves edit mode: a cover opens again
		cell(pop, 0, perRow, COVERS).performLongClick();
		// The popup's cancel button ends edit mode, so the next tap on a cover asks to download
		// again.
		pop.findViewById(R.id.PicpopQuxiao).performClick();
		cell(pop, 0, perRow, COVERS).performClick();
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("确定下载吗"));
		tap(dialog(), R.id.negativeButton);
		// move the first course back to "未分组"
		cell(pop, 0, perRow, COVERS).performLongClick();
		cell(pop, 0, perRow, CHECKS).performClick();
		pop.findViewById(R.id.tvMove).performClick();
		Activity move = followForResult(main);
		assertEquals(pad ? MakeGroupPadActivity.class : MakeGroupActivity.class, move.getClass());
		// Cell 0 of the move screen is ungrouped. After the result comes back, the popup is
		// closed.
		move.findViewById(R.id.ivHotread0).performClick();
		backWithResult(main, move);
		assertFalse(popup() != null && popup().isShowing());
		texts = screen(main);
		assertTrue(texts, texts.contains("未分组\n共1本") && texts.contains("语文\n共3本"));
	}

	@Test
	public void s5FolderPopupOpensDownloadsDeletesAndMovesPhone() throws Exception {
		folderPopup(false);
	}

	@Test
	public void s5FolderPopupOpensDownloadsDeletesAndMovesPad() throws Exception {
		folderPopup(true);
	}

	/** Confirms the latest dialog: the app's CustomDialog, or the pad's plain AlertDialog. */
	static void confirm() throws Exception {
		// The pad shows a plain AlertDialog, confirmed through its positive button. Any other
		// dialog uses the app's positiveButton view.
		if (dialog() instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			AppRunner.idle(100);
		} else {
			tap(dialog(), R.id.positiveButton);
		}
	}

	/** S6 on either screen: the edit entry of the top menu, then a folder's delete badge. */
	static void deleteFolder(boolean pad) throws Exception {
		// The edit entry shows delete badges. Only two badge ids are given, so the index must land
		// in column 0 or 1, and index 1 is the folder.
		Activity main = start(pad, 2, "语文");
		main.findViewById(R.id.imList).performClick();
		popup().getContentView().findViewById(R.id.tvCourse2).performClick();
		View badge = cell(main.getWindow().getDecorView(), 1, pad ? 4 : 3, new int[] { R.id.frameError0, R.id.frameError1 });
		assertEquals(View.VISIBLE, badge.getVisibility());
		AppRunner.screenshot(main, pad ? "shelf-s6-pad" : "shelf-s6-phone");
		badge.performClick();
		confirm();
		String texts = screen(main);
		assertTrue(texts, texts.contains("未分组\n共2本") && !texts.contains("语文"));
		// With the folder gone, the HasBook view is hidden and both courses are back under
		// ungrouped.
		assertEquals(View.GONE, main.findViewById(R.id.HasBook).getVisibility());
		assertEquals(0, new BookDb(main).getBookFolderList().size());
		assertEquals(2, new BookDb(main).getBookList(0).size());
	}

	@Test
	public void s6DeletingAFolderPutsItsCoursesBackInUngroupedPhone() throws Exception {
		deleteFolder(false);
	}

	@Test
	public void s6DeletingAFolderPutsItsCoursesBackInUngroupedPad() throws Exception {
		deleteFolder(true);
	}

	@Test
	public void s7SearchFindsAndOpensADownloadedCourseOrLeadsToTheStore() throws Exception {
		// Copying the package and making the 1001 directory makes course 1001 look downloaded
		// before the search starts.
		Activity main = start(false, 2);
		// 1001 was downloaded earlier
		Files.copy(new File("stubs/server/files/book/hanzi-qimeng.book").toPath(), new File(Define.getPathBase() + "1001.book").toPath());
		new File(Define.getPathBase() + "1001").mkdirs();
		main.findViewById(R.id.imList).performClick();
		popup().getContentView().findViewById(R.id.tvCourse1).performClick();
		Activity search = followForResult(main);
		EditText word = (EditText) search.findViewById(R.id.SercherName);
		// An empty keyword only shows a toast.
		search.findViewById(R.id.tvSEACH).performClick();
		AppRunner.idle(100);
		assertTrue(ShadowToast.showedToast("请输入关键词"));
		// Only course 1004's name contains this keyword. It is not downloaded, so tapping the hit
		// just sends the user to the shelf.
		word.setText("数字");
		search.findViewById(R.id.tvSEACH).performClick();
		AppRunner.idle(100);
		ListView list = (ListView) search.findViewById(R.id.ListView);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		AppRunner.idle(100);
		assertTrue(ShadowToast.showedToast("请到我的课程下载观看"));
		// The downloaded course is found, and tapping it unpacks the package and starts the reader
		// for a result.
		word.setText("识字");
		search.findViewById(R.id.tvSEACH).performClick();
		AppRunner.idle(300);
		assertTrue(screen(search).contains("快乐识字（上）"));
		AppRunner.screenshot(search, "shelf-s7-phone");
		list.getChildAt(0).performClick();
		assertTrue(waitFor(5000, () -> shadowOf(search).peekNextStartedActivityForResult() != null));
		assertEquals(1001, shadowOf(search).getNextStartedActivityForResult().intent.getExtras().getInt("BookCode"));
		assertTrue(new File(Define.getPathBase() + "1001/content.xml").length() > 0);
		// No match hides the list and shows NoBook. Its button then closes the search screen and
		// asks the main screen for the store tab.
		word.setText("没有的课");
		search.findViewById(R.id.tvSEACH).performClick();
		AppRunner.idle(100);
		assertEquals(View.VISIBLE, search.findViewById(R.id.NoBook).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		recordTabs(main);
		search.findViewById(R.id.tvGoToBookSeach).performClick();
		assertTrue(search.isFinishing());
		assertEquals("[ServiceFrame]", tabs.toString());
	}

	@Test
	public void s8AddCourseTileOffersTheStoreAndThePurchasedListS9AndAPurchaseRefreshesTheShelf() throws Exception {
		// Pad with one course in a folder. Cells 0 and 1 are ungrouped and the folder, so cell 2
		// is the add tile.
		Activity main = start(true, 1, "语文");
		View add = cell(main.getWindow().getDecorView(), 2, 4, COVERS);
		add.performClick();
		AppRunner.screenshot(popup().getContentView().getRootView(), "shelf-s8-pad");
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
		recordTabs(main);
		add.performClick();
		popup().getContentView().findViewById(R.id.btnBookCity).performClick();
		add.performClick();
		popup().getContentView().findViewById(R.id.btn_buy_book).performClick();
		AppRunner.idle(300);
		// The store button asks for one tab, and the purchased-list button asks for two in a row.
		assertEquals("[ServiceFrame, MoreFrame, GrzxKecheng]", tabs.toString());
		// S9: a course bought meanwhile (the purchase code adds the row and sets Data.iSBuy) shows on the way back
		// from the personal centre's tab
		java.lang.reflect.Field tab = MainFrameActivity.class.getDeclaredField("currentDlgKey");
		tab.setAccessible(true);
		tab.set(main, "MoreFrame");
		new BookDb(main).addBook(0, 1, (String) COURSES[1][1], 1004, 0, "", Define.getPathBase() + "b1004.png", "", 1, "shuxue-youxi.book", 1);
		// After the return, the shelf shows the new row and the flag is back to false.
		Data.iSBuy = true;
		main.findViewById(R.id.btnHome).performClick();
		AppRunner.idle(100);
		assertTrue(screen(main).contains("未分组\n共1本"));
		assertFalse(Data.iSBuy);
	}

	/**
	 * A scenario that needs the cutting server. It may throw, so assertions pass through
	 * unchanged.
	 */
	interface Body {
		void run(CuttingServer server) throws Exception;
	}

	/** Runs body with the course packages and covers served by a CuttingServer. */
	static void withCuttingServer(Body body) throws Exception {
		// BASEIMGADDR is swapped for the body's run, so covers and packages both come from the
		// cutting server. The finally block restores it and closes the socket, which also ends the
		// server's accept loop.
		TestServer.start();
		CuttingServer server = new CuttingServer();
		String root = Define.BASEIMGADDR;
		Define.BASEIMGADDR = server.root();
		try {
			body.run(server);
		} finally {
			Define.BASEIMGADDR = root;
			server.socket.close();
		}
	}

	/** Starts a download from the first cover under root through the confirm dialog; waits for its first 4096 bytes. */
	static ProgressBar downloadUntilCut(View root) throws Exception {
		// The cutting server stops after 4096 bytes of a package asked for from byte 0. Progress
		// rests there until cut is counted down.
		root.findViewById(R.id.ivHotread0).performClick();
		tap(dialog(), R.id.positiveButton);
		ProgressBar bar = (ProgressBar) root.findViewById(R.id.progressBar1);
		assertTrue(waitFor(5000, () -> bar.getProgress() == 4096));
		// SIZE is the package length, read from the same stub file the server sends.
		assertEquals(SIZE, bar.getMax());
		return bar;
	}

	static boolean savedUpTo(Activity a, CuttingServer server, int bytes) throws Exception {
		// root() already ends in a slash, so the url has two slashes after the port. The lookup
		// only finds records stored under exactly this string.
		String url = server.root() + "/book/hanzi-qimeng.book";
		return waitFor(5000, () -> Dao.getInstance(a).getInfos(url).get(0).getCompeleteSize() == bytes);
	}

	/** S2 on the shelf, S5 in a folder's popup: the icon pauses a download, and resumes it where it stopped. */
	static void pauseAndResume(boolean pad, String folder) throws Exception {
		// With a folder, the course lives in the folder popup opened from cell 1, and the rest of
		// the scenario works inside that popup.
		withCuttingServer((server) -> {
			Activity main = start(pad, 1, folder);
			View root = main.getWindow().getDecorView();
			if (folder != null) {
				cell(root, 1, pad ? 4 : 3, COVERS).performClick();
				root = popup().getContentView();
			}
			downloadUntilCut(root);
			AppRunner.screenshot(root.getRootView(), (folder != null ? "shelf-s5-download" : "shelf-s2") + (pad ? "-pad" : "-phone"));
			View icon = root.findViewById(R.id.DownFile1);
			// Tapping the icon pauses the download. Counting down cut then releases the stalled
			// serving thread, which closes the connection, and the saved size must stay at 4096.
			icon.performClick();
			server.cut.countDown();
			assertTrue(savedUpTo(main, server, 4096));
			assertEquals(View.VISIBLE, icon.getVisibility());
			// the popup's icon resumes only on Wi-Fi unless the setting says otherwise
			wifi(main, true);
			icon.performClick();
			assertTrue(waitFor(5000, () -> icon.getVisibility() == View.GONE));
			// The first request starts at byte 0 and the resumed one at 4096, both running to SIZE
			// - 1.
			assertEquals("[bytes=0-" + (SIZE - 1) + ", bytes=4096-" + (SIZE - 1) + "]", server.ranges.toString());
			// The joined file must match the stub byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/book/hanzi-qimeng.book").toPath()),
					Files.readAllBytes(new File(Define.getPathBase() + "1001.book").toPath()));
		});
	}

	@Test
	public void s2DownloadPausesAndResumesFromTheIconPhone() throws Exception {
		pauseAndResume(false, null);
	}

	@Test
	public void s5DownloadInAFolderPausesAndResumesPad() throws Exception {
		pauseAndResume(true, "语文");
	}

	@Test
	public void aStoppedDownloadGoesOnFromItsSavedPositionAfterARestart() throws Exception {
		withCuttingServer((server) -> {
			// The first launch downloads 4096 bytes, then the connection is cut.
			Activity first = start(false, 1);
			downloadUntilCut(first.getWindow().getDecorView());
			server.cut.countDown();
			assertTrue(savedUpTo(first, server, 4096));
			// a new start shows the saved progress; the download asks only for the rest
			Activity main = AppRunner.launch();
			AppRunner.idle(300);
			ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar1);
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(4096, bar.getProgress());
			assertEquals(SIZE, bar.getMax());
			main.findViewById(R.id.ivHotread0).performClick();
			tap(dialog(), R.id.positiveButton);
			View icon = main.findViewById(R.id.DownFile1);
			assertTrue(waitFor(5000, () -> icon.getVisibility() == View.GONE));
			// Only the last range is checked, because the first launch's range is also in the
			// list.
			assertEquals("bytes=4096-" + (SIZE - 1), server.ranges.get(server.ranges.size() - 1));
			assertTrue(new File(Define.getPathBase() + "1001/content.xml").exists());
		});
	}

	/**
	 * Serves stubs/server/files like the course server (also paths such as //book/x), but a package asked for from
	 * its first byte is cut off after 4096 bytes once {@link #cut} is counted down, as a dropped connection would;
	 * the ranges asked for are noted.
	 */
	static class CuttingServer extends Thread {
		/**
		 * Every thread serving a package from byte 0 waits on this latch. One countDown releases
		 * them all, and later ones no longer wait.
		 */
		final CountDownLatch cut = new CountDownLatch(1);
		/**
		 * Serving threads add to this list while the test reads it, so it is a copy-on-write list.
		 */
		final java.util.List<String> ranges = new CopyOnWriteArrayList<>();
		/**
		 * Port 0 lets the system pick a free port, which root() reads back.
		 */
		final java.net.ServerSocket socket = new java.net.ServerSocket(0);

		/**
		 * A daemon thread, so it does not keep the JVM alive. Accepting begins as soon as it is
		 * built.
		 */
		CuttingServer() throws Exception {
			setDaemon(true);
			start();
		}

		/**
		 * Each connection gets its own thread, so one stalled response does not block the next
		 * request. The loop ends when accept throws, for example once the socket is closed.
		 */
		public void run() {
			while (true) {
				try {
					java.net.Socket s = socket.accept();
					new Thread(() -> serve(s)).start();
				} catch (Exception e) {
					return;
				}
			}
		}

		void serve(java.net.Socket s) {
			try (s) {
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
				// The path is the second token of the request line. Headers are read up to the
				// blank line, and Range is matched without regard to case.
				String path = in.readLine().split(" ")[1], range = null, line;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					if (line.toLowerCase().startsWith("range:")) {
						range = line.substring(6).trim();
					}
				}
				// A path such as //book/x resolves under stubs/server/files.
				byte[] all = Files.readAllBytes(new File("stubs/server/files", path).toPath());
				// Only the start of the range is used, and the body always runs to the end of the
				// file.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				java.io.OutputStream out = s.getOutputStream();
				// For example, a 10000-byte file asked from 4096 gets 206, Content-Range bytes
				// 4096-9999/10000 and Content-Length 5904. Without Range it gets 200 and the whole
				// length.
				out.write(((range == null ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from
						+ "-" + (all.length - 1) + "/" + all.length) + "\r\nConnection: close\r\nContent-Length: "
						+ (all.length - from) + "\r\n\r\n").getBytes());
				// Only ranged requests are noted and can be cut. Requests without Range, such as
				// the covers, are sent whole.
				if (range != null) {
					ranges.add(range);
					// Sends 4096 bytes of a body that declared its full length, then waits for
					// cut. Returning closes the socket, so the client sees a short body.
					if (from == 0 && all.length > 4096) {
						out.write(all, 0, 4096);
						out.flush();
						cut.await();
						return;
					}
				}
				out.write(all, from, all.length - from);
			} catch (Exception e) {
				// the client went away
			}
		}

		/**
		 * Ends in a slash, so start() can append img/bk/ directly.
		 */
		String root() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}
}
