/*
 * Exercises InstantDatabase on a database opened for "user1": comments and notices are saved from
 * JSON lists built by item(), then the unread counts and read marking are checked, and system
 * messages and image records are saved and updated. Each test runs Singletons.reset() before
 * getInstance() and open(), and resets again afterwards, so one test's saved rows are not the
 * starting point of the next.
 */
package com.sytetec.music.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytetec.music.App;
import com.sytetec.music.Singletons;
import com.sytetec.music.model.MComment;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MNotice;
import com.sytetec.music.model.MSysmsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message-centre and chat tables InstantDbHelper creates in a user's yys.db, used through
 * InstantDatabase's own SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantDatabaseTest {

	/**
	 * Obtained and opened by open() before every test; each test reads and writes through it.
	 */
	InstantDatabase db;

	@Before
	public void open() throws Exception {
		// Reset comes before getInstance() and open(), so whatever it clears is gone before this
		// test's database is opened.
		Singletons.reset();
		db = InstantDatabase.getInstance();
		db.open(App.getApp(), "user1");
	}

	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void commentsAndNoticesCountAsUnreadUntilRead() throws Exception {
		// Comments with ids 1 and 2; item() supplies id, time, data, verb, user, line and topic
		// for each entry.
		db.saveComments(MComment.listFromJson(new JSONArray()
				.put(item(1, "100", "{\"comment\":\"first\"}"))
				.put(item(2, "200", "{\"comment\":\"second\"}"))));
		// A comment saved again is updated, not added.
		db.saveComments(MComment.listFromJson(new JSONArray().put(item(2, "200", "{\"comment\":\"edited\"}"))));
		// Id 2 is both the newest comment and the one saved twice. The unread count stays at 2
		// rather than 3 because the second save of id 2 replaced it.
		assertEquals(2, db.getLastComment().getId());
		assertEquals(2, db.getUnreadCommentCount());
		// Comment summaries live under the conversation key "-2", and this one shows the edited
		// text from the later save.
		assertEquals("edited", db.getConversation("-2").getContent());

		// item() sets verb "reply"; the extra put on the returned object adds the notice type.
		db.saveNotices(MNotice.listFromJson(new JSONArray().put(item(7, "300", "{\"content\":\"tag\"}").put("type", "impression_tag"))));
		assertEquals(7, db.getLastNotice().getId());
		// Two unread comments plus one unread notice give 3.
		assertEquals(3, db.getTotalUnreadCount());
		db.markCommentsRead();
		assertEquals(0, db.getUnreadCommentCount());
	}

	@Test
	public void systemMessagesAndImagesAreKeptAndUpdated() throws Exception {
		// The same object is put twice, so the list holds two identical messages, and saveSysMsgs
		// must still report success.
		JSONObject msg = new JSONObject().put("create_time", "500").put("message", "hello").put("url", "");
		assertTrue(db.saveSysMsgs(MSysmsg.listFromJson(new JSONArray().put(msg).put(msg))));
		assertEquals("hello", db.getLastSysMsg().getMessage());

		MImage image = new MImage("m1", 2, 500, new JSONObject("{\"thumbnail\":\"t\",\"url\":\"u\",\"width\":4,\"height\":3}"));
		// The content a message sends parses back into the same image.
		assertEquals("u", new MImage("m1", 2, 500, new JSONObject(image.getContent())).getUrl());
		assertTrue(db.saveImageInfo(image));
		// Only the offset changes; the width of 4 from the original JSON must survive the update.
		image.setOffset(40);
		db.updateImageOffset(image);
		assertEquals(40, db.getImageInfo("m1").getOffset());
		assertEquals(4, db.getImageInfo("m1").getWidth());
	}

	/**
	 * One JSON entry usable for both comments and notices; topic is the string "null", not JSON
	 * null.
	 */
	static JSONObject item(int id, String time, String data) throws Exception {
		return new JSONObject().put("id", id).put("time", time).put("data", data).put("verb", "reply")
				.put("user", new JSONObject().put("id", 3)).put("line", "{}").put("topic", "null");
	}
}
