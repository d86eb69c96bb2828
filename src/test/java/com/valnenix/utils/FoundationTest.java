/*
 * Checks, under Robolectric, the shared helpers the app's screens rely on: JSON turned into nested
 * maps and lists, unzipping a course package next to its file while refusing entries that climb
 * out of the target folder, download-part records kept per URL, the book database's folders and
 * other tables, and PCM-to-WAV conversion. Each test stands alone. The file tests work in a
 * TemporaryFolder that JUnit creates before each test and deletes after it, and the WAV test reads
 * its header through the little-endian helper at the end.
 */
package com.valnenix.utils;

import static org.junit.Assert.*;

import com.valnenix.ebook.Pcm2Wav;
import com.valnenix.ebook.bookhome.Dao;
import com.valnenix.ebook.bookhome.DownloadInfo;
import com.valnenix.ebook.db.BookDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the shared classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void jsonBecomesMapsAndListsAllTheWayDown() throws Exception {
		// The JSON mixes a number, a numeric string, a nested object, an array of objects holding
		// another array, and a null, so each kind of value goes through the conversion.
		JSONObject obj = new JSONObject("{\"Res\":0,\"BookKey\":5,\"Discount\":\"0.8\",\"LastReply\":{\"UserName\":\"a\"},"
				+ "\"SubBookList\":[{\"BookKey\":7,\"BookArray\":[{\"Name\":\"x\"}]}],\"Img\":null}");
		Map<String, Object> map = JsonUtils.parseJson(obj);
		assertEquals("5", map.get("BookKey").toString());
		assertEquals("a", ((Map) map.get("LastReply")).get("UserName"));
		ArrayList sub = (ArrayList) map.get("SubBookList");
		assertEquals("7", ((Map) sub.get(0)).get("BookKey").toString());
		assertEquals("x", ((Map) ((ArrayList) ((Map) sub.get(0)).get("BookArray")).get(0)).get("Name"));
		// toString on a Java null would throw, so this also proves that a JSON null comes back as
		// a value whose text is empty.
		assertEquals("", map.get("Img").toString());
		assertEquals(1, JsonUtils.parseJsonArray(obj.getJSONArray("SubBookList")).size());
	}

	@Test
	public void coursePackageUnzipsIntoItsFolderAndRefusesPathsOutsideIt() throws Exception {
		// The path is relative, so the test must run with the project root as the working
		// directory.
		File book = new File("stubs/server/files/book/hanzi-qimeng.book");
		File base = tmp.newFolder("tt");
		File copy = new File(base, "1001.book");
		Files.copy(book.toPath(), copy.toPath());
		// The empty content.xml made in advance shows that unzipping overwrites existing files,
		// since its length must be above zero afterwards.
		new File(base, "1001").mkdirs();
		Files.write(new File(base, "1001/content.xml").toPath(), new byte[0]);
		// unZip is given only the package path, and the assertions show it extracts into a folder
		// named after the file without its extension, 1001 here.
		ZipControl.unZip(copy.getPath());
		assertTrue(new File(base, "1001/content.xml").length() > 0);
		assertTrue(new File(base, "1001/Resource").isDirectory());

		File evil = tmp.newFile("evil.book");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
			// Extracted into base/2/, this entry would resolve to base/outside.txt, which is the
			// file checked for below.
			zip.putNextEntry(new ZipEntry("../outside.txt"));
			zip.write(1);
		}
		try {
			upZipFile.unZipFile(evil.getPath(), base.getPath() + "/2/");
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not hide a missing refusal.
			fail("an entry outside the folder must be refused");
		} catch (Exception expected) {
		}
		assertFalse(new File(base, "outside.txt").exists());
	}

	@Test
	public void downloadPartsAreSavedUpdatedAndDeletedByUrl() {
		Dao dao = Dao.getInstance(RuntimeEnvironment.getApplication());
		String url = "http://server/book/a.book";
		assertTrue(dao.getInfos(url).isEmpty());
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 999, 0, url)));
		// Reading back shows the completed size becomes 400 while the end position of 999 stays.
		dao.updataInfos(0, 400, url);
		List<DownloadInfo> infos = dao.getInfos(url);
		assertEquals(1, infos.size());
		assertEquals(400, infos.get(0).getCompeleteSize());
		assertEquals(999, infos.get(0).getEndPos());
		// Lookups go by exact URL, so another book's URL finds nothing.
		assertTrue(dao.getInfos("http://server/book/b.book").isEmpty());
		dao.delete(url);
		assertTrue(dao.getInfos(url).isEmpty());
	}

	@Test
	public void foldersHoldBooksAndADeletedFolderSendsThemBackToUngrouped() {
		BookDb db = new BookDb(RuntimeEnvironment.getApplication());
		db.addBookFolder(1, "语文", 0);
		int folder = db.getLastBookFolderKey();
		db.addBook(folder, 1, "快乐识字", 1001, 0, "", "/c.jpg", "王老师", 1, "hanzi-qimeng.book", 1);
		// This book goes to folder 0, the ungrouped shelf, so after the folder is deleted both
		// books are counted there.
		db.addBook(0, 1, "数字连连看", 1004, 0, "", "/d.jpg", "李老师", 1, "shuxue-youxi.book", 1);
		assertEquals(1, db.getBookNumOfFolder(folder));
		assertEquals("快乐识字", ((Map) db.getBookList(folder).get(0)).get("Name"));
		// getBookByName matches part of a name: 连连 finds 数字连连看.
		assertEquals(1, db.getBookByName("连连").size());
		db.deleteBookFolder(folder);
		assertEquals(0, db.getBookFolderList().size());
		assertEquals(2, db.getBookList(0).size());
	}

	@Test
	public void aNewDatabaseHoldsTheAlbumPhotoTripCardAndMailTables() {
		BookDb db = new BookDb(RuntimeEnvironment.getApplication());
		// Each add is followed by a read from the same table, which shows the table exists in a
		// newly created database.
		int album = db.addPhotoAlbum(1, 1, "春游", "", "", 0, "a1");
		assertEquals("春游", ((Map) db.getPhotoAlbumList(1).get(0)).get("Name"));
		db.addSpecialFolder(album, "第一天", "", "", 0, "s1");
		assertEquals(0, db.getSpecialPhotoNum(album));
		db.addTrip("北京之行", "", "上海", "北京", "", "t1");
		assertEquals(1, db.getTripList().size());
		db.addPositionCard(5, 1, "故宫", "", 0, 0, "", "", "", "北京", "", "c1");
		assertEquals(1, db.getCollectPositionCardNum(1));
		db.addEmail(1, 2, 1, 0, 0, 0, "你好", "2026-12-18", "小明", "", 0, "", "");
		db.addMessageContact(2, "小明", "", "2026-12-18");
		assertEquals("你好", db.getLastMessage(1, 2).get("Content"));
		assertEquals(1, db.getMessageContactList().size());
	}

	@Test
	public void pcmBecomesAWavWithHeaderSizesOfTheData() throws Exception {
		File pcm = tmp.newFile("a.pcm");
		Files.write(pcm.toPath(), new byte[1600]);
		File wav = new File(tmp.getRoot(), "a.wav");
		new Pcm2Wav().convertAudioFiles(pcm.getPath(), wav.getPath());
		try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
			assertEquals(44 + 1600, f.length());
			byte[] head = new byte[44];
			f.readFully(head);
			assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
			// The RIFF size at offset 4 is the file length minus 8: 44 + 1600 - 8 = 1636. Offset
			// 24 holds the sample rate and offset 40 the data size.
			assertEquals(36 + 1600, le(head, 4));
			assertEquals(8000, le(head, 24));
			assertEquals(1600, le(head, 40));
		}
	}

	/**
	 * Builds an int from four bytes at the given offset, low byte first, as WAV header fields are
	 * stored. Masking with 0xff stops sign extension.
	 */
	private static int le(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}
}
