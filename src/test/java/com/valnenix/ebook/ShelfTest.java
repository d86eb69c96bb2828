package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.config.Define;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S1-S9: the shelf ("我的课程"), its downloads, folders and local search, phone and pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {
	/** Courses of the sample data: key, name, cover, package. */
	static final Object[][] COURSES = { { 1001, "快乐识字（上）", "b1001.png", "hanzi-qimeng.book" },
			{ 1004, "数字连连看", "b1004.png", "shuxue-youxi.book" }, { 1009, "看图说话", "b1009.png", "hanzi-qimeng.book" },
			{ 1010, "认识时间", "b1010.png", "shuxue-youxi.book" }, { 1013, "英语字母歌", "b1013.png", "hanzi-qimeng.book" } };

	/** Puts the first n sample courses on the shelf as the purchased list does (cover saved, row added), then starts the app. */
	static Activity start(boolean pad, int n) throws Exception {
		AppRunner.screen(pad);
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		BookDb db = new BookDb(RuntimeEnvironment.getApplication());
		for (int i = 0; i < n; i++) {
			Object[] c = COURSES[i];
			File cover = new File(Define.getPathBase() + c[2]);
			cover.getParentFile().mkdirs();
			try (InputStream in = new URL(Define.BASEIMGADDR + "img/bk/" + c[2]).openStream();
					FileOutputStream out = new FileOutputStream(cover)) {
				in.transferTo(out);
			}
			db.addBook(0, 0, (String) c[1], (Integer) c[0], 0, "", cover.getPath(), "作者", 1, (String) c[3], 1);
		}
		Activity main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		AppRunner.idle(300);
		return main;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String screen(Activity a) {
		return AppRunner.texts(a.getWindow().getDecorView());
	}

	@Test
	public void s1ShelfShowsCoursesByTimeAndByGroupPhone() throws Exception {
		Activity main = start(false, 2);
		String texts = screen(main);
		assertTrue(texts, texts.contains("快乐识字（上）") && texts.contains("数字连连看"));
		AppRunner.screenshot(main, "shelf-s1-phone");
		main.findViewById(R.id.imList).performClick();
		View menu = popup().getContentView();
		assertTrue(popup().isShowing());
		menu.findViewById(R.id.tvCourse4).performClick();
		AppRunner.idle(200);
		texts = screen(main);
		assertTrue(texts, texts.contains("未分组") && texts.contains("共2本"));
		AppRunner.screenshot(main, "shelf-s1-group-phone");
	}
}
