/*
 * Robolectric tests for the personal-centre tab reached from the main screen: member info, profile
 * and password edits, VIP purchase, points exchange, settings, version update, share and about,
 * course, bundle and collection lists, feedback, notices and log out. Each test starts from
 * `open`, which saves a login (or none), launches the app, switches to the personal tab and waits
 * for its data. The windows of that tab sit in a stack in `MainFrameActivity.HmoreFrame`'s
 * `ViewFlipper`, read through `top`. Tests that change a member create one with `newMember`.
 * Results of started activities are handed back by hand through `returnTo` and `result`, since
 * Robolectric does not deliver them itself. Most waits go through `until`, which polls for up to
 * 15 s.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.config.Define;
import com.valnenix.ebook.data.BookDataService;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.user.ReSetPassActivity;
import com.valnenix.ebook.wxapi.WXPayActivity;
import com.valnenix.ebook.wxapi.WXPayEntryActivity;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.update.po.Const;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P5-P16: the personal centre, from the main screen's personal tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest {

	// ---- P5 member info

	@Test
	public void personalCentreShowsTheMembersPointsGoldVipAndCounters() throws Exception {
		// The points, gold and VIP labels are filled from the server after login. `open` waits for
		// the points label to change before returning.
		MainFrameActivity main = open("vip", false);
		assertEquals("学霸妈妈", text(main, R.id.tvuserName));
		assertEquals("300", text(main, R.id.btnjf));
		assertEquals("10", text(main, R.id.tvprice));
		// The pattern accepts either of two day counts after the year.
		assertTrue(text(main, R.id.VipTime).matches("1年3[45]天"));
		assertTrue(Integer.parseInt(text(main, R.id.tvkejian)) >= 1);
		assertEquals("0", text(main, R.id.CtTUshu));
		// Logged in: the login prompt is hidden and the bottom bar is shown. The phone layout also
		// shows `updateBJ`.
		assertEquals(View.GONE, main.findViewById(R.id.tvlogin).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Bottom).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.updateBJ).getVisibility());
		AppRunner.screenshot(main, "p5-personal-phone");
	}

	@Test
	public void padPageHidesTheBackdropAndItsVersionIsCurrent() throws Exception {
		MainFrameActivity main = open("test", true);
		assertEquals("小书虫", text(main, R.id.tvuserName));
		assertEquals("开通会员", text(main, R.id.VipTime));
		assertEquals(View.GONE, main.findViewById(R.id.updateBJ).getVisibility());
		AppRunner.screenshot(main, "p5-personal-pad");
		// P10 on the pad: the pad's version (4.0) is the newest
		until(() -> tap(main, R.id.BanBen) && "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.HasNewVer).getVisibility());
	}

	// ---- P6 profile and password

	@Test
	public void editProfileChecksTheNameAndSavesNameGenderAndAvatar() throws Exception {
		// The profile changes below are saved on the server, so the test uses a fresh member.
		String name = newMember();
		MainFrameActivity main = open(name, false);
		Activity edit = start(main, R.id.tvEdit);
		assertTrue(edit instanceof UpdateUserInfoActivity);
		EditText nick = (EditText) edit.findViewById(R.id.btnnc);
		// The nickname field is filled asynchronously from the member info.
		until(() -> name.equals(nick.getText().toString()));
		// A seven-character nickname must be refused on save.
		nick.setText("一二三四五六七");
		edit.findViewById(R.id.layoutSave).performClick();
		assertToast("请输入六个字以内的昵称");
		nick.setText("小画家");
		// The gender change is read back on the server as Sex 0.
		edit.findViewById(R.id.btnnv).performClick();
		// avatar: gallery, then the crop
		edit.findViewById(R.id.btntx).performClick();
		// The positive button picks the gallery and the negative button picks the camera. Each
		// request code is checked through the intent that follows.
		dialogButton(R.id.positiveButton);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Request code 2 is the gallery pick. Its content URI must lead on to a crop request.
		result(edit, 2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("com.android.camera.action.CROP", shadowOf(edit).getNextStartedActivity().getAction());
		// Request code 3 is the crop. The cropped bitmap comes back in the "data" extra.
		result(edit, 3, Activity.RESULT_OK, new Intent().putExtra("data", avatar()));
		// or the camera, which shoots into <external>/temp_photo.jpg, then the crop
		edit.findViewById(R.id.btntx).performClick();
		dialogButton(R.id.negativeButton);
		Intent shoot = shadowOf(edit).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The camera answers with no data: the crop request must point to the file the camera
		// wrote.
		result(edit, 1, Activity.RESULT_OK, null);
		assertTrue(shadowOf(edit).getNextStartedActivity().getData().getPath().endsWith("/temp_photo.jpg"));
		result(edit, 3, Activity.RESULT_OK, new Intent().putExtra("data", avatar()));
		AppRunner.screenshot(edit, "p6-edit-profile");
		edit.findViewById(R.id.layoutSave).performClick();
		// The edit screen is started with request code 0. Its result makes the personal page
		// reload the member.
		returnTo(main, 0, edit);
		until(() -> "小画家".equals(text(main, R.id.tvuserName)));
		JSONObject info = BookDataService.getMemberInfo(Data.getInstance().MemberKey).getJSONObject("MemberInfo");
		assertEquals(0, info.getInt("Sex"));
		// The saved avatar path must differ from the default one.
		assertNotEquals("default.png", info.getString("UserIconAddr"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndClearsTheSavedLogin() throws Exception {
		String name = newMember();
		MainFrameActivity main = open(name, false);
		Activity edit = start(main, R.id.tvEdit);
		Activity pass = start(edit, R.id.ReSetPass);
		assertTrue(pass instanceof ReSetPassActivity);
		AppRunner.screenshot(pass, "p6-password");
		// The arguments are, in order: the old password, the new one and its repeat. Mismatched
		// new passwords are refused before the server is asked.
		fill(pass, "654321", "abcdef", "abcdeg");
		assertToast("两次密码输入不一致");
		fill(pass, "654321", "abcdef", "abcdef");
		// Matching new passwords but a wrong old one: the server refuses.
		assertToast("旧密码输入错误");
		fill(pass, "123456", "abcdef", "abcdef");
		assertToast("修改成功");
		until(pass::isFinishing);
		// After a successful change the screen finishes with result code 255, and the saved user
		// name is cleared.
		assertEquals(255, shadowOf(pass).getResultCode());
		assertEquals("", SharedPreferencesUtils.getString(main, "userName", "x"));
		assertEquals(0, BookDataService.loginout().getInt("Res"));
		// After the session closes, the new password logs in (Res 0) and the old one is refused
		// (Res 1).
		assertEquals(0, BookDataService.login(name, "abcdef", 0, "P6").getInt("Res"));
		assertEquals(1, BookDataService.login(name, "123456", 0, "P6").getInt("Res"));
	}

	// ---- P7 VIP

	@Test
	public void vipPurchaseStaysUnpaidWithTheStandInsUntilAPaymentIsMade() throws Exception {
		MainFrameActivity main = open(newMember(), false);
		Activity vip = start(main, R.id.VipTime);
		assertTrue(vip instanceof VipOpenActivity);
		// The price labels are filled asynchronously, so the test waits for the yearly price
		// before any tap.
		until(() -> "298".equals(text(vip, R.id.VipPriceYear)));
		assertEquals("30", text(vip, R.id.VipBookPrice1));
		vip.findViewById(R.id.MakeSure).performClick();
		// Confirming with no payment method chosen is refused with a toast.
		assertToast("请选择支付方式");
		// WeChat, cancelled: the answer screen closes, the member is not VIP
		vip.findViewById(R.id.WechatBuy).performClick();
		Activity wx = start(vip, R.id.MakeSure);
		assertTrue(wx instanceof WXPayActivity);
		// With no payment queued, the pay screen leads to the answer screen, which finishes at
		// once.
		Activity answer = AppRunner.follow(wx, 10000);
		assertTrue(answer instanceof WXPayEntryActivity);
		assertTrue(answer.isFinishing());
		// Alipay, cancelled
		vip.findViewById(R.id.AliPay).performClick();
		Activity ali = start(vip, R.id.MakeSure);
		assertTrue(ali instanceof PayDemoActivity);
		// The pay screen is started with request code 119. A cancelled payment leaves the VIP
		// screen open and the member at type 0.
		returnTo(vip, 119, ali);
		assertFalse(vip.isFinishing());
		assertEquals(0, memberType());
		// paid through the Alipay stand-in: openmember makes the member VIP
		PayDemoActivity.payNextRequest();
		ali = start(vip, R.id.MakeSure);
		returnTo(vip, 119, ali);
		// Result code 900 marks a paid order. The VIP screen then finishes itself.
		assertEquals(900, shadowOf(ali).getResultCode());
		assertTrue(vip.isFinishing());
		returnTo(main, 0, vip);
		// One month of VIP shows as 30 or 31 days.
		until(() -> text(main, R.id.VipTime).matches("3[01]天"));
		assertEquals(1, memberType());
		assertEquals(1, Data.getInstance().VipType);
		AppRunner.screenshot(main, "p7-vip-opened");
	}

	@Test
	public void weChatPaidMembershipIsOpenedByItsAnswer() throws Exception {
		// The pad layout, where the VIP screen is opened from the `vip` button.
		MainFrameActivity main = open(newMember(), true);
		Activity vip = start(main, R.id.vip);
		until(() -> "298".equals(text(vip, R.id.VipPriceYear)));
		vip.findViewById(R.id.OneYear).performClick();
		vip.findViewById(R.id.WechatBuy).performClick();
		AppRunner.screenshot(vip, "p7-vip-pad");
		// Queues a successful WeChat payment for the next request.
		WXAPIFactory.payNextRequest();
		vip.findViewById(R.id.MakeSure).performClick();
		// The first `follow` reaches the WeChat pay screen and the second reaches its answer
		// screen.
		Activity answer = AppRunner.follow(AppRunner.follow(vip, 10000), 10000);
		until(answer::isFinishing);
		until(vip::isFinishing);
		// A paid WeChat order also gives result code 900 and makes the member type 1.
		assertEquals(900, shadowOf(vip).getResultCode());
		assertEquals(1, memberType());
	}

	// ---- P8 points exchange

	@Test
	public void exchangeTakesOnlyPositiveMultiplesOfFifty() throws Exception {
		MainFrameActivity main = open("laoshi", false);
		// The points before the exchange, used to check that exactly 50 are taken.
		int points = Integer.parseInt(text(main, R.id.btnjf));
		// Empty input, a non-multiple of 50 and 0 must each be refused with the same toast. The
		// negative button closes the dialog before the next try.
		for (String amount : new String[] { "", "120", "0" }) {
			main.findViewById(R.id.CTDuiHuan).performClick();
			exchangeInput().setText(amount);
			dialogButton(R.id.positiveButton);
			assertToast("请输入50的倍数");
			dialogButton(R.id.negativeButton);
		}
		main.findViewById(R.id.CTDuiHuan).performClick();
		exchangeInput().setText("50");
		AppRunner.screenshot(main, "p8-exchange", dialog());
		dialogButton(R.id.positiveButton);
		assertToast("兑换成功");
		// For example, if the label read 300, the test waits for 250. The dialog closes after the
		// exchange succeeds.
		until(() -> String.valueOf(points - 50).equals(text(main, R.id.btnjf)));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void exchangeNeedsALoginAndFiftyPoints() throws Exception {
		MainFrameActivity main = open(newMember(), false);
		// A fresh member has too few points, so the exchange is refused before any dialog. The
		// check uses `tap`, not `performClick`.
		tap(main, R.id.CTDuiHuan);
		assertToast("论坛积分不足");
		// Relaunching with no saved login makes the same tap ask for a login.
		main = open(null, false);
		tap(main, R.id.CTDuiHuan);
		assertToast("请先登录");
	}

	// ---- P9 settings

	@Test
	public void settingsSwitchesAreSavedAndShownAgain() throws Exception {
		MainFrameActivity main = open(null, false);
		// `wiperSwitch1` writes "SD" and `wiperSwitch2` writes "Wifi". Each tap flips the saved
		// value between "T" and "F".
		main.findViewById(R.id.wiperSwitch1).performClick();
		main.findViewById(R.id.wiperSwitch2).performClick();
		assertEquals("T", SharedPreferencesUtils.getString(main, "SD", ""));
		assertEquals("T", SharedPreferencesUtils.getString(main, "Wifi", ""));
		AppRunner.screenshot(main, "p9-settings");
		main.findViewById(R.id.wiperSwitch2).performClick();
		assertEquals("F", SharedPreferencesUtils.getString(main, "Wifi", ""));
		// After a relaunch, `wiperSwitch1` must start from the saved "T", so one tap stores "F".
		main = open(null, false);
		main.findViewById(R.id.wiperSwitch1).performClick();
		assertEquals("F", SharedPreferencesUtils.getString(main, "SD", ""));
	}

	// ---- P10 version check and update (phone)

	@Test
	public void versionCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
		MainFrameActivity main = open(null, false);
		// The phone build sees a newer version on the server and shows the new-version mark
		// without any tap.
		until(() -> main.findViewById(R.id.HasNewVer).getVisibility() == View.VISIBLE);
		// The old download is deleted first, so that the file checked below must come from this
		// download.
		new File(Const.apkSavepath).delete();
		main.findViewById(R.id.BanBen).performClick();
		Dialog ask = dialog();
		assertTrue(AppRunner.texts(ask.getWindow().getDecorView()).contains("发现新版本 4.1"));
		AppRunner.screenshot(main, "p10-update", dialog());
		dialogButton(R.id.positiveButton);
		// After the download, the app starts an install intent. `waitStarted` polls until it
		// appears.
		Intent install = waitStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's file must match the saved apk in length, and that length must be
		// non-zero.
		assertEquals(new File(Const.apkSavepath).length(), new File(install.getData().getPath()).length());
		assertTrue(new File(Const.apkSavepath).length() > 0);
	}

	// ---- P11 share and about us

	@Test
	public void shareTheAppAndAboutUs() throws Exception {
		MainFrameActivity main = open(null, false);
		main.findViewById(R.id.shareApp).performClick();
		// `OnekeyShare.lastShared` records the fields of the last share. The image URL is built
		// from `Define.BASEIMGADDR`.
		assertEquals("一呼百应教育", OnekeyShare.lastShared.get("title"));
		assertEquals(Define.BASEIMGADDR + "img/bk/icon.png", OnekeyShare.lastShared.get("imageUrl"));
		Activity about = start(main, R.id.GyOur);
		assertTrue(about instanceof AboutUsActivity);
		assertTrue(AppRunner.texts(about.getWindow().getDecorView()).contains("关于我们"));
		AppRunner.screenshot(about, "p11-about");
		about.findViewById(R.id.btnBack).performClick();
		assertTrue(about.isFinishing());
	}

	// ---- P12 purchased courses

	@Test
	public void purchasedCourseGoesOntoTheShelf() throws Exception {
		MainFrameActivity main = open("test", false);
		ListView list = openList(main, R.id.btnkecheng, Grzxkecheng.class, "快乐识字（上）", "p12-courses");
		// The flag is cleared first, so the assertion below shows that the row tap set it.
		Data.iSBuy = false;
		clickRow(list, "快乐识字（上）");
		assertToast("请到我的课程下载观看");
		// Tapping a purchased course adds course 1001 to the local shelf, and its cover file
		// appears asynchronously.
		assertEquals(1, new BookDb(main).getBookCode(1001).size());
		assertTrue(Data.iSBuy);
		until(() -> new File(Define.getPathBase() + "b1001.png").exists());
		// The back button of a list window pops it, leaving `GrzxView` on top.
		main.findViewById(R.id.layoutBtnback).performClick();
		assertTrue(top() instanceof GrzxView);
	}

	@Test
	public void purchasedBundleGoesOntoThePadShelfWithEachCourseAndCoverOnce() throws Exception {
		String name = newMember();
		MainFrameActivity main = open(name, true);
		// the member buys the bundle, paid through the Alipay stand-in
		JSONObject bill = BookDataService.iospay(25, "2001", "", "", "0", 0);
		PayDemoActivity.payNextRequest();
		Activity pay = Robolectric.buildActivity(PayDemoActivity.class, new Intent(main, PayDemoActivity.class).putExtra("type", 0)
				.putExtra("No", bill.getString("BillNo")).putExtra("PayPrice", bill.getInt("PayPrice"))).setup().get();
		until(pay::isFinishing);
		// The bundle is recorded as bought before its row is tapped.
		assertEquals(0, BookDataService.buyBook(2001).getInt("Res"));
		main.findViewById(R.id.btnkecheng).performClick();
		ListView list = rows();
		BookDb db = new BookDb(main);
		int folders = db.getBookFolderList().size();
		// The second tap must not add anything again. The folder count grows by one, and each
		// course in the bundle is stored once.
		clickRow(list, "一年级同步全套");
		clickRow(list, "一年级同步全套");
		assertEquals(folders + 1, db.getBookFolderList().size());
		assertEquals(1, db.getBookCode(1006).size());
		assertEquals(1, db.getBookCode(1007).size());
		until(() -> new File(Define.getPathBase() + "b1006.png").exists() && new File(Define.getPathBase() + "b1007.png").exists());
	}

	// ---- P13 my topics, collected courses

	@Test
	public void myTopicsShowTheMembersTopics() throws Exception {
		MainFrameActivity main = open("laoshi", false);
		main.findViewById(R.id.btnHuaTi).performClick();
		assertTrue(top() instanceof HuaTi_View);
		// The first page of topics has loaded once more than two rows are present.
		until(() -> rows().getAdapter().getCount() > 2);
		// Opening the topics window leaves the reply badge `INVISIBLE` rather than `GONE`.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.HasNewForum).getVisibility());
		AppRunner.screenshot(main, "p13-topics");
	}

	@Test
	public void collectedCourseOpensItsDetailAndComesBack() throws Exception {
		MainFrameActivity main = open("test", false);
		ListView list = openList(main, R.id.CllectBook, CollectBookView.class, "趣味数学启蒙", "p13-collected");
		clickRow(list, "趣味数学启蒙");
		assertTrue(top() instanceof com.valnenix.ebook.bookhome.BookDetailView);
		// The back key pops only the detail window, leaving the collection list on top.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(top() instanceof CollectBookView);
		main.findViewById(R.id.layoutBtnback).performClick();
		assertTrue(top() instanceof GrzxView);
	}

	// ---- P14 feedback

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheRest() throws Exception {
		MainFrameActivity main = open("test", false);
		main.findViewById(R.id.btnyjfk).performClick();
		EditText box = (EditText) main.findViewById(R.id.Etyjtx);
		// Text made only of spaces is refused like empty text.
		box.setText("   ");
		main.findViewById(R.id.tvSubmit).performClick();
		assertToast("请填写意见");
		box.setText("希望多一些英语课程吗");
		// one press of the delete key takes one character
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("9/500", text(main, R.id.zishu));
		AppRunner.screenshot(main, "p14-feedback");
		main.findViewById(R.id.tvSubmit).performClick();
		assertToast("提交成功");
		until(() -> top() instanceof GrzxView);
		// `TestServer.start` gives the server's base URL; its feedback page must hold the text
		// sent, without the deleted character. The "\\A" delimiter reads the whole stream as one
		// token.
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(TestServer.start() + "dev/feedback").openStream(), "UTF-8")) {
			assertTrue(in.useDelimiter("\\A").next().contains("希望多一些英语课程"));
		}
	}

	// ---- P15 notices

	@Test
	public void noticesListOpensANoticeAndBackForgetsTheWindow() throws Exception {
		MainFrameActivity main = open(null, false);
		ListView list = openList(main, R.id.btnxttz, GrzxXttz.class, "今日限免", "p15-notices");
		clickRow(list, "会员服务上线");
		// A notice row starts a separate detail activity instead of pushing a window.
		Activity notice = AppRunner.follow(main, 5000);
		assertTrue(notice instanceof TzxqActivity);
		assertEquals("会员服务上线", text(notice, R.id.Title));
		assertEquals("2024-04-10 08:00", text(notice, R.id.CreateDate));
		assertTrue(text(notice, R.id.Content).startsWith("开通会员后"));
		AppRunner.screenshot(notice, "p15-notice");
		notice.findViewById(R.id.btnBack).performClick();
		assertTrue(notice.isFinishing());
		// the back key closes the window; a notice deep link then opens a new one
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(top() instanceof GrzxView);
		main.setDialog("GrzxXttz");
		assertTrue(top() instanceof GrzxXttz);
	}

	// ---- P16 log out

	@Test
	public void logOutClearsTheSavedLoginAndTheServersSession() throws Exception {
		MainFrameActivity main = open("test", false);
		main.findViewById(R.id.LoginOff).performClick();
		AppRunner.idle(100);
		// Logging out asks for confirmation in a `CustomDialog` first.
		assertTrue(AppRunner.texts(dialog().getWindow().getDecorView()).contains("是否退出当前账号?"));
		dialogButton(R.id.positiveButton);
		assertToast("退出成功");
		assertFalse(Data.getInstance().isLogin);
		// Both saved login values are cleared to "", not left unset, so the "x" default is never
		// returned.
		assertEquals("", SharedPreferencesUtils.getString(main, "userName", "x"));
		assertEquals("", SharedPreferencesUtils.getString(main, "userPass", "x"));
		assertEquals("--", text(main, R.id.btnjf));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.Bottom).getVisibility());
		// With the server session gone, an exchange call returns a non-zero result.
		assertEquals(100, BookDataService.exchange(50).getInt("Res"));
		AppRunner.screenshot(main, "p16-logged-out");
		// When logged out, the login prompt starts `LoginActivity`.
		main.findViewById(R.id.tvlogin).performClick();
		assertEquals("com.valnenix.ebook.user.LoginActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers

	/** The main screen's personal tab, logged in as user (null: logged out), once its page has loaded. */
	static MainFrameActivity open(String user, boolean pad) throws Exception {
		// The screen mode must be set before launch so the right layout loads.
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", user == null ? "" : user);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", user == null ? "" : "123456");
		final MainFrameActivity main = (MainFrameActivity) AppRunner.launch();
		main.findViewById(R.id.btnMore).performClick();
		assertTrue(top() instanceof GrzxView);
		// Logged in, the points label leaves "--" once member info arrives. When logged out, the
		// test does not wait.
		until(() -> user == null || !"--".equals(text(main, R.id.btnjf)));
		return main;
	}

	/** A new member (password 123456): tests that change a member use one of their own. */
	static String newMember() throws Exception {
		TestServer.start();
		// The name is "p" plus up to eight digits of the clock. The phone number is "139" plus
		// those digits padded to eight: for n 1234567, the name is p1234567 and the phone is
		// 13901234567.
		String n = String.valueOf(System.nanoTime() % 100000000L);
		String name = "p" + n;
		assertEquals(0, BookDataService.regMember(name, "123456", "139" + String.format("%08d", Long.parseLong(n))).getInt("Res"));
		return name;
	}

	/** The window on top of the personal tab's stack. */
	static View top() {
		// `HmoreFrame` is static, so this reads the personal tab of the most recently created main
		// screen.
		return ((ViewFlipper) MainFrameActivity.HmoreFrame.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	/** The list of the top window, once its first page is there. */
	static ListView rows() throws Exception {
		final ListView list = (ListView) top().findViewById(R.id.xListView);
		// Waits for more than two rows, then measures and lays the list out at 720×1200 so that
		// row views exist for `clickRow` and `texts`.
		until(() -> list.getAdapter().getCount() > 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
		return list;
	}

	/** Opens the personal centre's list window behind button, with the given row. */
	static ListView openList(MainFrameActivity main, int button, Class<?> window, String row, String shot) throws Exception {
		main.findViewById(button).performClick();
		assertTrue(window.isInstance(top()));
		ListView list = rows();
		assertTrue(AppRunner.texts(list).contains(row));
		AppRunner.screenshot(main, shot);
		return list;
	}

	/**
	 * Only laid-out children are searched. For a match at child `i`, the adapter position is the
	 * first visible position plus `i`; for example, 0 + 3 gives 3. The test fails if no child
	 * holds the text.
	 */
	static void clickRow(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				AppRunner.idle(100);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Taps the button and starts the activity it asks for. */
	static Activity start(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		// `follow` builds the activity that the tap asked to start, waiting up to 10 s.
		return AppRunner.follow(from, 10000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns whether a click listener ran.
	 */
	static boolean tap(Activity a, int id) {
		return a.findViewById(id).performClick();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Every wait in these tests polls for up to 15 s and fails the test on timeout.
		assertTrue(AppRunner.waitFor(15000, condition));
	}

	static void assertToast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset lets the next `assertToast` wait for a new toast. Without it, repeating the
		// same text, as in the exchange loop, would match the old one.
		ShadowToast.reset();
	}

	/** The app's dialog shown last (a loading spinner may show after it). */
	static Dialog dialog() {
		// Searches from the newest dialog back, skipping other dialogs, and returns null if no
		// `CustomDialog` was shown.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof com.valnenix.utils.CustomDialog) {
				return shown.get(i);
			}
		}
		return null;
	}

	static void dialogButton(int id) throws Exception {
		dialog().findViewById(id).performClick();
		// The click's work may be posted, so the test idles briefly before checking.
		AppRunner.idle(100);
	}

	static EditText exchangeInput() {
		return (EditText) dialog().findViewById(R.id.etmessage);
	}

	static void fill(Activity pass, String old, String pw, String again) throws Exception {
		((EditText) pass.findViewById(R.id.OldPassword)).setText(old);
		((EditText) pass.findViewById(R.id.NewPassword)).setText(pw);
		((EditText) pass.findViewById(R.id.NewPasswordAgin)).setText(again);
		pass.findViewById(R.id.makeSure).performClick();
	}

	static int memberType() throws Exception {
		return BookDataService.getMemberInfo(Data.getInstance().MemberKey).getJSONObject("MemberInfo").getInt("Type");
	}

	static Intent waitStarted(final Activity a) throws Exception {
		final Intent[] started = new Intent[1];
		// The intent is kept in a one-slot array because the lambda can only assign into an
		// effectively final holder.
		until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Hands a's result for requestCode to its caller, as Android does when a finishes. */
	static void returnTo(Activity caller, int requestCode, Activity a) throws Exception {
		// The activity has not set its result until it is finishing, so the test waits for that
		// before reading the code and data.
		until(a::isFinishing);
		result(caller, requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	static void result(Activity a, int requestCode, int resultCode, Intent data) throws Exception {
		// `onActivityResult` is protected, so it is reached through reflection and called with the
		// given codes.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, requestCode, resultCode, data);
		AppRunner.idle(100);
	}

	static Bitmap avatar() {
		// A 250×250 bitmap of one solid colour, used as a crop result.
		Bitmap bm = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF2E8B57);
		return bm;
	}
}
