/*
 * Drives the account screens through a full app launch against the local course server. Phone
 * tests start LoginActivity for a result from the main screen and follow each activity it starts.
 * Pad tests show MyDialogUser dialogs over the pad main screen. Every test launches afresh through
 * mainScreen and then checks the result codes, the shared Data login flags and the saved
 * preferences the flow leaves behind. A finished activity's result reaches its caller only through
 * the test's receiveResult calls. SMS and e-mail codes are read back from the server's
 * dev/lastcode endpoint.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qq.QQ;

import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.ebook.user.RegActivity;
import com.valnenix.ebook.user.RetrievePassMb;
import com.valnenix.ebook.user.RetrievePassword;
import com.valnenix.ebook.user.SzPassword;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P1-P4: log in, third-party log in, register, recover the password; phone screens and pad dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * Holds the value the pad dialogs pass to OnResult, such as the member name after a login or
	 * the e-mail after a registration. JUnit makes a new instance for each test, so it starts out
	 * null every time.
	 */
	private String padName;
	/**
	 * Set by mainScreen so that the pad tests can draw their dialogs over the screen they were
	 * shown on.
	 */
	private Activity main;

	/**
	 * Runs after every test, failed ones included. Clearing the QQ and Renren identities makes
	 * their sign-in cancel again in the next test, and the third-party login test starts from that
	 * state.
	 */
	@After
	public void signOut() {
		Platform.setTestIdentity(QQ.NAME, null, null);
		Platform.setTestIdentity(Renren.NAME, null, null);
		// MainFrameActivity's network timer outlives the test and logs in with the saved name at a later start
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", "");
	}

	/**
	 * The server accepts test/123456 and answers with member key 1. A successful login finishes
	 * the screen with result code 1 and saves both the name and the password.
	 */
	@Test
	public void phoneLogsInWithNameAndPassword() throws Exception {
		Activity login = loginScreen();
		AppRunner.screenshot(login, "p1-login-phone");
		type(login, R.id.etusername, "test");
		type(login, R.id.etuserpwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(finished(login));
		// Result 1 marks a name-and-password login, while a third-party login returns 2 along with
		// a Name extra.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(Data.getInstance().isLogin);
		assertEquals(1, Data.getInstance().MemberKey);
		assertEquals("test", SharedPreferencesUtils.getString(login, "userName", ""));
		assertEquals("123456", SharedPreferencesUtils.getString(login, "userPass", ""));
	}

	@Test
	public void loginAnswersWrongPasswordDeviceLimitAndLoggedInElsewhere() throws Exception {
		Activity login = loginScreen();
		// Each row holds a name, a password and the toast the server's refusal must bring. The
		// names test, full and busy select the wrong-password, device-limit and
		// logged-in-elsewhere answers.
		String[][] cases = { { "test", "654321", "用户名或密码错误" }, { "full", "123456", "账号设备绑定数量已达上限" },
				{ "busy", "123456", "该账号已在其他设备登录，本次登录失败" } };
		for (String[] c : cases) {
			type(login, R.id.etusername, c[0]);
			type(login, R.id.etuserpwd, c[1]);
			login.findViewById(R.id.btnLogin).performClick();
			assertTrue(c[2], toastShows(c[2]));
			// The same screen is reused for every row. It must stay open and logged out after each
			// refusal, so the next row simply types over the fields.
			assertFalse(login.isFinishing());
			assertFalse(Data.getInstance().isLogin);
		}
	}

	/**
	 * setDialog with "GrzxKecheng" starts the login screen the way the my-courses link does for a
	 * guest. Backing out finishes it, and handing its result code back must leave the main screen
	 * open and still logged out.
	 */
	@Test
	public void aLoginCancelledFromTheMyCoursesLinkOpensNothing() throws Exception {
		MainFrameActivity main = (MainFrameActivity) mainScreen(false);
		main.setDialog("GrzxKecheng");
		Activity login = AppRunner.follow(main, 5000);
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.btnBack).performClick();
		assertTrue(login.isFinishing());
		// The intent names LoginActivity so that the main screen's onActivityResult sees the same
		// component. No data intent is passed, because the back button sets none.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
		AppRunner.idle(100);
		assertFalse(main.isFinishing());
		assertFalse(Data.getInstance().isLogin);
	}

	/**
	 * With test/123456 the dialog dismisses itself, and padLogin's callback receives the server's
	 * member name.
	 */
	@Test
	public void padLogsInInTheDialogAndTheCallerGetsTheMemberName() throws Exception {
		MyDialogUser dialog = padLogin();
		AppRunner.idle(100);
		AppRunner.screenshot(main, "p1-login-pad", dialog);
		type(dialog, R.id.etusername, "test");
		type(dialog, R.id.etuserpwd, "123456");
		dialog.findViewById(R.id.btnLogin).performClick();
		assertTrue(dismissed(dialog));
		assertEquals("小书虫", padName);
		assertTrue(Data.getInstance().isLogin);
		assertEquals("test", SharedPreferencesUtils.getString(dialog.getContext(), "userName", ""));
	}

	/**
	 * With no test identity set, QQ sign-in ends as cancelled and WeChat reports that no client is
	 * installed, and both leave the screen open. Once a QQ identity is set, the same button logs
	 * in and finishes with result 2 and the platform nickname.
	 */
	@Test
	public void phoneThirdPartyLoginIsCancelledUntilThePlatformSignsIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.LoginQQ).performClick();
		assertTrue(toastShows("已取消授权"));
		login.findViewById(R.id.LoginWeChat).performClick();
		assertTrue(toastShows("微信客户端未安装"));
		assertFalse(login.isFinishing());

		Platform.setTestIdentity(QQ.NAME, "qq-1001", "小明");
		login.findViewById(R.id.LoginQQ).performClick();
		assertTrue(finished(login));
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("小明", shadowOf(login).getResultIntent().getStringExtra("Name"));
		assertTrue(Data.getInstance().isLogin);
		assertEquals("QQ", Data.getInstance().LoginWay);
	}

	@Test
	public void padRenrenLoginReachesTheServerAsRenrenAndCallsBackOnTheMainThread() throws Exception {
		MyDialogUser dialog = padLogin();
		final boolean[] mainThread = new boolean[1];
		// Replaces padLogin's callback so that it also records whether OnResult runs on the main
		// looper's thread.
		dialog.setDialogResult(new MyDialogUser.DialogResult() {
			public void OnResult(int type, int code, String value) {
				padName = value;
				mainThread[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		Platform.setTestIdentity(Renren.NAME, "rr-2002", "人人用户");
		dialog.findViewById(R.id.LoginRenRen).performClick();
		assertTrue(dismissed(dialog));
		assertEquals("人人用户", padName);
		assertTrue(mainThread[0]);
		assertEquals("Renren", Data.getInstance().LoginWay);
		// the server made a member for this Renren account (not for a WeChat one)
		assertEquals(0, BookDataService.platformlogin("Renren", "rr-2002", "", null).getInt("IsNew"));
	}

	/**
	 * The code is fetched from the server only after the send toast, so the typed code is the one
	 * just sent. The finished RegActivity's result is handed to the login screen, which must pass
	 * it on as a login.
	 */
	@Test
	public void phoneRegistersWithAnSmsCodeAndIsLoggedIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.tvReg).performClick();
		Activity reg = AppRunner.follow(login, 5000);
		assertTrue(reg instanceof RegActivity);
		type(reg, R.id.editnum, "13912340001");
		reg.findViewById(R.id.YanZhM).performClick();
		assertTrue(toastShows("发送成功"));
		type(reg, R.id.editYz, code("13912340001"));
		type(reg, R.id.editname, "xinren1");
		type(reg, R.id.editpass, "abc123");
		type(reg, R.id.editpassagin, "abc123");
		AppRunner.screenshot(reg, "p3-register-phone");
		reg.findViewById(R.id.btnreg).performClick();
		assertTrue(finished(reg));
		shadowOf(login).receiveResult(new Intent(login, RegActivity.class), shadowOf(reg).getResultCode(),
				shadowOf(reg).getResultIntent());
		// The login screen treats a completed registration like its own login: it finishes with
		// the same result code 1 and saves the new name.
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(Data.getInstance().isLogin);
		assertEquals("xinren1", SharedPreferencesUtils.getString(login, "userName", ""));
	}

	/**
	 * On the pad the register link opens a second dialog over the login dialog. Registering by
	 * e-mail closes both dialogs, and OnResult carries the e-mail address as the name.
	 */
	@Test
	public void padRegistersByEmailAndTheLoginDialogCloses() throws Exception {
		MyDialogUser dialog = padLogin();
		dialog.findViewById(R.id.tvReg).performClick();
		AppRunner.idle(100);
		Dialog reg = ShadowDialog.getLatestDialog();
		// Confirms that getLatestDialog returned the new registration dialog and not the login
		// dialog that is still showing.
		assertNotSame(dialog, reg);
		reg.findViewById(R.id.ZhuCeEm).performClick();
		type(reg, R.id.editEmail, "xinren2@example.com");
		type(reg, R.id.editEpass, "abc123");
		type(reg, R.id.editEpassagin, "abc123");
		AppRunner.idle(100);
		AppRunner.screenshot(main, "p3-register-pad", reg);
		reg.findViewById(R.id.btnEreg).performClick();
		assertTrue(dismissed(reg));
		assertTrue(dismissed(dialog));
		assertEquals("xinren2@example.com", padName);
		assertTrue(Data.getInstance().isLogin);
	}

	/**
	 * One registration screen is checked for four refusals in turn, each by its toast: a
	 * seven-digit number, a code for a number that never asked for one, an e-mail with no dotted
	 * domain, and two passwords that differ.
	 */
	@Test
	public void registrationRefusesMalformedOrUnconfirmedInput() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.tvReg).performClick();
		Activity reg = AppRunner.follow(login, 5000);
		type(reg, R.id.editnum, "1391234");
		reg.findViewById(R.id.YanZhM).performClick();
		assertTrue(toastShows("请输入正确的手机号"));
		type(reg, R.id.editnum, "13912340003");
		type(reg, R.id.editname, "xinren3");
		type(reg, R.id.editpass, "abc123");
		type(reg, R.id.editpassagin, "abc123");
		type(reg, R.id.editYz, "123456");
		reg.findViewById(R.id.btnreg).performClick();
		assertTrue(toastShows("验证码错误"));
		reg.findViewById(R.id.ZhuCeEm).performClick();
		type(reg, R.id.editEmail, "xinren3@example");
		reg.findViewById(R.id.btnEreg).performClick();
		assertTrue(toastShows("请输入正确的邮箱"));
		type(reg, R.id.editEmail, "xinren3@example.com");
		type(reg, R.id.editEpass, "abc123");
		type(reg, R.id.editEpassagin, "abc124");
		reg.findViewById(R.id.btnEreg).performClick();
		assertTrue(toastShows("两次密码输入不一致"));
		assertFalse(reg.isFinishing());
		assertFalse(Data.getInstance().isLogin);
	}

	/**
	 * regMember returns Res 0 on success, so the member exists before the flow starts. The flow
	 * then runs RetrievePassword, RetrievePassMb and SzPassword, and ends by logging in with the
	 * new password.
	 */
	@Test
	public void phoneRecoversThePasswordBySmsAndTheNewOneLogsIn() throws Exception {
		Activity login = loginScreen();
		assertEquals(0, BookDataService.regMember("zhaohui1", "old123", "13912340004").getInt("Res"));
		login.findViewById(R.id.MiMaZH).performClick();
		Activity find = AppRunner.follow(login, 5000);
		assertTrue(find instanceof RetrievePassword);
		type(find, R.id.etusername, "13912340004");
		find.findViewById(R.id.btnNext).performClick();
		Activity mb = AppRunner.follow(find, 5000);
		assertTrue(mb instanceof RetrievePassMb);
		// The phone number is masked and keeps only its first three and last four digits.
		assertEquals("手机[139****0004]", ((TextView) mb.findViewById(R.id.etValidation)).getText().toString());
		mb.findViewById(R.id.YanZhM).performClick();
		assertTrue(toastShows("发送成功"));
		// a second tap during the countdown sends nothing more
		String first = code("13912340004");
		final TextView tvYanZhM = (TextView) mb.findViewById(R.id.tvYanZhM);
		// Waiting for the countdown text makes sure the second tap lands during the countdown. The
		// server's last code is then checked to be unchanged.
		assertTrue(AppRunner.waitFor(3000, () -> tvYanZhM.getText().toString().endsWith("后可获取")));
		mb.findViewById(R.id.YanZhM).performClick();
		AppRunner.idle(300);
		assertEquals(first, code("13912340004"));
		AppRunner.screenshot(mb, "p4-recover-code-phone");
		type(mb, R.id.editYz, first);
		mb.findViewById(R.id.btnNext).performClick();
		Activity sz = AppRunner.follow(mb, 5000);
		assertTrue(sz instanceof SzPassword);
		type(sz, R.id.etuserpw, "new456");
		sz.findViewById(R.id.btnSure).performClick();
		// SzPassword confirms the change in an AlertDialog, and only its positive button finishes
		// the screen.
		assertTrue(AppRunner.waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(finished(sz));
		// result 7 closes the chain back to the login screen
		shadowOf(mb).receiveResult(new Intent(mb, SzPassword.class), 7, shadowOf(sz).getResultIntent());
		shadowOf(find).receiveResult(new Intent(find, RetrievePassMb.class), 7, shadowOf(mb).getResultIntent());
		// Both finishing shows that result 7 passes through each screen's onActivityResult back to
		// the login screen.
		assertTrue(mb.isFinishing() && find.isFinishing());
		type(login, R.id.etusername, "zhaohui1");
		type(login, R.id.etuserpwd, "new456");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(finished(login));
		assertTrue(Data.getInstance().isLogin);
	}

	/**
	 * On the pad the whole recovery runs in one dialog whose parts become visible step by step:
	 * the code button after the account is accepted, and the password fields after the code.
	 * Closing that dialog leaves the login dialog open for the new password.
	 */
	@Test
	public void padRecoversThePasswordByEmailInOneDialog() throws Exception {
		MyDialogUser dialog = padLogin();
		assertEquals(0, BookDataService.regMemberByMail("zhaohui2@example.com", "zhaohui2", "old123").getInt("Res"));
		dialog.findViewById(R.id.MiMaZH).performClick();
		AppRunner.idle(100);
		Dialog find = ShadowDialog.getLatestDialog();
		type(find, R.id.etusername, "zhaohui2@example.com");
		find.findViewById(R.id.btnNext).performClick();
		assertTrue(AppRunner.waitFor(5000, () -> find.findViewById(R.id.YanZhM).getVisibility() == View.VISIBLE));
		find.findViewById(R.id.YanZhM).performClick();
		assertTrue(toastShows("发送成功"));
		type(find, R.id.editYz, code("zhaohui2@example.com"));
		find.findViewById(R.id.btnNext).performClick();
		assertTrue(AppRunner.waitFor(5000, () -> find.findViewById(R.id.btnSure).getVisibility() == View.VISIBLE));
		type(find, R.id.NewPassword, "new456");
		type(find, R.id.NewPasswordAgin, "new456");
		AppRunner.idle(100);
		AppRunner.screenshot(main, "p4-recover-pad", find);
		find.findViewById(R.id.btnSure).performClick();
		assertTrue(dismissed(find));
		assertTrue(dialog.isShowing());
		type(dialog, R.id.etusername, "zhaohui2");
		type(dialog, R.id.etuserpwd, "new456");
		dialog.findViewById(R.id.btnLogin).performClick();
		assertTrue(dismissed(dialog));
		assertTrue(Data.getInstance().isLogin);
	}

	@Test
	public void recoveryRefusesAnUnknownOrMalformedAccountAndAWrongCode() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.MiMaZH).performClick();
		Activity find = AppRunner.follow(login, 5000);
		// Each row holds the account typed and the toast it must bring: empty, ten digits, an
		// e-mail with no dotted domain, and an unknown eleven-digit number. None of them may start
		// the next screen.
		String[][] cases = { { "", "请输入登录方式" }, { "1380013800", "请输入正确登录方式" }, { "test@example", "请输入正确登录方式" },
				{ "13900000000", "用户名不存在" } };
		for (String[] c : cases) {
			type(find, R.id.etusername, c[0]);
			find.findViewById(R.id.btnNext).performClick();
			assertTrue(c[1], toastShows(c[1]));
		}
		assertNull(shadowOf(find).getNextStartedActivity());
		type(find, R.id.etusername, "test@example.com");
		find.findViewById(R.id.btnNext).performClick();
		Activity em = AppRunner.follow(find, 5000);
		assertEquals("邮箱[test@example.com]", ((TextView) em.findViewById(R.id.etValidation)).getText().toString());
		em.findViewById(R.id.YanZhM).performClick();
		assertTrue(toastShows("发送成功"));
		// Picks a code that surely differs from the one sent: "000000", unless that happens to be
		// the real code, in which case "111111".
		String wrong = code("test@example.com").equals("000000") ? "111111" : "000000";
		type(em, R.id.editYz, wrong);
		em.findViewById(R.id.btnNext).performClick();
		assertTrue(toastShows("验证失败"));
		assertNull(shadowOf(em).getNextStartedActivity());
	}

	// ---- helpers

	/** The main screen (guide already seen), then the login screen started as the personal centre starts it. */
	private Activity loginScreen() throws Exception {
		Activity main = mainScreen(false);
		// Started for a result so that the login screen's result code can be read and handed back
		// to the main screen.
		main.startActivityForResult(new Intent(main, LoginActivity.class), 0);
		Activity login = AppRunner.follow(main, 5000);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	/** The pad's main screen, then the login dialog shown as the personal centre shows it. */
	private MyDialogUser padLogin() throws Exception {
		Activity main = mainScreen(true);
		MyDialogUser dialog = new MyDialogUser(main, R.style.MyDialog);
		dialog.setDialogResult(new MyDialogUser.DialogResult() {
			public void OnResult(int type, int code, String value) {
				padName = value;
			}
		});
		dialog.show();
		AppRunner.idle(100);
		return dialog;
	}

	/**
	 * The qualifiers are set before launch, so the activities are created with the phone or pad
	 * configuration. Setting isGuide to "1" makes the launch skip the guide, and launch clears
	 * Data, so no one is logged in yet.
	 */
	private Activity mainScreen(boolean pad) throws Exception {
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		assertFalse(Data.getInstance().isLogin);
		return main;
	}

	/**
	 * Sets the text directly, without key events. The cast works for EditText fields because
	 * EditText is a TextView.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast counts, so the expected text must still be the newest toast when the
	 * condition is checked. The wait runs the main looper for up to five seconds.
	 */
	private static boolean toastShows(final String text) throws Exception {
		return AppRunner.waitFor(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Polls rather than checking once, because the server's answer arrives asynchronously and
	 * finishes the screen later.
	 */
	private static boolean finished(final Activity a) throws Exception {
		return AppRunner.waitFor(5000, () -> a.isFinishing());
	}

	private static boolean dismissed(final Dialog d) throws Exception {
		return AppRunner.waitFor(5000, () -> !d.isShowing());
	}

	/** The last code the server's outbox sent to a phone or e-mail address. */
	private static String code(String to) throws Exception {
		// TestServer.start returns the address of the server already running in this run, ending
		// in "/". The JSON reply's Code field holds the last code sent to that address.
		try (InputStream in = new URL(TestServer.start() + "dev/lastcode?to=" + to).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("Code");
		}
	}
}
