/*
 * Tests the course detail view. Each test launches the app to the main screen, switches to the
 * store tab and adds a BookDetailView for one course key through BookHomeFrame.addWin. Saved
 * preferences decide whether the launch logs in. Assertions check the view's texts and the toasts,
 * the BookDb shelf and Data's cart. Activities the app starts for a result are taken from the main
 * screen's shadow, built by hand, and their results handed back with receiveResult. The purchase
 * path runs WeChatBuy, WXPayActivity and WXPayEntryActivity this way, and only after
 * WXAPIFactory.payNextRequest does the next payment go through.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnenix.AppRunner;
import com.valnenix.ebook.bookhome.BookDetailView;
import com.valnenix.ebook.data.Data;
import com.valnenix.ebook.db.BookDb;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.ebook.user.MyDialogUser;
import com.valnenix.ebook.wxapi.WXPayActivity;
import com.valnenix.ebook.wxapi.WXPayEntryActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.net.CookieHandler;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * B4-B9: the course detail opened from the store tab as the store's cover tap opens it, collect, cart, buy or
 * study, comments, share. The course server keeps its state for the whole run, so each test uses its own course.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
	/**
	 * Set by start. open, started, confirm and paid all use it, so start must run before any of
	 * them.
	 */
	private Activity main;

	/** The main screen after the start, with the saved login of user (null: not logged in). */
	private void start(boolean pad, String user) throws Exception {
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		// A saved name and password make the app log in during launch. Every account these tests
		// use has the password 123456.
		if (user != null) {
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userName", user);
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "123456");
		}
		// launch clears Data and the cookie handler, stops leftover timers and follows
		// LaunchActivity through to the main screen.
		main = AppRunner.launch();
		assertTrue(main instanceof MainFrameActivity);
		// forget the starts that led here
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		if (user == null) {
			// a guest: a new session, even if a main screen left running by an earlier test logged in again
			// while this one started
			CookieHandler.setDefault(null);
			Data.getInstance().isLogin = false;
		}
	}

	/**
	 * Runs start and then open, for tests that need only one course on a freshly launched screen.
	 */
	private BookDetailView detail(boolean pad, String user, int bookKey) throws Exception {
		start(pad, user);
		return open(bookKey);
	}

	/** The store tab, then the course opened as the store's cover tap does it (RecommendView). */
	private BookDetailView open(int bookKey) throws Exception {
		// the store tab first, as a user opens a course from it
		main.findViewById(R.id.btnService).performClick();
		// The cart bar view exists only once the store tab's layout is in place, so the detail is
		// added after that.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.LayoutBuyCar) != null;
			}
		});
		BookDetailView view = new BookDetailView(main, bookKey, 0);
		BookHomeFrame.addWin(view);
		// An empty part waits for any course name at all, meaning the server's detail answer has
		// reached the view.
		shows(view, R.id.ivName, "");
		AppRunner.idle(300);
		return view;
	}

	/**
	 * Every wait in this class allows eight seconds and fails the test on timeout rather than
	 * returning false.
	 */
	private static void until(Callable<Boolean> condition) throws Exception {
		assertTrue(AppRunner.waitFor(8000, condition));
	}

	/** Waits until the TextView id under root shows a text containing part (any text for ""). */
	private static void shows(final View root, final int id, final String part) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				TextView view = (TextView) root.findViewById(id);
				// Checks for null because the id may not be inflated yet while the detail is still
				// loading.
				return view != null && view.getText().length() > 0 && view.getText().toString().contains(part);
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Compares against the latest toast only, so a later toast that replaces the expected one
	 * makes this wait time out.
	 */
	private static void toast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for an activity started for a result (plain starts are passed over), and returns it. */
	private static IntentForResult started(final Activity from) throws Exception {
		final IntentForResult[] next = new IntentForResult[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivityForResult();
				// A plain startActivity reaches startActivityForResult with request code -1, so
				// those entries are popped and passed over, and only codes 0 and above end the
				// wait.
				return next[0] != null && next[0].requestCode >= 0;
			}
		});
		return next[0];
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		// Checks the intent's target first, so a wrong activity fails here with both class names
		// rather than later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the dialog asking question, and confirms it. */
	private void confirm(String question) throws Exception {
		// Waits for any showing dialog, then checks its texts for the question before confirming.
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(question));
		// Adds "-pad" when the smallest width is 600 dp or more. The pad qualifiers give sw800dp,
		// which yields "detail-confirm-pad", while the phone's 360 dp width yields
		// "detail-confirm".
		AppRunner.screenshot(main, "detail-confirm" + (main.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "-pad" : ""));
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	/** The popup the view opened last, with text typed in its field (drawn to target/shot.png) and sent. */
	private static void send(String text, String shot) throws Exception {
		// btnsr is the popup's input field and btnzq its send button. The screenshot is taken
		// before sending, so the typed text appears in the image.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.btnsr)).setText(text);
		AppRunner.screenshot(popup, shot);
		popup.findViewById(R.id.btnzq).performClick();
	}

	private boolean onShelf(int bookKey) {
		// Any BookDb row for the key counts as the course being on the shelf.
		return new BookDb(main).getBookCode(bookKey).size() > 0;
	}

	/**
	 * A guest opening course 1003 sees the price and the discount as separate texts. The
	 * no-comments label stays empty because the course has comments. The first tap on AllContent
	 * expands the full introduction and changes its label, and the second tap collapses it again.
	 */
	@Test
	public void detailShowsPriceDiscountStarsPicturesAndComments() throws Exception {
		BookDetailView d = detail(false, null, 1003);
		String all = AppRunner.texts(d);
		assertTrue(all, all.contains("趣味数学启蒙"));
		assertEquals("12", text(d, R.id.ivPrice));
		assertEquals("8", text(d, R.id.ivDiscount));
		assertTrue(all, all.contains("连线题有点难"));
		assertEquals("", text(d, R.id.tvTrueOrFalse));
		AppRunner.screenshot(main, "detail-phone");
		d.findViewById(R.id.AllContent).performClick();
		assertTrue(d.findViewById(R.id.JieStu).isShown());
		assertEquals("收起", text(d, R.id.ContentMax));
		AppRunner.screenshot(main, "detail-phone-open");
		d.findViewById(R.id.AllContent).performClick();
		assertFalse(d.findViewById(R.id.JieStu).isShown());
	}

	/**
	 * The pad detail uses its own views: isPad is shown and PhoneBuy is hidden. The pad size text
	 * must equal the phone's. Course 1004 is free, so buying asks to study it and confirming puts
	 * it on the shelf.
	 */
	@Test
	public void padDetailShowsItsOwnInfoAndStudiesAFreeCourse() throws Exception {
		BookDetailView d = detail(true, "test", 1004);
		assertTrue(d.findViewById(R.id.isPad).isShown());
		assertFalse(d.findViewById(R.id.PhoneBuy).isShown());
		assertEquals("数字连连看", text(d, R.id.ivNamePad));
		assertTrue(d.findViewById(R.id.PadFree).isShown());
		// the size in megabytes, as on the phone (not kilobytes labelled M)
		assertEquals(text(d, R.id.ivsize), text(d, R.id.ivsizePad));
		AppRunner.screenshot(main, "detail-pad");
		d.findViewById(R.id.PadBuy).performClick();
		confirm("确定学习课程吗？");
		toast("请到我的课程下载观看");
		assertTrue(onShelf(1004));
		shows(d, R.id.tvBuyPad, "已学习");
	}

	/**
	 * The collected state lives on the server, so reopening the course shows it collected. The
	 * test ends with 1011 uncollected, which the guest tests on the same course expect whatever
	 * order the tests run in.
	 */
	@Test
	public void collectAndUncollect() throws Exception {
		BookDetailView d = detail(false, "test", 1011);
		assertEquals("加入收藏", text(d, R.id.tvcollection));
		d.findViewById(R.id.layoutcollection).performClick();
		shows(d, R.id.tvcollection, "取消收藏");
		toast("收藏成功");
		AppRunner.screenshot(main, "detail-collected");
		// the server keeps it: a new detail shows it collected
		BookDetailView again = open(1011);
		shows(again, R.id.tvcollection, "取消收藏");
		again.findViewById(R.id.layoutcollection).performClick();
		shows(again, R.id.tvcollection, "加入收藏");
		toast("取消收藏");
	}

	@Test
	public void collectingAsksAGuestToLogIn() throws Exception {
		BookDetailView d = detail(false, null, 1011);
		d.findViewById(R.id.layoutcollection).performClick();
		// A guest's tap starts LoginActivity for a result and leaves the label unchanged.
		IntentForResult login = started(main);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("加入收藏", text(d, R.id.tvcollection));
	}

	@Test
	public void collectingAsksAGuestToLogInOnThePadInADialog() throws Exception {
		// The guest gets MyDialogUser over the pad screen instead of a started login activity.
		BookDetailView d = detail(true, null, 1011);
		// the pad's login dialog comes with the account screens
		d.findViewById(R.id.layoutcollection).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof MyDialogUser && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("加入收藏", text(d, R.id.tvcollection));
	}

	/**
	 * The first tap adds course 1006 to Data.ListCarBook and the cart bar shows a count of one. A
	 * second tap does not add it again. Opening the cart lists the course and a total of one.
	 */
	@Test
	public void addToCartAndTheStoreShowsTheCart() throws Exception {
		BookDetailView d = detail(false, "test", 1006);
		d.findViewById(R.id.layoutbuy).performClick();
		assertEquals("已加入购物车", text(d, R.id.tvbuyCar));
		assertEquals(1, Data.getInstance().ListCarBook.size());
		assertTrue(main.findViewById(R.id.LayoutBuyCar).isShown());
		assertEquals("购物车(1)", ((TextView) main.findViewById(R.id.BuyCar)).getText().toString());
		d.findViewById(R.id.layoutbuy).performClick();
		assertEquals(1, Data.getInstance().ListCarBook.size());
		main.findViewById(R.id.LayoutBuyCar).performClick();
		AppRunner.idle(300);
		String all = AppRunner.texts(main.getWindow().getDecorView());
		assertTrue(all, all.contains("小学语文一年级（上）"));
		assertTrue(all, all.contains("共1门课程"));
		AppRunner.screenshot(main, "detail-cart");
	}

	@Test
	public void theCartIconShowsACourseThatIsNotTheLastInTheCart() throws Exception {
		// With 1006 and then 1002 in the cart, reopening 1006 must still show it as in the cart,
		// so the check covers every cart entry and not only the last one added.
		BookDetailView d = detail(false, "test", 1006);
		d.findViewById(R.id.layoutbuy).performClick();
		BookDetailView other = open(1002);
		other.findViewById(R.id.layoutbuy).performClick();
		assertEquals(2, Data.getInstance().ListCarBook.size());
		BookDetailView first = open(1006);
		assertEquals("已加入购物车", text(first, R.id.tvbuyCar));
	}

	/**
	 * Free course 1013 goes on the shelf after confirming, and Data.iSBuy is set.
	 */
	@Test
	public void studyAFreeCoursePutsItOnTheShelf() throws Exception {
		BookDetailView d = detail(false, "test", 1013);
		d.findViewById(R.id.tvBuy).performClick();
		confirm("确定学习课程吗？");
		toast("请到我的课程下载观看");
		assertTrue(onShelf(1013));
		assertTrue(Data.iSBuy);
		shows(d, R.id.tvBuy, "已学习");
	}

	@Test
	public void aMemberStudiesPricedCoursesAtTheMemberPriceAndASetAddsOnlyWhatIsMissing() throws Exception {
		// The vip account studies priced course 1007 without any payment screen, since nothing was
		// started for a result.
		BookDetailView d = detail(false, "vip", 1007);
		d.findViewById(R.id.tvBuy).performClick();
		toast("请到我的课程下载观看");
		assertTrue(onShelf(1007));
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		// the set holds 1006 and 1007: a folder with 1006 comes, 1007 is not added again
		BookDetailView set = open(2001);
		assertEquals("(共2本)", text(set, R.id.ivNameSum));
		set.findViewById(R.id.tvBuy).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return onShelf(1006);
			}
		});
		// Gives any further shelf writes from the set time to finish, so the row counts that
		// follow would catch a second 1007 row.
		AppRunner.idle(500);
		BookDb db = new BookDb(main);
		assertEquals(1, db.getBookCode(1007).size());
		assertEquals(1, db.getBookCode(1006).size());
		assertEquals(1, db.getBookFolderList().size());
	}

	/**
	 * The WeChatBuy start last taken by payWithWeChat. paid hands its result back under this same
	 * request.
	 */
	private IntentForResult order;

	/**
	 * The buy button opens WeChatBuy for one course (type 1) or the cart (type 2), showing the price; paying with
	 * WeChat there, the stand-in answers in WXPayEntryActivity. Returns the WeChatBuy screen once answered.
	 */
	private WeChatBuy payWithWeChat(View buyButton, int type, String price) throws Exception {
		buyButton.performClick();
		order = started(main);
		// 119 is the request code the main screen uses for purchases, and a guest's login before
		// buying uses it too.
		assertEquals(119, order.requestCode);
		assertEquals(type, order.intent.getIntExtra("type", 0));
		WeChatBuy buy = build(WeChatBuy.class, order.intent);
		assertTrue(AppRunner.texts(buy.getWindow().getDecorView()).contains(price));
		AppRunner.screenshot(buy, "detail-wechatbuy-" + type);
		// Selects WeChat as the payment method and then confirms, which starts WXPayActivity for a
		// result.
		buy.findViewById(R.id.WechatBuy).performClick();
		buy.findViewById(R.id.MakeSure).performClick();
		WXPayActivity wx = build(WXPayActivity.class, started(buy).intent);
		// the answer's branch: 0 one course, 1 the cart
		assertEquals(type - 1, WXPayActivity.type);
		final Activity from = wx;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivityForResult() != null;
			}
		});
		// WXPayEntryActivity is built from WXPayActivity's next start. Its answer then reaches
		// WeChatBuy, which the returned screen reflects after idling.
		build(WXPayEntryActivity.class, shadowOf(wx).getNextStartedActivityForResult().intent);
		AppRunner.idle(500);
		return buy;
	}

	/** Waits for the WeChatBuy screen to close with the paid result, and hands it to the main screen. */
	private void paid(final WeChatBuy buy, int result) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return buy.isFinishing();
			}
		});
		assertEquals(result, shadowOf(buy).getResultCode());
		shadowOf(main).receiveResult(order.intent, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
	}

	/**
	 * Course 1012 costs 9. The first round leaves WeChatBuy open and the course off the shelf.
	 * After payNextRequest, the second round finishes WeChatBuy with result 9000, the main screen
	 * receives it, and the course goes on the shelf.
	 */
	@Test
	public void aPricedCourseIsNotGivenWithoutPaymentAndIsGivenWhenPaid() throws Exception {
		BookDetailView d = detail(false, "test", 1012);
		WeChatBuy buy = payWithWeChat(d.findViewById(R.id.tvBuy), 1, "￥9");
		assertFalse(buy.isFinishing());
		assertFalse(onShelf(1012));
		// paying now: the answer reaches the detail as 9000 and the course is given
		WXAPIFactory.payNextRequest();
		paid(payWithWeChat(d.findViewById(R.id.tvBuy), 1, "￥9"), 9000);
		toast("请到我的课程下载观看");
		assertTrue(onShelf(1012));
		shows(d, R.id.tvBuy, "已学习");
	}

	/**
	 * A guest buying course 1005 gets the login screen under request code 119. Handing back the
	 * login result makes the main screen go on to WeChatBuy, which is then cancelled.
	 */
	@Test
	public void buyingAfterTheLoginItAskedForResumesOnce() throws Exception {
		BookDetailView d = detail(false, null, 1005);
		d.findViewById(R.id.tvBuy).performClick();
		IntentForResult login = started(main);
		assertEquals(119, login.requestCode);
		// the login screen comes with the account screens
		final LoginActivity screen = build(LoginActivity.class, login.intent);
		((EditText) screen.findViewById(R.id.etusername)).setText("test");
		((EditText) screen.findViewById(R.id.etuserpwd)).setText("123456");
		screen.findViewById(R.id.btnLogin).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// logged in, the purchase goes on to the payment screen; the user backs out of it
		IntentForResult pay = started(main);
		assertEquals(WeChatBuy.class.getName(), pay.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		// reloading the detail later (after a comment) does not start the payment again
		d.findViewById(R.id.ivSrnr).performClick();
		send("儿歌很好听", "detail-comment-after-login");
		toast("评论成功");
		shows(d, R.id.tvContent, "儿歌很好听");
		AppRunner.idle(1000);
		// After a second of idling, nothing new may have been started for a result, showing that
		// the purchase after login resumed only once.
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}

	/**
	 * Courses 1002 and 1008 are paid together at 21. The unpaid round leaves both in the cart and
	 * off the shelf. The paid round returns 153, puts both on the shelf, empties the cart and
	 * shows the empty-cart view.
	 */
	@Test
	public void theCartIsPaidAsAWholeOnlyWithPayment() throws Exception {
		BookDetailView d = detail(false, "test", 1002);
		d.findViewById(R.id.layoutbuy).performClick();
		open(1008).findViewById(R.id.layoutbuy).performClick();
		main.findViewById(R.id.LayoutBuyCar).performClick();
		View checkout = main.findViewById(R.id.GotoBuy);
		WeChatBuy buy = payWithWeChat(checkout, 2, "￥21");
		assertFalse(buy.isFinishing());
		assertEquals(2, Data.getInstance().ListCarBook.size());
		assertFalse(onShelf(1002) || onShelf(1008));
		WXAPIFactory.payNextRequest();
		paid(payWithWeChat(checkout, 2, "￥21"), 153);
		assertTrue(onShelf(1002) && onShelf(1008));
		assertEquals(0, Data.getInstance().ListCarBook.size());
		assertTrue(main.findViewById(R.id.NoBook).isShown());
	}

	@Test
	public void allCommentsThenACommentWithItsRepliesLikedAndAnswered() throws Exception {
		BookDetailView d = detail(false, "test", 1001);
		d.findViewById(R.id.tvComment).performClick();
		IntentForResult all = started(main);
		assertEquals(1001, all.intent.getIntExtra("bookKey", 0));
		final CommentActivity comments = build(CommentActivity.class, all.intent);
		shows(comments.getWindow().getDecorView(), R.id.tvContent, "识字内容编排合理");
		AppRunner.screenshot(comments, "detail-comments");
		ListView list = (ListView) comments.findViewById(R.id.xListView);
		// Clicks position 1 through the adapter's own view and id, as a tap on that row would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		final SpxqActivity detail = build(SpxqActivity.class, started(comments).intent);
		final View root = detail.getWindow().getDecorView();
		shows(root, R.id.content, "识字内容编排合理");
		shows(root, R.id.tvReply, "回复(2)");
		assertTrue(AppRunner.texts(root), AppRunner.texts(root).contains("太阳那一页最喜欢"));
		String likes = text(root, R.id.tvParise);
		// The like label has the form 赞(n). Cutting from index 2 to just before the closing
		// bracket gives n, so 赞(5) yields 5 and the label must then read 赞(6).
		int n = Integer.parseInt(likes.substring(2, likes.length() - 1));
		root.findViewById(R.id.tvParise).performClick();
		shows(root, R.id.tvParise, "赞(" + (n + 1) + ")");
		root.findViewById(R.id.btnshuru).performClick();
		send("我们也在学这一课", "detail-reply-popup");
		toast("评论成功");
		shows(root, R.id.tvReply, "回复(3)");
		assertTrue(AppRunner.texts(root).contains("我们也在学这一课"));
		AppRunner.screenshot(detail, "detail-comment-replies");
	}

	/**
	 * Course 1009 starts with no comments. A written comment clears the no-comments label and
	 * appears both in the detail and in CommentActivity.
	 */
	@Test
	public void aWrittenCommentIsListedInTheDetailAndInAllComments() throws Exception {
		BookDetailView d = detail(false, "test", 1009);
		assertEquals("暂无评论！", text(d, R.id.tvTrueOrFalse));
		d.findViewById(R.id.ivSrnr).performClick();
		send("看图说话很有意思", "detail-comment-popup");
		toast("评论成功");
		shows(d, R.id.tvContent, "看图说话很有意思");
		assertEquals("", text(d, R.id.tvTrueOrFalse));
		d.findViewById(R.id.tvComment).performClick();
		CommentActivity comments = build(CommentActivity.class, started(main).intent);
		shows(comments.getWindow().getDecorView(), R.id.tvContent, "看图说话很有意思");
	}

	@Test
	public void shareTheCourse() throws Exception {
		BookDetailView d = detail(false, null, 1001);
		// Reset so that the assertions read this share and not one left over from an earlier test.
		OnekeyShare.lastShared = null;
		d.findViewById(R.id.layoutshare).performClick();
		toast("分享成功");
		assertEquals("快乐识字（上）", OnekeyShare.lastShared.get("text"));
		assertTrue(OnekeyShare.lastShared.get("url").endsWith("BookKey=1001"));
		assertTrue(new File(OnekeyShare.lastShared.get("imagePath")).isFile());
	}
}
