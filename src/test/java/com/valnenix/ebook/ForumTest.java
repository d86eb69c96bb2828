package com.valnenix.ebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.AppRunner;
import com.valnenix.TestServer;
import com.valnenix.config.Define;
import com.valnenix.ebook.user.LoginActivity;
import com.valnenix.forum.data.BookForumService;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.HackyViewPager;
import com.valnenix.utils.ui.NetPagerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
			tap(main, "课程建议");
			waitText(main, "版主：");
			back(main);
			View star = ((View) waitText(main, "育儿心得").getParent()).findViewById(R.id.GuanZHu);
			star.performClick();
			waitToast("收藏成功");
			assertEquals(R.drawable.gz_sel, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
			AppRunner.screenshot(main, pad ? "forum-home-pad" : "forum-home-phone");
			star.performClick();
			waitToast("取消收藏");
			assertEquals(R.drawable.gz, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
			// the post button opens the compose screen for the sub-column opened last
			click(main, R.id.editlink);
			Intent compose = started(main);
			assertEquals(ForumReleaseActivity.class.getName(), compose.getComponent().getClassName());
			assertEquals(22, compose.getIntExtra("ForumSubColumnKey", 0));
		}
	}

	// a guest's collect is refused by the server (Res 100): the login screen opens; after a login the forum reloads
	@Test
	public void guestCollectOpensLoginAndTheForumReloadsAfterIt() throws Exception {
		Activity main = forum(false, null);
		View star = ((View) waitText(main, "识字阅读").getParent()).findViewById(R.id.GuanZHu);
		click(main, R.id.editlink);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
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
			Activity main = forum(pad, "test");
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
			back(main);
			tap(main, "识字阅读");
			tap(main, "精华");
			waitRows(threads(main), 0);
			tap(main, "最新");
			waitRows(threads(main), 1);
			// pages: one thread a page, the footer loads the next
			assertEquals(0, BookForumService.addForumPost(2, 21, "第二页的帖子", "", 0, 0, 0, new ArrayList(),
					new ArrayList(), new ArrayList()).getInt("Res"));
			back(main);
			tap(main, "家长园地");
			int perPage = Define.CountEveryPage;
			Define.CountEveryPage = 1;
			try {
				tap(main, "育儿心得");
				list = threads(main);
				waitRows(list, 1);
				int footer = list.getAdapter().getCount() - 1;
				list.performItemClick(list.getAdapter().getView(footer, null, list), footer, -1);
				waitRows(list, 2);
			} finally {
				Define.CountEveryPage = perPage;
			}
		}
	}

	/** Samples the microphone stand-in has given since the last press. */
	static volatile int samples;

	/** The microphone: a rising tone, 8000 samples a second, as a real AudioRecord delivers them. */
	@Before
	public void microphoneAndPlayer() throws Exception {
		TestServer.start(); // before Define reads the server's address
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, 160);
				for (int i = 0; i < n; i++) {
					data[offset + i] = (short) (samples + i);
				}
				samples += n;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return n;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players++;
			}
		});
		played.clear();
		players = 0;
		// an earlier run went through the guide, which makes the app's folder
		new File(Define.getPathBase()).mkdirs();
	}

	static int players;

	static List<DataSource> played = new ArrayList<DataSource>();

	/** Holds the record button for ms, then waits until the clip's WAV is written; its length in bytes. */
	static long record(View button, String wav, long ms) throws Exception {
		samples = 0;
		final File f = new File(Define.getPathBase() + wav);
		f.delete();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppRunner.idle(ms);
		final int given = samples;
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return f.length() >= 44 + 2 * given;
			}
		}));
		AppRunner.idle(200);
		// every sample given is in the WAV: 44-byte header + 16-bit samples
		assertEquals(44 + 2L * samples, f.length());
		return f.length();
	}

	/** Presses and lifts the record button while a folder stands at the clip's PCM path, so that recording fails. */
	static void failedRecord(View button, String pcm) throws Exception {
		File blocked = new File(Define.getPathBase() + pcm, "x");
		blocked.mkdirs();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitToast("录音失败");
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
		blocked.delete();
		blocked.getParentFile().delete();
	}

	/** Answers the picture chooser that is showing: the gallery (a picked PNG) or the camera (a JPEG shot). */
	static void picture(Activity a, boolean gallery, int color) throws Exception {
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(gallery ? R.id.positiveButton : R.id.negativeButton).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		Bitmap bm = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		Intent answer = null;
		if (gallery) {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri uri = Uri.parse("content://media/external/images/media/" + color);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, png);
			shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
			answer = new Intent().setData(uri);
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream jpg = new FileOutputStream(out.getPath())) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
			}
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer);
		AppRunner.idle(100);
	}

	/** The back key on the main screen: closes the forum's top window. */
	static void back(Activity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		AppRunner.idle(100);
	}

	// F3: a new thread with title, text, 4 pictures (gallery and camera) and voice clips, sent and listed
	@Test
	public void newThreadWithPicturesAndVoiceIsPublishedAndListed() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, "test");
			tap(main, "家长园地");
			tap(main, "课程建议");
			waitText(main, "希望增加英语绘本课程");
			tap(main, "发帖");
			Intent compose = shadowOf(main).peekNextStartedActivityForResult().intent;
			Activity rel = AppRunner.follow(main, 5000);
			assertEquals(22, compose.getIntExtra("ForumSubColumnKey", 0));
			String title = "口算练习打卡" + (pad ? "（平板）" : "");
			((EditText) rel.findViewById(R.id.EditTitle)).setText(title);
			((EditText) rel.findViewById(R.id.etContent)).setText("每天十道题，坚持一周。");
			click(rel, R.id.btncamera);
			picture(rel, true, Color.RED);
			click(rel, R.id.btnPic1);
			picture(rel, false, Color.BLUE);
			click(rel, R.id.btncamera);
			picture(rel, true, Color.GREEN);
			click(rel, R.id.btnPic3);
			picture(rel, false, Color.YELLOW);
			assertEquals(View.VISIBLE, rel.findViewById(R.id.DeletePic3).getVisibility());
			click(rel, R.id.ForumLuYin);
			View hold = rel.findViewById(R.id.LuyinLayout);
			record(hold, "record1.wav", 2300);
			record(hold, "record2.wav", 1200);
			assertEquals("3", ((TextView) rel.findViewById(R.id.TvRecord0)).getText());
			assertEquals("2", ((TextView) rel.findViewById(R.id.TvRecord1)).getText());
			click(rel, R.id.LyMc1);
			assertEquals(DataSource.toDataSource(Define.getPathBase() + "record2.wav"), played.get(0));
			AppRunner.screenshot(rel, pad ? "forum-new-pad" : "forum-new-phone");
			click(rel, R.id.TVSave);
			AppRunner.idle(2500);
			assertTrue(rel.isFinishing());
			assertEquals(65535, shadowOf(rel).getResultCode());
			shadowOf(main).receiveResult(compose, 65535, shadowOf(rel).getResultIntent());
			waitText(main, title);
			JSONObject detail = BookForumService.getForumPostDetail(
					BookForumService.getForumPostList(0, 22, 0, 1, "", 1, 0).getJSONArray("PostArray").getJSONObject(0)
							.getInt("ForumPostsKey"), 0, 10).getJSONArray("Array").getJSONObject(0);
			assertEquals(title, detail.getString("Title"));
			assertEquals(4, detail.getString("ImgList").split(",").length);
			assertEquals(2, detail.getString("VoiceList").split(",").length);
			assertEquals("3,2", detail.getString("TimeList"));
		}
	}

	/** Waits until the activity's list has a row whose key is value, scrolls to it and waits until it shows. */
	static void waitRow(Activity a, final String key, final String value) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.xListView);
		final int[] at = new int[1];
		assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				for (at[0] = 0; at[0] < list.getAdapter().getCount(); at[0]++) {
					Object row = list.getAdapter().getItem(at[0]);
					if (row instanceof Map && value.equals(String.valueOf(((Map) row).get(key)))) {
						return true;
					}
				}
				return false;
			}
		}));
		list.setSelection(at[0]);
		waitText(a, value);
	}

	/** The list row (a child of the ListView) that holds v. */
	static View row(View v) {
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the list row that shows text, as a list item. */
	static void tapRow(Activity a, String text) throws Exception {
		View r = row(waitText(a, text));
		ListView list = (ListView) r.getParent();
		int at = list.getPositionForView(r);
		list.performItemClick(r, at, list.getItemIdAtPosition(at));
		AppRunner.idle(100);
	}

	/** Opens thread title of sub-column sub (of the first category) from the forum tab: its detail screen. */
	static Activity thread(Activity main, String sub, String title) throws Exception {
		tap(main, sub);
		tap(main, title);
		Activity detail = AppRunner.follow(main, 5000);
		assertTrue(detail instanceof ForumDetailActivity);
		waitText(detail, "楼主");
		return detail;
	}

	// F4: thread detail with floors, a floor's picture full screen, its voice clip played, stopped, played again
	@Test
	public void threadDetailShowsFloorsPicturesAndVoice() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, null);
			Activity detail = thread(main, "识字阅读", "孩子认字总是记不住怎么办？");
			waitText(detail, "学了就忘，有没有好方法？");
			View floor2 = row(waitText(detail, "2楼"));
			assertEquals("学霸妈妈", ((TextView) floor2.findViewById(R.id.MemberName)).getText());
			View floor3 = row(waitText(detail, "3楼"));
			assertEquals("2", ((TextView) floor3.findViewById(R.id.TvRecord0)).getText());
			AppRunner.screenshot(detail, pad ? "forum-thread-pad" : "forum-thread-phone");
			View clip = floor3.findViewById(R.id.layoutMCList0);
			played.clear();
			players = 0;
			clip.performClick(); // plays
			assertEquals(1, players);
			assertEquals(DataSource.toDataSource(Define.BASEIMGADDR + "img/forum/v_tip.wav"), played.get(0));
			clip.performClick(); // stops
			assertEquals(1, players);
			clip.performClick(); // plays again
			assertEquals(2, players);
			floor2.findViewById(R.id.Imglist1).performClick();
			Intent pictures = shadowOf(detail).peekNextStartedActivity();
			assertArrayEquals(new String[] { Define.BASEIMGADDR + "img/forum/f_card.png" },
					pictures.getStringArrayExtra("urlarray"));
			final Activity viewer = AppRunner.follow(detail, 5000);
			assertTrue(viewer instanceof NetPagerActivity);
			assertTrue(AppRunner.waitFor(10000, new Callable<Boolean>() {
				public Boolean call() {
					View page = ((ViewGroup) viewer.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
					return page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0
							&& ((ImageView) ((ViewGroup) page).getChildAt(0)).getDrawable() != null;
				}
			}));
			AppRunner.screenshot(viewer, pad ? "forum-picture-pad" : "forum-picture-phone");
		}
	}

	// F5: reply to a floor with a photo and a voice clip, reviewed (and one deleted) in the two dialogs, then a
	// reply to the thread: the first is sent with the floor's key, the second with none and its own clip's time
	@Test
	public void replyToAFloorWithAttachmentsReviewedInTheDialogs() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, "test");
			Activity detail = thread(main, "识字阅读", "孩子认字总是记不住怎么办？");
			row(waitText(detail, "2楼")).findViewById(R.id.layoutHuiFu).performClick();
			EditText box = (EditText) detail.findViewById(R.id.EditContent);
			String text = "谢谢，试试看！" + (pad ? "（平板）" : "");
			box.setText(text);
			click(detail, R.id.btncamera);
			picture(detail, false, Color.CYAN);
			assertEquals("1", ((TextView) detail.findViewById(R.id.tvImagesum)).getText());
			click(detail, R.id.ForumLuYin);
			record(detail.findViewById(R.id.Luyin), "huifureverseme1.wav", 1200);
			assertEquals("1", ((TextView) detail.findViewById(R.id.tvVoicesum)).getText());
			detail.findViewById(R.id.btncamera).performLongClick();
			Dialog pics = ShadowDialog.getLatestDialog();
			assertTrue(pics instanceof MyDialogCamera);
			AppRunner.idle(100);
			AppRunner.screenshot(detail, pad ? "forum-reply-pictures-pad" : "forum-reply-pictures-phone");
			pics.findViewById(R.id.DeletePic).performClick();
			assertEquals(View.GONE, detail.findViewById(R.id.ImageSum).getVisibility());
			pics.dismiss();
			detail.findViewById(R.id.ForumLuYin).performLongClick();
			Dialog clips = ShadowDialog.getLatestDialog();
			assertTrue(clips instanceof MyDialogMic);
			AppRunner.idle(100);
			assertEquals("2", ((TextView) clips.findViewById(R.id.TvRecord0)).getText());
			assertTrue(clips.findViewById(R.id.DeleteMc1).getWidth() > 0);
			clips.findViewById(R.id.LyMc0).performClick();
			assertEquals(DataSource.toDataSource(Define.getPathBase() + "huifureverseme1.wav"), played.get(0));
			AppRunner.screenshot(detail, pad ? "forum-reply-voice-pad" : "forum-reply-voice-phone");
			clips.dismiss();
			click(detail, R.id.btncamera);
			picture(detail, true, Color.MAGENTA);
			click(detail, R.id.layoutFsH);
			waitRow(detail, "Content", text);
			box.setText("再补充一句" + (pad ? "（平板）" : ""));
			record(detail.findViewById(R.id.Luyin), "huifureverseme2.wav", 2100);
			click(detail, R.id.layoutFsH);
			waitRow(detail, "Content", "再补充一句" + (pad ? "（平板）" : ""));
			JSONArray floors = BookForumService.getForumPostDetail(1, 0, 50).getJSONArray("Array");
			JSONObject toFloor = floors.getJSONObject(floors.length() - 2);
			assertEquals(text, toFloor.getString("Content"));
			assertEquals(2, toFloor.getInt("ReplyPostsKey"));
			assertEquals(1, toFloor.getString("ImgList").split(",").length);
			assertEquals("2", toFloor.getString("TimeList"));
			JSONObject toThread = floors.getJSONObject(floors.length() - 1);
			assertEquals(0, toThread.getInt("ReplyPostsKey"));
			assertEquals("3", toThread.getString("TimeList"));
			click(detail, R.id.layoutBtnback); // the thread list reloads
			assertEquals(0xFFFF, shadowOf(detail).getResultCode());
		}
	}

	// F6: forum search from the forum home: an empty word is refused, a word lists the threads, a row opens one
	@Test
	public void forumSearchListsMatchingThreadsAndOpensOne() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, null);
			click(main, R.id.btnsearch);
			waitText(main, "热门搜索");
			AppRunner.idle(500);
			AppRunner.screenshot(main, pad ? "forum-searchbox-pad" : "forum-searchbox-phone");
			click(main, R.id.tvSEACH);
			waitToast("请输入关键词");
			((EditText) main.findViewById(R.id.editSeach)).setText("口诀");
			click(main, R.id.tvSEACH);
			ListView found = (ListView) main.findViewById(R.id.xListView);
			waitRows(found, 1);
			waitText(main, "【精华】10以内加减法口诀整理");
			AppRunner.screenshot(main, pad ? "forum-search-pad" : "forum-search-phone");
			tapRow(main, "【精华】10以内加减法口诀整理");
			Activity detail = AppRunner.follow(main, 5000);
			assertTrue(detail instanceof ForumDetailActivity);
			assertEquals(4, detail.getIntent().getIntExtra("ForumPostsKey", 0));
			waitText(detail, "整理了常用的凑十法口诀，配图见下。");
			click(main, R.id.BtnBack);
			waitText(main, "热门搜索");
		}
	}

	// F7: a member's profile from a floor, then their published topics, joined topics and book reviews
	@Test
	public void memberProfileAndTheirListsFromAFloor() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity main = forum(pad, "test");
			Activity detail = thread(main, "识字阅读", "孩子认字总是记不住怎么办？");
			tap(detail, "王老师");
			Activity profile = AppRunner.follow(detail, 5000);
			assertTrue(profile instanceof OUserActivity);
			assertEquals(5, profile.getIntent().getIntExtra("Mid", 0));
			waitText(profile, "王老师");
			assertEquals("1", ((TextView) profile.findViewById(R.id.tvkejian)).getText().toString());
			AppRunner.screenshot(profile, pad ? "forum-member-pad" : "forum-member-phone");
			String[] lists = { "发表的话题", "【精华】10以内加减法口诀整理", "参与的话题", "孩子认字总是记不住怎么办？", "发表的书评",
					"快乐识字（上）" };
			int[] ways = { R.id.btnkecheng, R.id.btnHuaTi, R.id.btnShuTu };
			for (int i = 0; i < 3; i++) {
				click(profile, ways[i]);
				Activity list = AppRunner.follow(profile, 5000);
				assertTrue(list instanceof OtherUserMessageActivity);
				waitText(list, lists[2 * i]);
				waitText(list, lists[2 * i + 1]);
				if (i == 0) {
					AppRunner.screenshot(list, pad ? "forum-member-topics-pad" : "forum-member-topics-phone");
				} else if (i == 1) {
					// a joined topic opens its thread
					tapRow(list, lists[3]);
					assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("ForumPostsKey", 0));
				}
				click(list, R.id.layoutBtnback);
				assertTrue(list.isFinishing());
			}
		}
	}

	/** The compose screen, opened from a sub-column by a logged-in member. */
	static Activity compose(boolean pad) throws Exception {
		Activity main = forum(pad, "test");
		tap(main, "数学天地");
		tap(main, "发帖");
		Activity rel = AppRunner.follow(main, 5000);
		assertTrue(rel instanceof ForumReleaseActivity);
		return rel;
	}

	// F8: the attachment viewer opens on the tapped picture and shows the local files full screen
	@Test
	public void attachedPicturesOpenInTheFullScreenViewer() throws Exception {
		for (boolean pad : new boolean[] { false, true }) {
			Activity rel = compose(pad);
			click(rel, R.id.btncamera);
			picture(rel, false, Color.RED);
			click(rel, R.id.btnPic1);
			picture(rel, false, Color.BLUE);
			click(rel, R.id.btnPic1);
			Intent show = shadowOf(rel).peekNextStartedActivity();
			assertEquals(2, show.getStringArrayExtra("urlarray").length);
			assertEquals(1, show.getIntExtra("idx", 0));
			Activity viewer = AppRunner.follow(rel, 5000);
			final HackyViewPager pager = (HackyViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(1, pager.getCurrentItem());
			assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < pager.getChildCount(); i++) {
						if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
							return false;
						}
					}
					return pager.getChildCount() == 2;
				}
			}));
			AppRunner.screenshot(viewer, pad ? "forum-viewer-pad" : "forum-viewer-phone");
		}
	}

	// rules of a new thread: a title and some content are needed; at most 4 pictures and 3 clips; deleting a clip
	// keeps every other clip's duration
	@Test
	public void newThreadRulesTitleContentAndAttachmentLimits() throws Exception {
		Activity rel = compose(false);
		click(rel, R.id.TVSave);
		waitToast("请填写标题");
		((EditText) rel.findViewById(R.id.EditTitle)).setText("只有标题");
		click(rel, R.id.layoutaddForum);
		waitToast("请填写内容");
		int[] slots = { R.id.btnPic, R.id.btnPic1, R.id.btnPic2, R.id.btnPic3 };
		for (int slot : slots) {
			click(rel, slot);
			picture(rel, false, Color.GRAY);
		}
		click(rel, R.id.btncamera);
		waitToast("最多添加4张图片");
		click(rel, R.id.DeletePic1);
		assertEquals(View.GONE, rel.findViewById(R.id.DeletePic3).getVisibility());
		assertEquals(View.VISIBLE, rel.findViewById(R.id.btnPic3).getVisibility());
		click(rel, R.id.ForumLuYin);
		View hold = rel.findViewById(R.id.LuyinLayout);
		failedRecord(hold, "record1.pcm");
		assertEquals("", clipRows(rel));
		record(hold, "record2.wav", 1100);
		record(hold, "record3.wav", 2100);
		record(hold, "record4.wav", 1100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitToast("最多添加3条录音");
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("2\n秒\n删除\n3\n秒\n删除\n2\n秒\n删除\n", clipRows(rel));
		click(rel, R.id.DeleteMc1);
		assertEquals("3\n秒\n删除\n2\n秒\n删除\n", clipRows(rel));
	}

	/** The texts of the clip rows shown. */
	static String clipRows(Activity a) {
		return AppRunner.texts(a.findViewById(R.id.layoutMCList0)) + AppRunner.texts(a.findViewById(R.id.layoutMCList1))
				+ AppRunner.texts(a.findViewById(R.id.layoutMCList2));
	}

	// rules of a reply: a guest is sent to log in, an empty reply is refused, and attachments left on one thread
	// are not sent with a reply to another
	@Test
	public void replyRulesLoginContentAndAttachmentsStayWithTheirThread() throws Exception {
		Activity main = forum(false, null);
		Activity detail = thread(main, "识字阅读", "孩子认字总是记不住怎么办？");
		click(detail, R.id.layoutFsH);
		assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
		main = forum(false, "test");
		detail = thread(main, "识字阅读", "孩子认字总是记不住怎么办？");
		click(detail, R.id.layoutFsH);
		waitToast("请填写内容");
		click(detail, R.id.btncamera);
		picture(detail, false, Color.GREEN);
		click(detail, R.id.layoutBtnback);
		assertTrue(detail.isFinishing());
		click(main, R.id.layoutBtnback);
		tap(main, "家长园地");
		detail = thread(main, "育儿心得", "每天陪读二十分钟的小习惯");
		assertEquals(View.GONE, detail.findViewById(R.id.ImageSum).getVisibility());
		click(detail, R.id.ForumLuYin);
		failedRecord(detail.findViewById(R.id.Luyin), "huifureverseme1.pcm");
		assertEquals(View.GONE, detail.findViewById(R.id.VoiceSum).getVisibility());
		((EditText) detail.findViewById(R.id.EditContent)).setText("只有文字");
		click(detail, R.id.layoutFsH);
		waitRow(detail, "Content", "只有文字");
		JSONArray floors = BookForumService.getForumPostDetail(6, 0, 50).getJSONArray("Array");
		assertEquals("", floors.getJSONObject(floors.length() - 1).getString("ImgList"));
		assertEquals("", floors.getJSONObject(floors.length() - 1).getString("TimeList"));
	}
}
