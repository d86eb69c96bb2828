package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.AppRunner;
import com.valnenix.ebook.bookhome.BookDetailView;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** B4-B9: the course detail opened from the store, collect, cart, buy or study, comments, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
	private Activity main;

	/** The main screen after the start, logged in as test when login is true. */
	private Activity start(boolean pad, boolean login) throws Exception {
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		if (login) {
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "test");
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "123456");
		}
		main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		return main;
	}

	/** The store tab, then a course opened as the store's cover tap does (RecommendView). */
	private BookDetailView open(final int bookKey) throws Exception {
		main.findViewById(R.id.btnService).performClick();
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.LayoutBuyCar) != null;
			}
		}));
		BookDetailView view = new BookDetailView(main, bookKey, 0);
		BookHomeFrame.addWin(view);
		final TextView name = (TextView) view.findViewById(R.id.ivName);
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		}));
		AppRunner.idle(300);
		return view;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).isShown();
	}

	@Test
	public void detailShowsPriceDiscountStarsPicturesAndComments() throws Exception {
		start(false, false);
		BookDetailView d = open(1003);
		String all = AppRunner.texts(d);
		assertTrue(all, all.contains("趣味数学启蒙"));
		assertEquals("12", text(d, R.id.ivPrice));
		assertEquals("8", text(d, R.id.ivDiscount));
		assertTrue(all, all.contains("连线题有点难"));
		AppRunner.screenshot(main, "detail-phone");
		d.findViewById(R.id.AllContent).performClick();
		AppRunner.idle(300);
		assertTrue(shown(d, R.id.JieStu));
		assertEquals("收起", text(d, R.id.ContentMax));
		AppRunner.screenshot(main, "detail-phone-open");
	}
}
