/*
 * Robolectric tests of app start-up that share state through SharedPreferences, the Data singleton
 * and the static Define.BASEURL. With no "isGuide" preference the app opens the three-page guide,
 * which leads to the main screen. With a saved account it logs in at launch. With the base address
 * pointed away from the test server it still reaches the main screen, logged out and with no
 * banners.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Gallery;

import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.config.Define;
import com.valnenix.ebook.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1 start and M2 first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstRunGoesThroughTheThreePageGuideToTheMainScreen() throws Exception {
		// AppRunner.launch returns the first activity shown; nothing is preset, so the guide
		// should come first.
		Activity guide = AppRunner.launch();
		assertTrue(guide instanceof GuideActivity);
		Gallery gallery = (Gallery) guide.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Index 2 is the last of the three pages; the 200 ms idle lets the gallery settle before
		// Next is tapped.
		gallery.setSelection(2);
		AppRunner.idle(200);
		guide.findViewById(R.id.ClickNext).performClick();
		// a second quick tap while the guide closes does nothing
		guide.findViewById(R.id.ClickNext).performClick();
		// follow waits up to 5000 ms for the activity the guide starts after closing.
		assertTrue(AppRunner.follow(guide, 5000) instanceof MainFrameActivity);
		// The guide records itself as seen by storing "1" under isGuide, the value the other tests
		// preset to skip it.
		assertEquals("1", SharedPreferencesUtils.getString(guide, "isGuide", ""));
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void laterRunLogsInWithTheSavedAccount() throws Exception {
		// isGuide "1" skips the guide, and the saved userName and userPass are what the app logs
		// in with at start.
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "test");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "123456");
		assertTrue(AppRunner.launch() instanceof MainFrameActivity);
		assertTrue(Data.getInstance().isNetAvailable);
		assertTrue(Data.getInstance().isLogin);
		// MemberKey 1 is the key the test server gives the account "test".
		assertEquals(1, Data.getInstance().MemberKey);
		assertFalse(Data.getInstance().listBanner.isEmpty());
	}

	@Test
	public void withTheServerDownTheAppStartsOffline() throws Exception {
		TestServer.start();
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		String server = Define.BASEURL;
		// The test expects nothing to answer at this address, so every server call fails while
		// TestServer is still running.
		Define.BASEURL = "http://127.0.0.1:9/";
		try {
			Activity main = AppRunner.launch();
			assertTrue(main instanceof MainFrameActivity);
			assertNotNull(main.findViewById(R.id.layoutcourseModel));
			assertFalse(Data.getInstance().isLogin);
			assertTrue(Data.getInstance().listBanner.isEmpty());
		} finally {
			// Define.BASEURL is static and outlives this test, so it is restored even when an
			// assertion fails.
			Define.BASEURL = server;
		}
	}
}
