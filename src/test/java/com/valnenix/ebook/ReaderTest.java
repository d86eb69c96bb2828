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
	static final int HANZI = 1001, SHUXUE = 1004;

	/** Starts the app to the main screen and opens the course there as the shelf does (MyEducationView.ReadBook). */
	static ContentActivity open(int code, String url) throws Exception {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		Activity main = AppRunner.launch();
		return reopen(main, code, url);
	}

	/** The shelf's steps: the package downloaded to <base>N.book, N and NData made, the package unzipped, the reader started. */
	static ContentActivity reopen(Activity main, int code, String url) throws Exception {
		String base = Define.getPathBase();
		File book = new File(base + code + ".book");
		if (!book.exists()) {
			book.getParentFile().mkdirs();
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
		ZipControl.unZip(base + code + ".book");
		Intent intent = new Intent(main, ContentActivity.class);
		intent.putExtra("BookCode", code);
		main.startActivityForResult(intent, 0);
		ContentActivity reader = (ContentActivity) AppRunner.follow(main, 2000);
		AppRunner.idle(100);
		return reader;
	}

	static PageView page(ContentActivity reader) {
		ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper01);
		return (PageView) flipper.getCurrentView();
	}

	static int pageIndex(ContentActivity reader) {
		ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper01);
		return flipper.getDisplayedChild();
	}

	static void tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		AppRunner.idle(100);
	}

	/** A finger gesture on a view: down at the first point, moves through the rest, up at the last. */
	static void drag(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2],
				xy[xy.length - 1], 0));
	}

	static void close(ContentActivity reader) throws Exception {
		tap(reader, R.id.ImgButton1);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void r1OpensTheDownloadedCourseWithItsPages() throws Exception {
		ContentActivity reader = open(HANZI, "hanzi-qimeng.book");
		assertEquals(3, ((ViewFlipper) reader.findViewById(R.id.ViewFlipper01)).getChildCount());
		PageView p = page(reader);
		String texts = AppRunner.texts(p);
		assertTrue(texts, texts.contains("快乐识字：日 月 山 水"));
		assertTrue(texts.contains("点我看生字卡"));
		assertNotNull(((ImageView) p.findViewById(R.id.BgImg)).getDrawable());
		AppRunner.screenshot(reader, "reader-r1-phone");
		close(reader);
	}
}
