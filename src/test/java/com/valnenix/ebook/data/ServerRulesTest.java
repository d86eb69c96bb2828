/*
 * Tests the course server's rules by calling BookDataService and BookForumService directly against
 * TestServer, with no screens involved. They cover login and its session reaching later calls,
 * paging of book lists, storing and reading back a forum post, and a priced course staying
 * unbought when its bill is not paid.
 */
package com.valnenix.ebook.data;

import static org.junit.Assert.*;

import com.valnenix.TestServer;
import com.valnenix.forum.data.BookForumService;

import java.net.CookieHandler;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course server's rules, through the app's own service classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Clears the process-wide cookie handler so that a login session from an earlier test does
		// not carry over.
		CookieHandler.setDefault(null);
	}

	@Test
	public void loginChecksThePasswordAndItsCookieCarriesToCollect() throws Exception {
		// Without a login, collecting a book answers Res 100.
		assertEquals(100, BookDataService.collectBook(1002, 1).getInt("Res"));
		// A wrong password answers Res 1.
		assertEquals(1, BookDataService.login("test", "wrong", 0, null).getInt("Res"));
		JSONObject ok = BookDataService.login("test", "123456", 0, null);
		assertEquals(0, ok.getInt("Res"));
		assertEquals(1, ok.getJSONObject("MemberInfo").getInt("MemberKey"));
		// After login the same collect call succeeds, which shows the session reaches it, and the
		// detail then reports the book as collected.
		assertEquals(0, BookDataService.collectBook(1002, 1).getInt("Res"));
		assertEquals(1, BookDataService.getBookDetail(1002).getJSONObject("BookDetail").getInt("IsCollect"));
	}

	@Test
	public void listsArePagedByStartAndLimit() throws Exception {
		JSONArray all = BookDataService.getBookList(0, 100, 1, 0).getJSONArray("Array");
		assertTrue(all.length() > 2);
		// Start 1 with limit 2 returns two books, beginning with the second book of the full list.
		JSONArray second = BookDataService.getBookList(1, 2, 1, 0).getJSONArray("Array");
		assertEquals(2, second.length());
		assertEquals(all.getJSONObject(1).getInt("BookKey"), second.getJSONObject(0).getInt("BookKey"));
	}

	@Test
	public void aForumPostIsStoredAndReadBack() throws Exception {
		// Logs in first so that the post is made under an account.
		BookDataService.login("test", "123456", 0, null);
		JSONObject res = BookForumService.addForumPost(1, 11, "新帖标题", "帖子内容", 0, 0, 0, new ArrayList(),
				new ArrayList(), new ArrayList());
		assertEquals(0, res.getInt("Res"));
		// The post is read back by the key the add call returned, and its first entry holds the
		// content sent.
		JSONObject detail = BookForumService.getForumPostDetail(res.getInt("ForumPostsKey"), 0, 10);
		assertEquals("帖子内容", detail.getJSONArray("Array").getJSONObject(0).getString("Content"));
	}

	@Test
	public void aPricedCourseIsNotGivenWithoutPayment() throws Exception {
		BookDataService.login("test", "123456", 0, null);
		JSONObject price = BookDataService.getBillPrice("1003");
		assertEquals(1, price.getInt("PayEnable"));
		assertTrue(price.getInt("PayPrice") > 0);
		// iospay only creates a bill; it is not paid, so paycomplete and buyBook must both fail.
		String bill = BookDataService.iospay(price.getInt("PayPrice"), "1003", "", "", "0", 1).getString("BillNo");
		assertNotEquals(0, BookDataService.paycomplete(bill).getInt("Res"));
		assertNotEquals(0, BookDataService.buyBook(1003).getInt("Res"));
		// optInt gives 0 when IsBuy is absent, so the check covers both "not bought" and a missing
		// field.
		assertEquals(0, BookDataService.getBookDetail(1003).getJSONObject("BookDetail").optInt("IsBuy"));
	}
}
