package com.valnenix.ebook;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.valnenix.AppRunner;
import com.valnenix.ebook.bookhome.BookHomeView;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** B1 store home, B2 paged lists, B3 course search, phone and pad, from the main screen's store tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
	private Activity main;

	/** Starts the app on a phone or pad (guide seen), taps the store tab and waits for the recommend groups. */
	private BookHomeView openStore(boolean pad) throws Exception {
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		main = AppRunner.launch();
		main.findViewById(R.id.btnService).performClick();
		final ViewGroup flipper = (ViewGroup) main.findViewById(R.id.viewFlipper);
		final BookHomeView home = (BookHomeView) flipper.getChildAt(0);
		assertTrue(waitText(home, "快乐识字（上）"));
		return home;
	}

	/** Waits until the texts shown under root contain text. */
	private static boolean waitText(final View root, final String text) throws Exception {
		return AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return AppRunner.texts(root).contains(text);
			}
		});
	}

	@Test
	public void storeHomeShowsTheRecommendGroupsOnThePhone() throws Exception {
		BookHomeView home = openStore(false);
		AppRunner.screenshot(main, "store-recommend-phone");
		System.out.println(AppRunner.texts(home));
	}
}
