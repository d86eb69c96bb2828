/*
 * Robolectric tests that open the sample course packages in the reader the way the shelf does,
 * then drive the reader's toolbar, gestures, notes, quizzes and media and check the results.
 * open() sets the screen mode, stores the guide preference and launches the main activity into the
 * static field main. reopen() downloads the package if needed, prepares the course folders, unzips
 * it and starts ContentActivity for a result from main. The other static helpers act on the
 * returned reader: they find the current PageView, tap views, send touch gestures and read back
 * toasts, icon resource ids, bitmap pixels and the note and drawing files under <base>NData/.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.AppRunner;
import com.valnenix.config.Define;
import com.valnenix.ebook.play.ContentActivity;
import com.valnenix.ebook.play.PageView;
import com.valnenix.utils.FileUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ZipControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** R1-R11: the reader on the sample course packages, opened the way the shelf opens a downloaded course. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * Course codes; each becomes N in the file names <base>N.book, <base>N/ and <base>NData/, and
	 * is sent as the int extra BookCode.
	 */
	static final int HANZI = 1001, SHUXUE = 1004;

	/** Starts the app to the main screen and opens the course there as the shelf does (MyEducationView.ReadBook). */
	static Activity main;

	static ContentActivity open(int code, String url) throws Exception {
		// Phone layout by default.
		return open(false, code, url);
	}

	static ContentActivity open(boolean pad, int code, String url) throws Exception {
		// The screen mode and the isGuide preference are set before launch, so the main activity
		// is created with them already in place.
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		main = AppRunner.launch();
		// main is kept in the static field so r7 can start the reader a second time from the same
		// main screen without launching the app again.
		return reopen(main, code, url);
	}

	/** The shelf's steps: the package downloaded to <base>N.book, N and NData made, the package unzipped, the reader started. */
	static ContentActivity reopen(Activity main, int code, String url) throws Exception {
		// Every path for a course is built from this base plus the code, so the helpers data() and
		// the assertions in r8 find the same files.
		String base = Define.getPathBase();
		File book = new File(base + code + ".book");
		// The download runs only when the .book file is missing, so later opens and reopen() in r7
		// reuse the package already on disk.
		if (!book.exists()) {
			// FileOutputStream fails when the parent folder is missing, so the folders are made
			// first.
			book.getParentFile().mkdirs();
			// try-with-resources closes both streams even when the transfer throws; the
			// IOException then fails the test.
			try (InputStream in = new URL(Define.BASEIMGADDR + "/book/" + url).openStream();
					OutputStream out = new FileOutputStream(book)) {
				in.transferTo(out);
			}
		}
		if (!FileUtils.isDirExist(base + code + "Data")) {
			FileUtils.isExist(base + code + "Data");
		}
		if (!FileUtils.isDirExist(base + code + "/")) {
			FileUtils.mkDir(base + code + "/");
		}
		// The package is unzipped on every open, even when it was already there; r8 shows that
		// closing the reader deletes extracted resources such as Resource/sun.png, so each open
		// needs a fresh extraction.
		ZipControl.unZip(base + code + ".book");
		Intent intent = new Intent(main, ContentActivity.class);
		intent.putExtra("BookCode", code);
		// Request code 0 and an int BookCode extra, as the shelf starts the reader.
		main.startActivityForResult(intent, 0);
		// follow() returns the activity started from main; the cast fails the test if it is not
		// the reader, and the short idle lets posted layout work run before views are read.
		ContentActivity reader = (ContentActivity) AppRunner.follow(main, 2000);
		AppRunner.idle(100);
		return reader;
	}

	/** The first sample course with the reader's toolbar opened. */
	static ContentActivity openWithToolbar() throws Exception {
		ContentActivity reader = open(HANZI, "hanzi-qimeng.book");
		// ImgXiala toggles the toolbar menu (r8 checks it going from GONE to VISIBLE and back).
		tap(reader, R.id.ImgXiala);
		return reader;
	}

	static PageView page(ContentActivity reader) {
		// The flipper holds one PageView per page (three for the first course), and the current
		// page is its displayed child; the cast assumes every child is a PageView.
		ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper01);
		return (PageView) flipper.getCurrentView();
	}

	static int pageIndex(ContentActivity reader) {
		ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper01);
		// Zero-based, so 0 is the first page and 2 the last page of the three-page course.
		return flipper.getDisplayedChild();
	}

	static void tap(Activity a, int id) throws Exception {
		// performClick runs the listener at once; idle(100) then lets anything it posted run
		// before the caller asserts.
		a.findViewById(id).performClick();
		AppRunner.idle(100);
	}

	/** A finger gesture on a view: down at the first point, moves through the rest, up at the last. */
	static void drag(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		// xy holds x,y pairs and the first pair is the DOWN point. Moves get times t+i*10 and UP
		// gets t+length*10, so six values give DOWN at t, MOVEs at t+20 and t+40, UP at t+60 at
		// the last pair. A single pair gives DOWN and UP only, and repeating a point (10,10,10,10)
		// adds one MOVE that does not go anywhere.
		for (int i = 2; i < xy.length; i += 2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2],
				xy[xy.length - 1], 0));
	}

	static void close(ContentActivity reader) throws Exception {
		// ImgButton1 is the close button; closing also writes notes and cleans the course folder,
		// which r6 and r8 check after this call.
		tap(reader, R.id.ImgButton1);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void r1OpensTheDownloadedCourseWithItsPages() throws Exception {
		ContentActivity reader = open(HANZI, "hanzi-qimeng.book");
		// Three pages are in the first sample course.
		assertEquals(3, ((ViewFlipper) reader.findViewById(R.id.ViewFlipper01)).getChildCount());
		PageView p = page(reader);
		String texts = AppRunner.texts(p);
		assertTrue(texts, texts.contains("快乐识字：日 月 山 水"));
		assertTrue(texts.contains("点我看生字卡"));
		// The page background image must be loaded, not just laid out.
		assertNotNull(((ImageView) p.findViewById(R.id.BgImg)).getDrawable());
		AppRunner.screenshot(reader, "reader-r1-phone");
		close(reader);
	}

	static int icon(ContentActivity reader, int id) {
		// The shadow reports the drawable resource the ImageView's drawable was created from, so
		// toolbar states can be compared with R.drawable constants.
		return shadowOf(((ImageView) reader.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String toast() {
		// This is the latest toast shown at any time in the test, so an assertion reads whatever
		// toast came last, not only one caused by the step just before it.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Page x/y of the 640x480 design as pixels of the page. */
	static float px(PageView p, int x) {
		// Integer multiply, then float divide: on a page 960 px wide, x=400 gives 400*960/640 =
		// 600.0.
		return x * p.getWidth() / 640f;
	}

	static float py(PageView p, int y) {
		// Same scaling for height: on a page 720 px high, y=300 gives 300*720/480 = 450.0.
		return y * p.getHeight() / 480f;
	}

	static View note(PageView p, int i) {
		// Notes sit in the page's R.id.note container in the order they were added.
		return ((ViewGroup) p.findViewById(R.id.note)).getChildAt(i);
	}

	/** Note mode, then a tap on the page at design point x,y, then the text typed. */
	static View addNote(ContentActivity reader, int x, int y, String text) throws Exception {
		PageView p = page(reader);
		// ImgButton7 turns note mode on; r6 sees its icon back at bijiben once the note is placed.
		tap(reader, R.id.ImgButton7);
		// The count before the tap is the index the new note will get, since it is appended to the
		// container.
		int before = ((ViewGroup) p.findViewById(R.id.note)).getChildCount();
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at one point 50 ms apart, so the page sees a tap rather than a drag.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px(p, x), py(p, y), 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px(p, x), py(p, y), 0));
		View n = note(p, before);
		((TextView) n.findViewById(R.id.EditContent)).setText(text);
		return n;
	}

	static void fling(ContentActivity reader, float fromX, float toX) throws Exception {
		long t = SystemClock.uptimeMillis();
		// onFling is called directly, bypassing gesture detection. velocityX is toX-fromX, so 300
		// to 100 gives -200 and moves to the next page, while 100 to 300 gives +200 and moves
		// back; idle(900) lets the page switch finish before the next step.
		reader.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0), toX - fromX, 0);
		AppRunner.idle(900);
	}

	static String read(String path) throws Exception {
		// Reads the whole file as UTF-8; a missing file throws and fails the test.
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static String data(int code) {
		// Trailing slash so callers append a file name such as 0Note.xml, where 0 is the page
		// index.
		return Define.getPathBase() + code + "Data/";
	}

	@Test
	public void r2TurnsPagesWithTheButtonsAndFlingsAndWrapsAtTheEnd() throws Exception {
		ContentActivity reader = openWithToolbar();
		// ImgButton3 is the previous-page button; on the first page it only shows the first-page
		// toast and the index stays 0.
		tap(reader, R.id.ImgButton3);
		assertEquals("当前是第一页", toast());
		assertEquals(0, pageIndex(reader));
		AppRunner.idle(900);
		// ImgButton4 is the next-page button; the 900 ms pause before it lets the previous turn
		// finish.
		tap(reader, R.id.ImgButton4);
		assertEquals(1, pageIndex(reader));
		assertTrue(AppRunner.texts(page(reader)).contains("看一看：小动画"));
		AppRunner.screenshot(reader, "reader-r2-page2");
		AppRunner.idle(900);
		// A right-to-left fling goes forward to the last page, which shows the last-page toast.
		fling(reader, 300, 100);
		assertEquals(2, pageIndex(reader));
		assertEquals("当前是最后一页", toast());
		fling(reader, 100, 300);
		assertEquals(1, pageIndex(reader));
		// From page 1 this reaches the last page; the next tap after it wraps.
		tap(reader, R.id.ImgButton4);
		AppRunner.idle(900);
		// the last page has isend="1": next goes back to the first page
		tap(reader, R.id.ImgButton4);
		assertEquals(0, pageIndex(reader));
		AppRunner.idle(900);
		// A backward fling on the first page does not wrap: it stays at 0 and shows the first-page
		// toast again.
		fling(reader, 100, 300);
		assertEquals(0, pageIndex(reader));
		assertEquals("当前是第一页", toast());
		close(reader);
	}

	@Test
	public void r3AutoplayTurnsPagesByTheirTimeSavesNotesAndStopsOnBack() throws Exception {
		ContentActivity reader = openWithToolbar();
		// A note is left on page 0 before autoplay so the test can check it is saved when autoplay
		// turns away.
		addNote(reader, 400, 300, "自动播放前的笔记");
		// Starting autoplay turns to page 1 at once and swaps the button to the pause icon.
		tap(reader, R.id.ImgButton5);
		assertEquals(1, pageIndex(reader));
		assertEquals(R.drawable.zanting, icon(reader, R.id.ImgButton5));
		// the page left by autoplay keeps its note
		assertTrue(read(data(HANZI) + "0Note.xml").contains("自动播放前的笔记"));
		// waitFor polls for up to 5 s while the page's own play time runs out and autoplay turns
		// again.
		assertTrue(AppRunner.waitFor(5000, () -> pageIndex(reader) == 2));
		assertEquals("当前是最后一页", toast());
		// the last page wraps (isend) and autoplay stops
		assertTrue(AppRunner.waitFor(5000, () -> pageIndex(reader) == 0));
		assertEquals(R.drawable.bofang, icon(reader, R.id.ImgButton5));
		// A new tap restarts autoplay from page 0, turning to page 1 again, so the back key below
		// closes the reader while a page timer is pending.
		tap(reader, R.id.ImgButton5);
		assertEquals(1, pageIndex(reader));
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		// the page's 3 s timer must not fire on the released book
		AppRunner.idle(3500);
		// After finishing, the reader's static instance is cleared.
		assertNull(ContentActivity.getInstance());
	}

	@Test
	public void r4ThumbnailStripJumpsToAPage() throws Exception {
		ContentActivity reader = openWithToolbar();
		// ImgButton2 shows the thumbnail strip and switches to its selected icon.
		tap(reader, R.id.ImgButton2);
		View strip = reader.findViewById(R.id.layoutThumbnail);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(R.drawable.suotusel, icon(reader, R.id.ImgButton2));
		ViewGroup frames = (ViewGroup) reader.findViewById(R.id.Thumbnaillayout);
		// The test expects six children for the three pages and clicks child 1 of frame 4 to jump
		// to page index 2.
		assertEquals(6, frames.getChildCount());
		AppRunner.idle(200);
		AppRunner.screenshot(reader, "reader-r4-thumbnails");
		((ViewGroup) frames.getChildAt(4)).getChildAt(1).performClick();
		AppRunner.idle(100);
		assertEquals(2, pageIndex(reader));
		// Choosing a thumbnail hides the strip and restores the unselected icon.
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals("当前是最后一页", toast());
		assertEquals(R.drawable.suotu, icon(reader, R.id.ImgButton2));
		close(reader);
	}

	@Test
	public void r5PenDrawsInThreeColoursAndTheEraserClearsARectangle() throws Exception {
		ContentActivity reader = openWithToolbar();
		PageView p = page(reader);
		int[] icons = { R.drawable.huatuhsel, R.drawable.huatulsel, R.drawable.huatuh };
		int[] colours = { android.graphics.Color.RED, android.graphics.Color.BLUE, android.graphics.Color.BLACK };
		// Each ImageButton6 tap moves the pen to the next state: red, blue, black, then off with
		// the huabih icon.
		for (int i = 0; i < 3; i++) {
			tap(reader, R.id.ImgButton6);
			assertEquals(icons[i], icon(reader, R.id.ImgButton6));
			// Strokes run across x 40 to 160 at y 40, 70 and 100; the check at x=100 reads
			// bDrawl's bitmap, so touch points and bitmap pixels share coordinates here.
			drag(p, 40, 40 + 30 * i, 100, 40 + 30 * i, 160, 40 + 30 * i);
			assertEquals(colours[i], p.bDrawl.bitmap.getPixel(100, 40 + 30 * i));
		}
		tap(reader, R.id.ImgButton6);
		assertEquals(R.drawable.huabih, icon(reader, R.id.ImgButton6));
		AppRunner.screenshot(reader, "reader-r5-pen");
		tap(reader, R.id.ImgButton9);
		assertEquals(R.drawable.xiangpisel, icon(reader, R.id.ImgButton9));
		// The eraser gesture spans x 20 to 180 and y 20 to 90, which covers the red and blue
		// strokes but not the black one at y=100.
		drag(p, 20, 20, 120, 60, 180, 90);
		// An erased pixel reads 0, fully transparent.
		assertEquals(0, p.bDrawl.bitmap.getPixel(100, 40));
		assertEquals(0, p.bDrawl.bitmap.getPixel(100, 70));
		assertEquals(android.graphics.Color.BLACK, p.bDrawl.bitmap.getPixel(100, 100));
		tap(reader, R.id.ImgButton9);
		assertEquals(R.drawable.xiangpi, icon(reader, R.id.ImgButton9));
		close(reader);
	}

	@Test
	public void r6StickyNoteIsAddedTypedCollapsedDraggedAndDeleted() throws Exception {
		ContentActivity reader = openWithToolbar();
		View n = addNote(reader, 400, 250, "日出东方");
		assertEquals(R.drawable.bijiben, icon(reader, R.id.ImgButton7));
		// LayoutTC is the open note and ImgJSB its folded icon; one of them is visible at a time.
		View open = n.findViewById(R.id.LayoutTC), folded = n.findViewById(R.id.ImgJSB);
		assertEquals(View.VISIBLE, open.getVisibility());
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r6-note");
		n.findViewById(R.id.ImgGone).performClick();
		assertEquals(View.GONE, open.getVisibility());
		assertEquals(View.VISIBLE, folded.getVisibility());
		AppRunner.idle(100);
		// A gesture that only repeats its start point acts as a tap and opens the folded note
		// again.
		drag(folded, 10, 10, 10, 10);
		assertEquals(View.VISIBLE, open.getVisibility());
		float x = n.getX(), y = n.getY();
		// The finger goes from (10,10) to (60,40), so the note moves by the gesture's total delta
		// of 50 and 30.
		drag(open, 10, 10, 40, 30, 60, 40);
		assertEquals(x + 50, n.getX(), 0.5);
		assertEquals(y + 30, n.getY(), 0.5);
		// Deleting asks for confirmation in a dialog; only the positive button removes the note.
		n.findViewById(R.id.ImgDelete).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(AppRunner.texts(d.getWindow().getDecorView()).contains("是否删除笔记?"));
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals(0, ((ViewGroup) page(reader).findViewById(R.id.note)).getChildCount());
		close(reader);
		// Closing saves the page's notes, and the deleted text no longer appears in 0Note.xml.
		assertFalse(read(data(HANZI) + "0Note.xml").contains("日出东方"));
	}

	@Test
	public void r7SavedNotesAndDrawingComeBackWhenTheCourseIsOpenedAgain() throws Exception {
		ContentActivity reader = openWithToolbar();
		addNote(reader, 400, 250, "第一页的笔记");
		// The first pen tap selects red, so the reopened drawing must show red at (100,40).
		tap(reader, R.id.ImgButton6);
		drag(page(reader), 40, 40, 100, 40, 160, 40);
		// ImgButton10 saves now: notes go to 0Note.xml with the text as an attribute and the
		// drawing to 0HuiTu.seven.
		tap(reader, R.id.ImgButton10);
		assertEquals("保存成功!", toast());
		assertTrue(read(data(HANZI) + "0Note.xml").contains("text=\"第一页的笔记\""));
		assertTrue(new File(data(HANZI) + "0HuiTu.seven").length() > 0);
		close(reader);
		// Reopen from the same main screen; the package is already on disk, so only the unzip and
		// start run again.
		reader = reopen(main, HANZI, "hanzi-qimeng.book");
		PageView p = page(reader);
		View n = note(p, 0);
		// A restored note comes back folded.
		assertEquals(View.VISIBLE, n.findViewById(R.id.ImgJSB).getVisibility());
		assertEquals("第一页的笔记", ((TextView) n.findViewById(R.id.EditContent)).getText().toString());
		assertEquals(android.graphics.Color.RED, p.bDrawl.bitmap.getPixel(100, 40));
		AppRunner.screenshot(reader, "reader-r7-reopened");
		close(reader);
	}

	/** Notes go to <code>Data/<page>Note.xml of the page they were made on, on page turns and when the reader is paused. */
	@Test
	public void notesAreKeptPerPageAndNotShownOnOtherPagesOrSubPages() throws Exception {
		ContentActivity reader = openWithToolbar();
		addNote(reader, 560, 260, "首页");
		tap(reader, R.id.ImgButton4);
		addNote(reader, 40, 200, "第二页");
		// Pausing the reader writes the notes of the current page while the earlier page's notes
		// are already in their own file.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(reader);
		assertTrue(read(data(HANZI) + "0Note.xml").contains("首页"));
		assertTrue(read(data(HANZI) + "1Note.xml").contains("第二页"));
		// Page 1's file holds only its own note.
		assertFalse(read(data(HANZI) + "1Note.xml").contains("首页"));
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(reader);
		// After resume the reader is still on page 1, showing that page's note.
		assertEquals("第二页", ((TextView) note(page(reader), 0).findViewById(R.id.EditContent)).getText().toString());
		AppRunner.idle(900);
		tap(reader, R.id.ImgButton3);
		PageView p = page(reader);
		// Back on page 0 only its own note is shown.
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.note)).getChildCount());
		// the hotspot "点我看生字卡" opens sub page 100 over the page, without the page's notes
		ViewGroup area = (ViewGroup) ((ViewGroup) p.findViewById(R.id.absoluteLayout)).getChildAt(4);
		// Child 4 of the page's controls is the hotspot area; clicking it adds one view to the
		// SubPage layer.
		area.performClick();
		ViewGroup layer = (ViewGroup) p.findViewById(R.id.SubPage);
		assertEquals(1, layer.getChildCount());
		assertTrue(AppRunner.texts(layer).contains("生字卡：日"));
		// The sub page has its own empty note container.
		assertEquals(0, ((ViewGroup) layer.getChildAt(0).findViewById(R.id.note)).getChildCount());
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r11-subpage");
		// Clicking the sub page's LinearLayout closes it and empties the layer.
		layer.getChildAt(0).findViewById(R.id.LinearLayout).performClick();
		assertEquals(0, layer.getChildCount());
		close(reader);
	}

	@Test
	public void r8PadToolbarMuteAndCloseWhichKeepsOnlyContentXml() throws Exception {
		// Pad layout: the toolbar menu starts hidden and uses the pad icons.
		ContentActivity reader = open(true, HANZI, "hanzi-qimeng.book");
		assertTrue(Define.isPad);
		View menu = reader.findViewById(R.id.menu);
		assertEquals(View.GONE, menu.getVisibility());
		tap(reader, R.id.ImgXiala);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(R.drawable.shouqipad, icon(reader, R.id.ImgXiala));
		android.media.AudioManager audio = (android.media.AudioManager) reader.getSystemService(android.content.Context.AUDIO_SERVICE);
		// A non-zero volume is set first so the ImgButton8 tap has something to mute.
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
		tap(reader, R.id.ImgButton8);
		assertTrue(audio.isStreamMute(android.media.AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.labaguan, icon(reader, R.id.ImgButton8));
		AppRunner.screenshot(reader, "reader-r8-pad-toolbar");
		// a muted stream reads as volume 0: the next tap turns the sound on
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
		tap(reader, R.id.ImgButton8);
		assertFalse(audio.isStreamMute(android.media.AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.laba, icon(reader, R.id.ImgButton8));
		tap(reader, R.id.ImgXiala);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(R.drawable.zhangkaipad, icon(reader, R.id.ImgXiala));
		close(reader);
		// After close the package, content.xml and the notes stay, while extracted resources are
		// deleted; this is why reopen() unzips every time.
		String base = Define.getPathBase();
		assertTrue(new File(base + HANZI + "/content.xml").exists());
		assertFalse(new File(base + HANZI + "/Resource/sun.png").exists());
		assertTrue(new File(base + HANZI + ".book").exists());
		assertTrue(new File(data(HANZI) + "0Note.xml").exists());
		assertNull(ContentActivity.getInstance());
	}

	@Test
	public void r9DragAndLineMatchingQuizzesCheckTheAnswers() throws Exception {
		ContentActivity reader = open(SHUXUE, "shuxue-youxi.book");
		PageView p = page(reader);
		ViewGroup controls = (ViewGroup) p.findViewById(R.id.absoluteLayout);
		// The child indices follow the order of the controls in the course page.
		View appleBasket = controls.getChildAt(1), apple = controls.getChildAt(3), pear = controls.getChildAt(4);
		int n = controls.getChildCount();
		float homeX = pear.getX();
		// the pear onto the apple's basket: error image, back home
		drag(pear, 10, 10, dx(pear, appleBasket) / 2 + 10, dy(pear, appleBasket) / 2 + 10, dx(pear, appleBasket) + 10,
				dy(pear, appleBasket) + 10);
		// A wrong drop adds one view, the error image, and the pear returns to its start.
		assertEquals(n + 1, controls.getChildCount());
		assertEquals(homeX, pear.getX(), 0.5);
		// The result is not checked: the wait only lets the error image go before the next drop.
		AppRunner.waitFor(3000, () -> controls.getChildCount() == n);
		// the apple onto its basket: snaps to the basket's centre, ok image, no longer draggable
		drag(apple, 10, 10, dx(apple, appleBasket) + 10, dy(apple, appleBasket) + 10);
		assertEquals(n + 1, controls.getChildCount());
		// The right drop snaps the apple's centre to the basket's centre, within 1 px since
		// width/2 is integer division, and the apple stops being clickable.
		assertEquals(appleBasket.getLeft() + appleBasket.getWidth() / 2, apple.getLeft() + apple.getWidth() / 2, 1);
		assertFalse(apple.isClickable());
		AppRunner.idle(50);
		assertEquals(cx(appleBasket), cx(apple), 1);
		AppRunner.screenshot(reader, "reader-r9-drag-ok");
		assertTrue(AppRunner.waitFor(3000, () -> controls.getChildCount() == n));
		// dropped on no target: home again
		homeX = pear.getX();
		// Dropped on empty space the pear goes back where it started.
		drag(pear, 10, 10, 10, 200);
		assertEquals(homeX, pear.getX(), 0.5);

		// The toolbar must be opened before ImgButton4 can turn to the line-matching page.
		tap(reader, R.id.ImgXiala);
		tap(reader, R.id.ImgButton4);
		p = page(reader);
		ViewGroup boxes = (ViewGroup) p.findViewById(R.id.absoluteLayout);
		View two = boxes.getChildAt(5), three = boxes.getChildAt(6), num3 = boxes.getChildAt(7), num2 = boxes.getChildAt(8);
		int m = boxes.getChildCount();
		// two dots to "3": wrong, an error image and no line
		drag(p.drowLine, cx(two), cy(two), cx(num3), cy(num3));
		assertEquals(m + 1, boxes.getChildCount());
		// The wrong pair adds the error image and the overlay stays transparent between the boxes.
		assertEquals(0, linePixel(p, two, num3));
		// two dots to "2": right, the line stays
		drag(p.drowLine, cx(two), cy(two), cx(num2), cy(num2));
		assertEquals(android.graphics.Color.YELLOW, linePixel(p, two, num2));
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r9-lines");
		// a swipe that starts off the boxes turns the page
		AppRunner.idle(900);
		// This swipe runs along a line one box height below num2's centre, off the boxes, so it
		// turns the page instead of drawing.
		drag(p.drowLine, cx(num2), cy(num2) + num2.getHeight(), cx(two), cy(num2) + num2.getHeight());
		assertEquals(2, pageIndex(reader));
		close(reader);
	}

	static float dx(View a, View b) {
		return cx(b) - cx(a);
	}

	static float dy(View a, View b) {
		return cy(b) - cy(a);
	}

	static float cx(View v) {
		// Uses getLeft, the layout position, so any translationX a dragged view carries is not
		// included, unlike getX.
		return v.getLeft() + v.getWidth() / 2f;
	}

	static float cy(View v) {
		return v.getTop() + v.getHeight() / 2f;
	}

	/** The colour the line-question overlay draws halfway between two boxes. */
	static int linePixel(PageView p, View a, View b) {
		// Draws the overlay into a fresh transparent ARGB_8888 bitmap of its size and samples the
		// midpoint of the two box centres, taken as overlay coordinates; 0 means nothing was drawn
		// there.
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(p.drowLine.getWidth(), p.drowLine.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		p.drowLine.draw(new android.graphics.Canvas(bm));
		return bm.getPixel((int) ((cx(a) + cx(b)) / 2), (int) ((cy(a) + cy(b)) / 2));
	}

	@Test
	public void r10AudioClipVideoFullScreenAndBackToThePageAndTheCoverCard() throws Exception {
		ContentActivity reader = open(HANZI, "hanzi-qimeng.book");
		String res = Define.getPathBase() + HANZI + "/Resource/";
		// ShadowMediaPlayer only prepares data sources it knows, so the clip is registered with an
		// 800 ms duration and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(res + "read_ri.wav"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(800, 0));
		PageView p = page(reader);
		ImageView play = (ImageView) p.findViewById(R.id.btnPlayUrl);
		// Play shows the pause icon; a second click pauses and shows the play icon again.
		play.performClick();
		assertEquals(R.drawable.zanting, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.bofang, shadowOf(play.getDrawable()).getCreatedFromResId());

		tap(reader, R.id.ImgXiala);
		tap(reader, R.id.ImgButton4);
		p = page(reader);
		ViewGroup controls = (ViewGroup) p.findViewById(R.id.absoluteLayout);
		ViewGroup frame = (ViewGroup) controls.getChildAt(1);
		android.widget.VideoView video = (android.widget.VideoView) frame.getChildAt(0);
		assertEquals(res + "clip.mp4", shadowOf(video).getVideoPath());
		// The shadow video has no real length, so 2000 ms is set for seeking and the seek bar.
		shadowOf(video).setDuration(2000);
		// full screen before any play hands its position back to this video
		p.findViewById(R.id.ImgScreen).performClick();
		// The full-screen player's return is faked with result code 1 and a time extra of 300,
		// which the page video must seek to.
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("time", 300));
		assertEquals(300, video.getCurrentPosition());
		// Frame child 2 is the play button; playing hides child 1.
		frame.getChildAt(2).performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
		// a tap on the video shows its bar and hides the reader's toolbar for 3 s
		frame.performClick();
		View bar = p.findViewById(R.id.FullScreen);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.linearlayoutMenu).getVisibility());
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r10-video-bar");
		// The position at the moment full screen is pressed goes into the intent as Time, with
		// Play 1 because the video is playing.
		video.seekTo(500);
		bar.findViewById(R.id.ImgScreen).performClick();
		Intent full = shadowOf(reader).peekNextStartedActivityForResult().intent;
		assertEquals(res + "clip.mp4", full.getStringExtra("Url"));
		assertEquals(1, full.getIntExtra("Play", 0));
		assertEquals(500, full.getIntExtra("Time", 0));
		Activity player = AppRunner.follow(reader, 1000);
		assertTrue(player instanceof VideoPlayActivity);
		android.widget.VideoView big = (android.widget.VideoView) player.findViewById(R.id.VideoSt);
		assertEquals(res + "clip.mp4", shadowOf(big).getVideoPath());
		// full screen goes on playing from the page's position and drops its preview
		shadowOf(big).getOnPreparedListener().onPrepared(null);
		assertTrue(big.isPlaying());
		assertEquals(500, big.getCurrentPosition());
		assertTrue(AppRunner.waitFor(1000, () -> player.findViewById(R.id.ImgBG).getVisibility() == View.GONE));
		AppRunner.screenshot(player, "reader-r10-full-screen");
		big.seekTo(1200);
		// ScreenSmall finishes the player; its result is handed back to the reader by hand, and
		// the page video stays paused.
		player.findViewById(R.id.ScreenSmall).performClick();
		assertTrue(player.isFinishing());
		shadowOf(reader).receiveResult(full, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertFalse(video.isPlaying());
		// the page's play button goes on from where full screen stopped
		((ImageView) bar.findViewById(R.id.play_btn)).performClick();
		assertTrue(video.isPlaying());
		assertEquals(1200, video.getCurrentPosition());
		// The seek bar reaches 60 once it reflects 1200 ms of the 2000 ms duration as a
		// percentage.
		assertTrue(AppRunner.waitFor(3500, () -> ((android.widget.SeekBar) bar.findViewById(R.id.seekbar)).getProgress() == 60));
		// paused and played again, it goes on from there, not from full screen's position
		video.seekTo(1500);
		bar.findViewById(R.id.play_btn).performClick();
		bar.findViewById(R.id.play_btn).performClick();
		assertEquals(1500, video.getCurrentPosition());
		// The toolbar is shown again after the video bar's 3 s timeout.
		assertTrue(AppRunner.waitFor(3000, () -> reader.findViewById(R.id.linearlayoutMenu).getVisibility() == View.VISIBLE));
		// the yellow cover card hides when tapped
		View card = controls.getChildAt(3);
		assertEquals(View.VISIBLE, card.getVisibility());
		card.performClick();
		assertEquals(View.GONE, card.getVisibility());
		assertTrue(AppRunner.texts(controls).contains("答案：日出"));
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r9-card-open");
		close(reader);
	}

	@Test
	public void r11The360PictureTurnsWithTheFingerAndItsHotspotOpensASubPage() throws Exception {
		ContentActivity reader = open(SHUXUE, "shuxue-youxi.book");
		tap(reader, R.id.ImgXiala);
		// Two next taps with a 900 ms pause between reach the last page, index 2.
		tap(reader, R.id.ImgButton4);
		AppRunner.idle(900);
		tap(reader, R.id.ImgButton4);
		assertEquals(2, pageIndex(reader));
		PageView p = page(reader);
		ImageView turn = (ImageView) ((ViewGroup) p.findViewById(R.id.absoluteLayout)).getChildAt(1);
		// The current bitmap object is kept so the test can check by identity which picture is
		// shown.
		android.graphics.Bitmap first = ((BitmapDrawable) turn.getDrawable()).getBitmap();
		float x = turn.getWidth() / 2f, y = turn.getHeight() / 2f;
		// A 30 px finger move to the right shows another picture.
		drag(turn, x - 30, y, x - 15, y, x, y);
		assertNotSame(first, ((BitmapDrawable) turn.getDrawable()).getBitmap());
		// back to the first picture, whose hotspot in the middle opens sub page 102
		drag(turn, x, y, x - 15, y, x - 30, y);
		// Moving back the same distance returns the very same bitmap, and the gesture ends on the
		// hotspot in the middle.
		assertSame(first, ((BitmapDrawable) turn.getDrawable()).getBitmap());
		ViewFlipper pops = (ViewFlipper) p.findViewById(R.id.ViewFlipper);
		assertEquals(1, pops.getChildCount());
		assertTrue(AppRunner.texts(pops).contains("答对了！一共有3个球"));
		AppRunner.idle(100);
		AppRunner.screenshot(reader, "reader-r11-360-hotspot");
		// The sub page's LinearLayout closes it and empties the flipper.
		pops.getChildAt(0).findViewById(R.id.LinearLayout).performClick();
		assertEquals(0, pops.getChildCount());
		close(reader);
	}
}
