/*
 * Robolectric tests for the main screen: switching between its four tabs, the new-course and
 * new-reply badges, starting offline and logging in once the network returns, the back key, and
 * deep links into the personal centre. Each test builds its state through `start`, which writes
 * the guide flag and an optional saved login into shared preferences before launching the app.
 * Network state is switched in two places together: the connectivity shadow and the `Data`
 * singleton's flag. `Data` and `MainFrameActivity`'s static views are shared by all tests.
 * `enableApp` clears the analytics config value after every test.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.ebook.bookhome.MyEducationView;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.CustomDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M3-M7: the main screen's tabs, badges, offline start, back key and deep links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Runs after every test so that the value "0" written by the kill-switch test does not block
	 * the tabs in later tests.
	 */
	@After
	public void enableApp() {
		MobclickAgent.setConfigParam("android_enable", "");
	}

	/**
	 * Writes the guide flag so launch goes straight to the main screen. A non-null user is saved
	 * with password 123456, so the app logs in on its own; with null, no login is saved by this
	 * helper.
	 */
	private static MainFrameActivity start(String user) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.put(app, "isGuide", "1");
		if (user != null) {
			SharedPreferencesUtils.put(app, "userName", user);
			SharedPreferencesUtils.put(app, "userPass", "123456");
		}
		return (MainFrameActivity) AppRunner.launch();
	}

	/**
	 * The tab shown now is the current child of the main `ViewFlipper`; tab assertions check its
	 * class.
	 */
	private static View current(Activity main) {
		return ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi `NetworkInfo` stands for "online". A null active network stands for
		// "offline".
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	private static void back(Activity main, int keyCode) {
		// Calls the activity's handler directly, so only that handler sees the key and no view
		// gets it first.
		main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void tabsSwitchAndHighlightOfflineAndKillSwitchBlockTheLastThree() throws Exception {
		// Logged out, the first tab shown is `MyEducationView`.
		MainFrameActivity main = start(null);
		assertTrue(current(main) instanceof MyEducationView);
		main.findViewById(R.id.btnService).performClick();
		// The store page loads slowly, so the test waits longer here than after the other tab
		// taps.
		AppRunner.idle(1500);
		assertTrue(current(main) instanceof BookHomeFrame);
		// After the store tap, `tvEducation` takes the red highlight and `tvCourse` stays white.
		assertEquals(Color.parseColor("#A91C23"), ((TextView) main.findViewById(R.id.tvEducation)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tvCourse)).getCurrentTextColor());
		AppRunner.screenshot(main, "main-store");
		main.findViewById(R.id.btnNotices).performClick();
		AppRunner.idle(500);
		assertTrue(current(main) instanceof ForumFrameView);
		main.findViewById(R.id.btnMore).performClick();
		AppRunner.idle(500);
		assertTrue(current(main) instanceof MoreFrame);
		// The home tap needs no idle: the switch back is checked at once.
		main.findViewById(R.id.btnHome).performClick();
		assertTrue(current(main) instanceof MyEducationView);

		// The shadow and `Data`'s flag are both switched so the two agree on "offline".
		network(false);
		Data.getInstance().isNetAvailable = false;
		// Each of the last three tabs must refuse offline: a toast shows and the home tab stays
		// current.
		for (int id : new int[] { R.id.btnService, R.id.btnNotices, R.id.btnMore }) {
			main.findViewById(id).performClick();
			AppRunner.idle(100);
			assertEquals("离线模式", ShadowToast.getTextOfLatestToast());
			assertTrue(current(main) instanceof MyEducationView);
		}
		network(true);
		Data.getInstance().isNetAvailable = true;
		// With the network back, the analytics config value "0" again blocks the same three tabs,
		// each with its own toast.
		MobclickAgent.setConfigParam("android_enable", "0");
		for (int id : new int[] { R.id.btnService, R.id.btnNotices, R.id.btnMore }) {
			main.findViewById(id).performClick();
			AppRunner.idle(100);
			assertEquals("应用禁止使用，请于应用开发商联系", ShadowToast.getTextOfLatestToast());
			assertTrue(current(main) instanceof MyEducationView);
		}
		// On the home tab with no sub-window open, the back key shows a dialog at once.
		back(main, KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newCourseAndNewReplyBadgesShowAndTabTapsMarkThemSeen() throws Exception {
		// The test server must be up before the direct `BookDataService` calls below.
		TestServer.start();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// "test" is logged out from this phone first, so that it may log in with the new device
		assertEquals(0, BookDataService.login("test", "123456", 0, tm.getDeviceId()).getInt("Res"));
		// The session is closed, and the phone's device id is then changed so that the app's own
		// login later uses a new device.
		BookDataService.loginout();
		shadowOf(tm).setDeviceId("badge-device");
		// another member replies on a thread of "test"
		assertEquals(0, BookDataService.login("laoshi", "123456", 0, "other-device").getInt("Res"));
		// Res 0 means the reply was stored. It is posted by a second member from another device,
		// so "test" has an unseen reply when the app starts.
		assertEquals(0, BookForumService.addForumPost(1, 101, "", "我也想知道", 1, 1, 1, new ArrayList(), new ArrayList(),
				new ArrayList()).getInt("Res"));
		BookDataService.loginout();
		// A saved login makes the app log in during launch, checked straight after.
		final MainFrameActivity main = start("test");
		assertTrue(Data.getInstance().isLogin);
		// Both badges arrive from the server asynchronously, so the test polls for up to 5 s.
		// `HasNewCourse` is read from the instance and `HasNewForum` is read as a static field.
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return main.HasNewCourse.getVisibility() == View.VISIBLE
						&& MainFrameActivity.HasNewForum.getVisibility() == View.VISIBLE;
			}
		}));
		// Tapping the store and then the personal tab must hide both badges.
		main.findViewById(R.id.btnService).performClick();
		main.findViewById(R.id.btnMore).performClick();
		AppRunner.idle(1500);
		assertEquals(View.GONE, main.HasNewCourse.getVisibility());
		assertEquals(View.GONE, MainFrameActivity.HasNewForum.getVisibility());
		// The server side must also be cleared: the new-book state for the new device id and the
		// new-post state both read 0.
		assertEquals(0, BookDataService.getDeviceState("badge-device").getInt("HasNewBook"));
		assertEquals(0, BookDataService.getNewPostState().getInt("HasNewPost"));
		BookDataService.loginout();
	}

	@Test
	public void offlineStartThenNetworkBackReloadsBannersAndLogsIn() throws Exception {
		// The network is off before launch, so the saved login is not attempted and the flags
		// below stay false.
		network(false);
		start("test");
		assertFalse(Data.getInstance().isNetAvailable);
		assertFalse(Data.getInstance().isLogin);
		network(true);
		// Turning the network on must bring a login and a non-empty banner list without any tap.
		// The test polls for up to 10 s.
		assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return Data.getInstance().isLogin && !Data.getInstance().listBanner.isEmpty();
			}
		}));
		// `MemberKey` 1 belongs to "test" on the test server.
		assertEquals(1, Data.getInstance().MemberKey);
	}

	@Test
	public void onlyTheBackKeyClosesTheTopSubWindowThenAsksToExit() throws Exception {
		MainFrameActivity main = start("test");
		// The personal tab hosts the sub-window stack in `HmoreFrame`'s `ViewFlipper`.
		main.findViewById(R.id.btnMore).performClick();
		AppRunner.idle(1000);
		// Deep-link name for the notices window. It pushes a second child onto the stack.
		main.setDialog("GrzxXttz");
		AppRunner.idle(1000);
		ViewFlipper frame = (ViewFlipper) MainFrameActivity.HmoreFrame.findViewById(R.id.viewFlipper);
		assertEquals(2, frame.getChildCount());
		// Any key other than back must leave the stack alone.
		back(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(2, frame.getChildCount());
		back(main, KeyEvent.KEYCODE_BACK);
		assertEquals(1, frame.getChildCount());
		// Popping a sub-window must not also bring up the exit `CustomDialog`.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// the notices window closed by the key opens again
		main.setDialog("GrzxXttz");
		AppRunner.idle(1000);
		assertEquals(2, frame.getChildCount());
		assertTrue(frame.getCurrentView() instanceof GrzxXttz);
		// The first back pops the notices window. The second, with only the base page left, shows
		// the exit prompt.
		back(main, KeyEvent.KEYCODE_BACK);
		back(main, KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertTrue(AppRunner.texts(exit.getWindow().getDecorView()).contains("确定要退出程序吗?"));
		// Waits for the dialog to settle before the screenshot.
		AppRunner.idle(300);
		AppRunner.screenshot(main, "main-exit");
	}

	@Test
	public void deepLinksOpenThePersonalCentreWindowsWithLoginFirst() throws Exception {
		// Logged out, so personal-centre deep links must ask for a login first.
		MainFrameActivity main = start(null);
		// Switches to the personal tab, so that the next link has the stack in `HmoreFrame` to
		// push onto.
		main.setDialog("MoreFrame");
		main.setDialog("GrzxHt");
		// `GrzxHt` needs a member, so the activity starts `LoginActivity` instead of opening the
		// window.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// login cancelled: nothing opens
		shadowOf(main).receiveResult(login, 0, null);
		ViewFlipper frame = (ViewFlipper) MainFrameActivity.HmoreFrame.findViewById(R.id.viewFlipper);
		assertEquals(1, frame.getChildCount());
		main.setDialog("GrzxHt");
		// The same link again starts the login screen; `follow` builds that activity so the form
		// can be filled in.
		final Activity screen = AppRunner.follow(main, 2000);
		((TextView) screen.findViewById(R.id.etusername)).setText("test");
		((TextView) screen.findViewById(R.id.etuserpwd)).setText("123456");
		screen.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes itself once the server accepts the login. The test polls for
		// up to 5 s.
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		}));
		// Robolectric does not hand a result back on its own, so the login screen's code and data
		// are passed to the main screen by hand. The pending `GrzxHt` window then opens.
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(frame.getCurrentView() instanceof HuaTi_View);
		// Now logged in, the course link opens at once without a login screen.
		main.setDialog("GrzxKecheng");
		AppRunner.idle(1000);
		assertTrue(frame.getCurrentView() instanceof Grzxkecheng);

		// a notice tapped in the notification bar opens the app through its launcher
		Intent notice = new Intent(main, LaunchActivity.class).putExtra("notice", "1");
		// The launcher may wait on several steps before starting the main screen, so `follow` is
		// given up to 20 s.
		Activity fromNotice = AppRunner.follow(org.robolectric.Robolectric.buildActivity(LaunchActivity.class, notice).setup().get(), 20000);
		AppRunner.idle(1000);
		assertTrue(current(fromNotice) instanceof MoreFrame);
		assertTrue(((ViewFlipper) MainFrameActivity.HmoreFrame.findViewById(R.id.viewFlipper)).getCurrentView() instanceof GrzxXttz);
	}
}
