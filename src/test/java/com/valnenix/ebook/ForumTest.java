package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.AppRunner;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The forum (F1-F8), from the main screen's forum tab, against the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

	/** Starts the app (logged in as user, or a guest when null) and opens the forum tab. */
	static Activity forum(boolean pad, String user) throws Exception {
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		if (user != null) {
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", user);
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "123456");
		}
		final Activity main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		main.findViewById(R.id.btnNotices).performClick();
		assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup tabs = (ViewGroup) main.findViewById(R.id.MainList);
				return tabs != null && tabs.getChildCount() > 0;
			}
		}));
		return main;
	}

	/** The visible TextView under root showing text (null when none). */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView tv = text(((ViewGroup) root).getChildAt(i), text);
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	/** Waits until text shows under the activity's window, and returns its view. */
	static TextView waitText(final Activity a, final String s) throws Exception {
		final TextView[] found = new TextView[1];
		assertTrue("no " + s + " in\n" + AppRunner.texts(a.getWindow().getDecorView()),
				AppRunner.waitFor(10000, new Callable<Boolean>() {
					public Boolean call() {
						found[0] = text(a.getWindow().getDecorView(), s);
						return found[0] != null;
					}
				}));
		return found[0];
	}

	/** Taps the row (or its nearest clickable parent) that shows text. */
	static void tap(Activity a, String s) throws Exception {
		View v = waitText(a, s);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRunner.idle(100);
	}

	/** Waits for the activity to start another one, and returns its intent without starting it. */
	static Intent started(final Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(from).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		assertNotNull(intent[0]);
		return intent[0];
	}

	static void waitToast(String msg) throws Exception {
		final String m = msg;
		assertTrue("toast " + msg + " not shown: " + ShadowToast.getTextOfLatestToast(),
				AppRunner.waitFor(10000, new Callable<Boolean>() {
					public Boolean call() {
						return m.equals(ShadowToast.getTextOfLatestToast());
					}
				}));
	}

	// F1: category tabs, sub-columns, collect toggle (a guest is sent to log in)
	@Test
	public void forumHomeShowsCategoriesSubColumnsAndTogglesCollect() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, "test");
			ViewGroup tabs = (ViewGroup) main.findViewById(R.id.MainList);
			assertEquals(2, tabs.getChildCount());
			assertEquals("学习交流\n家长园地\n", AppRunner.texts(tabs));
			waitText(main, "识字阅读");
			tap(main, "家长园地");
			View home = tabs;
			while (!(home instanceof ForumView)) {
				home = (View) home.getParent();
			}
			ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.viewFlipper);
			assertEquals(1, pages.getDisplayedChild());
			View star = ((View) waitText(main, "育儿心得").getParent()).findViewById(R.id.GuanZHu);
			star.performClick();
			waitToast("收藏成功");
			assertEquals(R.drawable.gz_sel, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
			AppRunner.screenshot(main, pad ? "forum-home-pad" : "forum-home-phone");
			star.performClick();
			waitToast("取消收藏");
			assertEquals(R.drawable.gz, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
		}
	}

	// a guest's collect is refused by the server (Res 100): the login screen opens; after a login the forum reloads
	@Test
	public void guestCollectOpensLoginAndTheForumReloadsAfterIt() throws Exception {
		Activity main = forum(false, null);
		View star = ((View) waitText(main, "识字阅读").getParent()).findViewById(R.id.GuanZHu);
		star.performClick();
		Intent login = started(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.MainList);
		final View before = tabs.getChildAt(0);
		shadowOf(main).receiveResult(login, 1, null);
		assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() == 2 && tabs.getChildAt(0) != before;
			}
		}));
	}

	/** The thread list of the sub-column window on top (ForumList). */
	static ListView threads(Activity main) {
		ViewFlipper tabs = (ViewFlipper) main.findViewById(R.id.vf_main);
		return (ListView) tabs.getCurrentView().findViewById(R.id.xListView);
	}

	/** Waits until the list holds n rows (header and footer not counted). */
	static void waitRows(final ListView list, final int n) throws Exception {
		assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == n;
			}
		}));
	}

	// F2: sub-column with moderators, the three sort tabs and paged threads
	@Test
	public void subColumnShowsModeratorsSortTabsAndPagedThreads() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, null);
			tap(main, "数学天地");
			waitText(main, "王老师");
			assertEquals("数学天地", ((TextView) main.findViewById(R.id.tvTitle)).getText());
			ListView list = threads(main);
			waitRows(list, 1);
			waitText(main, "【精华】10以内加减法口诀整理");
			waitText(main, "收藏了，谢谢王老师！");
			AppRunner.screenshot(main, pad ? "forum-list-pad" : "forum-list-phone");
			tap(main, "精华");
			waitRows(threads(main), 1);
			main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
			tap(main, "识字阅读");
			tap(main, "精华");
			waitRows(threads(main), 0);
			tap(main, "最新");
			waitRows(threads(main), 1);
		}
	}
}
