/*
 * Robolectric tests that open the store tab of the main screen at phone and pad sizes and cover
 * the store home, its tabs, categories, paged lists and course search. openStore must run first in
 * each test, because it sets main and store, which top and assertOpensDetail read. The store
 * ViewFlipper stacks opened windows as children after the home at index 0, so the last child is
 * the window on top. waitText polls the shown texts because lists load asynchronously, and
 * assertOpensDetail checks that a tap opens exactly one detail window, reads its private bookkey
 * through reflection, and closes it again.
 */
package com.valnenix.ebook;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.AppRunner;
import com.valnenix.ebook.bookhome.AllColumnDetailView;
import com.valnenix.ebook.bookhome.BookDetailView;
import com.valnenix.ebook.bookhome.BookHomeView;
import com.valnenix.ebook.bookhome.CategoryDetailView;
import com.valnenix.ebook.bookhome.CategoryView;
import com.valnenix.ebook.bookhome.FreeView;
import com.valnenix.ebook.bookhome.RankView;
import com.valnenix.ebook.bookhome.SearcherView;
import com.valnenix.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.util.Map;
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
	/**
	 * Both fields are set by openStore and are valid only within the current test.
	 */
	private Activity main;
	private ViewFlipper store;

	/** Starts the app on a phone or pad (guide seen), taps the store tab and waits for the recommend groups. */
	private BookHomeView openStore(boolean pad) throws Exception {
		// The screen size is set before launch so that the phone or pad layouts are the ones
		// inflated.
		AppRunner.screen(pad);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isGuide", "1");
		main = AppRunner.launch();
		main.findViewById(R.id.btnService).performClick();
		store = (ViewFlipper) main.findViewById(R.id.viewFlipper);
		// Child 0 of the store flipper is the store home; every window opened from it is appended
		// after it.
		BookHomeView home = (BookHomeView) store.getChildAt(0);
		// The course title appears only once the recommend groups have loaded from the server.
		assertTrue(waitText(home, "快乐识字（上）"));
		return home;
	}

	/** The window on top of the store. */
	private View top() {
		// With only the home open the count is 1, so index 0 is the home itself.
		return store.getChildAt(store.getChildCount() - 1);
	}

	/** Waits until the texts shown under root contain text. */
	private static boolean waitText(final View root, final String text) throws Exception {
		// Polls for up to 5000 ms and returns false on timeout, which is why callers wrap it in
		// assertTrue.
		return AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return AppRunner.texts(root).contains(text);
			}
		});
	}

	/** The first view under root that shows exactly text. */
	private static TextView find(View root, String text) {
		// The search is depth-first and pre-order, matches whole text only, and returns the first
		// match or null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps row i (0 = first course) of a paged list. */
	private static void tapRow(ListView list, int i) {
		// Header rows come before the data rows in the adapter; with one header, course 1 is
		// adapter position 2.
		int pos = i + list.getHeaderViewsCount();
		// Builds the row with getView and passes its position and id, so the item listener
		// receives what a real tap would give it.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** Runs a tap that opens the course detail and checks that the detail window shows bookKey. */
	private void assertOpensDetail(Runnable tap, int bookKey) throws Exception {
		// The count before the tap lets the next assertion check that exactly one window was
		// added.
		int windows = store.getChildCount();
		tap.run();
		assertEquals(windows + 1, store.getChildCount());
		assertTrue(top() instanceof BookDetailView);
		// bookkey is private in BookDetailView, so reflection is the only way to read which course
		// the window shows.
		Field key = BookDetailView.class.getDeclaredField("bookkey");
		key.setAccessible(true);
		assertEquals(bookKey, key.getInt(top()));
		// Closing the detail leaves the window that was on top before the tap, so later steps can
		// keep using it.
		BookHomeFrame.closeWin();
	}

	@Test
	public void storeTabsCategoriesAndCoversOnThePhone() throws Exception {
		final BookHomeView home = openStore(false);
		ViewFlipper tabs = (ViewFlipper) home.findViewById(R.id.viewFlipper);
		AppRunner.screenshot(main, "store-recommend-phone");
		// a cover opens its course
		final View cover = home.findViewById(R.id.ivHotread0);
		// The cover's tag holds the book key that its click opens.
		assertEquals(1001, cover.getTag());
		assertOpensDetail(new Runnable() {
			public void run() {
				cover.performClick();
			}
		}, 1001);

		// Each tab switches the inner flipper and its underline; Free shows lineFree and hides the
		// recommend line.
		home.findViewById(R.id.tvFree).performClick();
		assertTrue(tabs.getCurrentView() instanceof FreeView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lineFree).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lineRemmone).getVisibility());
		// Each tab loads its list only after it is selected, so its text is waited for.
		assertTrue(waitText(tabs.getCurrentView(), "看图说话"));
		home.findViewById(R.id.tvRank).performClick();
		assertTrue(tabs.getCurrentView() instanceof RankView);
		assertTrue(waitText(tabs.getCurrentView(), "节奏与拍子"));

		home.findViewById(R.id.tvCategory).performClick();
		View category = tabs.getCurrentView();
		assertTrue(category instanceof CategoryView);
		assertTrue(waitText(category, "幼儿启蒙（5）"));
		AppRunner.screenshot(main, "store-category-phone");
		// a sub-category lists its courses
		find(category, "识字").performClick();
		assertTrue(top() instanceof CategoryDetailView);
		assertTrue(waitText(top(), "快乐识字（下）"));
		assertFalse(AppRunner.texts(top()).contains("趣味数学启蒙"));
		// BtnBack closes the detail window, leaving the store home on top again.
		top().findViewById(R.id.BtnBack).performClick();
		assertSame(home, top());

		// "更多": every sub-category of 幼儿启蒙 with its first courses, then all courses of one
		category.findViewById(R.id.btngd).performClick();
		assertTrue(top() instanceof MoreCategoryView);
		assertTrue(waitText(top(), "经典儿歌三十首"));
		assertEquals("幼儿启蒙", ((TextView) top().findViewById(R.id.tvTitle)).getText().toString());
		AppRunner.screenshot(main, "store-morecategory-phone");
		// The "数学" label sits two levels below its row, so climbing two parents reaches the row
		// that holds its own btnMore.
		View row = (View) find(top(), "数学").getParent().getParent();
		row.findViewById(R.id.btnMore).performClick();
		assertTrue(top() instanceof CategoryDetailView);
		assertTrue(waitText(top(), "数字连连看"));
		assertEquals("数学", ((TextView) top().findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void storeHomeOnThePad() throws Exception {
		BookHomeView home = openStore(true);
		// four covers a row: the fourth slot of the first row holds the fourth course
		assertTrue(waitText(home, "一年级同步全套"));
		// The fourth cover slot of the first row is ivHotreadmore, and its tag is the key of the
		// fourth course.
		assertEquals(2001, home.findViewById(R.id.ivHotreadmore).getTag());
		AppRunner.screenshot(main, "store-recommend-pad");
		home.findViewById(R.id.tvFree).performClick();
		assertTrue(waitText(home, "认识时间"));
		home.findViewById(R.id.tvRank).performClick();
		assertTrue(waitText(home, "节奏与拍子"));
		AppRunner.screenshot(main, "store-rank-pad");
		home.findViewById(R.id.tvCategory).performClick();
		assertTrue(waitText(home, "小学同步（7）"));
		((View) find(home, "小学同步（7）").getParent()).findViewById(R.id.btngd).performClick();
		assertTrue(top() instanceof MoreCategoryView);
		assertTrue(waitText(top(), "自然拼读入门"));
		AppRunner.screenshot(main, "store-morecategory-pad");
	}

	@Test
	public void aTapOnTheStoreHomeKeepsItsPageAndASwipeGoesToTheNextTab() throws Exception {
		BookHomeView home = openStore(false);
		ViewFlipper tabs = (ViewFlipper) home.findViewById(R.id.viewFlipper);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP only 2 px apart count as a tap, so the displayed tab stays at index 0.
		home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 202, 300, 0));
		assertEquals(0, tabs.getDisplayedChild());
		// A 500 px leftward move, from x 600 to 100, counts as a swipe and moves to the next tab,
		// Free.
		home.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 600, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
		assertTrue(tabs.getCurrentView() instanceof FreeView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lineFree).getVisibility());
		assertTrue(waitText(tabs.getCurrentView(), "看图说话"));
	}

	@Test
	public void columnListOpensItsCoursesOnThePad() throws Exception {
		BookHomeView home = openStore(true);
		home.findViewById(R.id.AllRecommend).performClick();
		final AllColumnDetailView list = (AllColumnDetailView) top();
		assertEquals("热门推荐", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(waitText(list, "一年级同步全套"));
		AppRunner.screenshot(main, "store-column-pad");
		final ListView rows = (ListView) list.findViewById(R.id.xListView);
		// The adapter also holds one header and one footer; subtracting 2 leaves the 4 courses of
		// the column.
		assertEquals(4, rows.getAdapter().getCount() - 2);
		// Position 2 is the second course because the header takes position 0.
		Map second = (Map) rows.getItemAtPosition(2);
		assertEquals("趣味数学启蒙", second.get("Name"));
		assertOpensDetail(new Runnable() {
			public void run() {
				// Course 1 maps to adapter position 2, the course whose key is 1003.
				tapRow(rows, 1);
			}
		}, 1003);
		list.findViewById(R.id.BtnBack).performClick();
		assertSame(home, top());
	}

	@Test
	public void aListIsPagedToItsEnd() throws Exception {
		BookHomeView home = openStore(true);
		home.findViewById(R.id.tvSeacher).performClick();
		// a blank search lists every course: 14, in pages of 10
		top().findViewById(R.id.tvSEACH).performClick();
		final ListView rows = (ListView) top().findViewById(R.id.xListView);
		// Header and footer rows are counted once here, so the waits below compare course counts
		// only.
		final int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() - extra == 10;
			}
		}));
		AppRunner.screenshot(main, "store-search-pad");
		// The last adapter position is the footer; its content is visible while more pages remain.
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Clicking the footer with id -1 asks for the next page, taking the list from 10 to 14.
		rows.performItemClick(footer, rows.getAdapter().getCount() - 1, -1);
		assertTrue(AppRunner.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() - extra == 14;
			}
		}));
		// After the last page the footer content is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// past the end nothing more is asked for
		rows.performItemClick(footer, rows.getAdapter().getCount() - 1, -1);
		// The 500 ms idle gives any further load the chance to happen before the count is checked
		// again.
		AppRunner.idle(500);
		assertEquals(14, rows.getAdapter().getCount() - extra);
	}

	@Test
	public void courseSearchWithHotWordsSuggestionsHistoryAndResults() throws Exception {
		BookHomeView home = openStore(false);
		home.findViewById(R.id.tvSeacher).performClick();
		final SearcherView search = (SearcherView) top();
		assertTrue(waitText(search, "简笔画"));
		AppRunner.screenshot(main, "store-search-phone");
		// a hot word shows its results
		((View) find(search, "数学").getParent()).performClick();
		View results = search.findViewById(R.id.SeacherResult);
		assertTrue(waitText(results, "小学数学一年级（上）"));
		// Results opened from a hot word hide FrameTitle.
		assertEquals(View.GONE, results.findViewById(R.id.FrameTitle).getVisibility());

		// typing shows the keyword with its count; tapping it searches and keeps it in the history
		EditText edit = (EditText) search.findViewById(R.id.editSeach);
		edit.setText("识字");
		View suggestions = search.findViewById(R.id.SercherListlayout);
		assertTrue(waitText(suggestions, "约3个结果"));
		AppRunner.screenshot(main, "store-suggest-phone");
		// LayoutSearchList is the suggestion row that shows the keyword with its count.
		suggestions.findViewById(R.id.LayoutSearchList).performClick();
		assertTrue(waitText(results, "快乐识字（下）"));
		assertFalse(AppRunner.texts(results).contains("趣味数学启蒙"));
		AppRunner.screenshot(main, "store-results-phone");
		// A completed search stores its keyword under the KeyWord preference.
		assertEquals("识字", SharedPreferencesUtils.getString(main, "KeyWord", ""));

		// An empty box shows the history list in place of results.
		edit.setText("");
		View history = search.findViewById(R.id.SeacherHistory);
		// texts ends each shown text with a newline, so one history line gives "识字\n" and none
		// gives "".
		assertEquals("识字\n", AppRunner.texts(history));
		// Clearing empties both the shown list and the stored preference.
		search.findViewById(R.id.CleanHisTory).performClick();
		assertEquals("", AppRunner.texts(history));
		assertEquals("", SharedPreferencesUtils.getString(main, "KeyWord", ""));
		search.findViewById(R.id.LayoutBack).performClick();
		assertSame(home, top());
	}

	@Test
	public void searchHistoryKeepsTheSevenNewestAndShowsSix() throws Exception {
		BookHomeView home = openStore(false);
		home.findViewById(R.id.tvSeacher).performClick();
		SearcherView search = (SearcherView) top();
		EditText edit = (EditText) search.findViewById(R.id.editSeach);
		// Eight searches are run, from 词1 to 词8, each stored as it is searched.
		for (int i = 1; i <= 8; i++) {
			edit.setText("词" + i);
			search.findViewById(R.id.tvSEACH).performClick();
		}
		// The newest keyword comes first and entries are joined by ",,,"; only seven are kept, so
		// 词1 is dropped.
		assertEquals("词8,,,词7,,,词6,,,词5,,,词4,,,词3,,,词2", SharedPreferencesUtils.getString(main, "KeyWord", ""));
		edit.setText("");
		// Only six entries are shown, so 词2 is stored but not listed.
		assertEquals("词8\n词7\n词6\n词5\n词4\n词3\n", AppRunner.texts(search.findViewById(R.id.SeacherHistory)));
		// a history line searches again
		find(search.findViewById(R.id.SeacherHistory), "词5").performClick();
		assertEquals("词5", edit.getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.SeacherResult).getVisibility());
	}
}
