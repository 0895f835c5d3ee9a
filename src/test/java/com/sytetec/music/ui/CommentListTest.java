/*
 * Drives the comment list screen end to end against the stub server, which starts once per class
 * while singletons are reset around every test. The open helper builds the usual scene: an
 * author's topic, numbered comments sent by a fan, then the viewer, who reaches the list by
 * tapping the topic screen's comment area and launching the intent that started. Tests then call
 * the list's own handlers (onLoadMore, onItemClick, onItemLongClick) and poll its comments array
 * with until, since server answers arrive asynchronously. The topic field keeps the created topic
 * so tests can query the server directly afterwards.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.idle;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A topic's comments, opened from the topic screen or from one's comments in the message centre:
 * paged by the line_start cursor, sent (empty and prohibited text refused), replied to, deleted by
 * their author and reported by others.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

	/**
	 * Set by open or by the test itself, then read to ask the server for the topic's comments
	 * apart from the screen.
	 */
	JSONObject topic;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	/**
	 * Runs both before and after each test so logins and cached state never carry over into the
	 * next test.
	 */
	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	/** A topic with comments by a fan; the given user then opens them from the topic screen. */
	CommentList open(int comments, String viewer) throws Exception {
		// The order of registrations decides who acts: the author owns the topic, the fan sends
		// the comments, the viewer opens them.
		TopicFixtures.register("作者");
		topic = TopicFixtures.topic("夜曲", 240);
		TopicFixtures.register("粉丝");
		for (int i = 1; i <= comments; i++) {
			String text = "评论" + i;
			// Comment n is sent n-th, so with 25 comments 评论25 is the newest; text is a fresh
			// local each pass, which lets the lambda capture it.
			data(cb -> ApiClient.getInstance().sendLineMessage(topic.getString("id"), text, null, cb));
		}
		TopicFixtures.register(viewer);
		Topic screen = TopicTest.openById(topic);
		// Gives the topic screen time to load before its comment area is tapped.
		idle(1000);
		screen.findViewById(R.id.layout_comment).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		CommentList list = Robolectric.buildActivity(CommentList.class, intent).setup().get();
		// The first page holds at most 20: 25 comments give 20 here, and 0 gives an array that is
		// empty but not null.
		until(() -> list.comments != null && list.comments.length() == Math.min(comments, 20));
		return list;
	}

	static String message(CommentList list, int i) throws Exception {
		return list.comments.getJSONObject(i).getString("message");
	}

	void send(CommentList list, String text) {
		((EditText) list.findViewById(R.id.ed_input)).setText(text);
		list.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void commentsComeNewestFirstAndLoadMoreFromTheLastOnesId() throws Exception {
		CommentList list = open(25, "听众");
		assertEquals("评论25", message(list, 0));
		// Newest first, so row 19 holds comment 25 - 19 = 6.
		assertEquals("评论6", message(list, 19));
		// The next page is fetched from the last loaded comment's id; the remaining five arrive
		// with 评论1 last.
		list.onLoadMore();
		until(() -> list.comments.length() == 25);
		assertEquals("评论1", message(list, 24));
		assertEquals(25, list.adapter.getCount());
	}

	@Test
	public void emptyAndProhibitedCommentsAreRefusedAndAReplyGoesToTheTappedComment() throws Exception {
		CommentList list = open(1, "听众");
		send(list, "");
		// No until here: the empty text is refused at once, while the refusal of the prohibited
		// text has to be awaited.
		assertEquals(list.getString(R.string.comment_empty_tips), toast());
		send(list, "这里可以赌博");
		until(() -> toast().equals(list.getString(R.string.prohibit_word)));
		assertEquals(1, list.comments.length());

		// Tapping row 0 addresses the next send to that comment as a reply, which the input's hint
		// shows.
		list.onItemClick(list.listView, null, 0, 0);
		EditText input = (EditText) list.findViewById(R.id.ed_input);
		assertEquals("回复粉丝：", input.getHint().toString());
		send(list, "谢谢");
		until(() -> list.comments.length() == 2);
		JSONObject reply = list.comments.getJSONObject(0);
		assertEquals("谢谢", reply.getString("message"));
		assertEquals("评论1", reply.getJSONObject("to_line").getString("message"));
		// After a reply is sent the input is cleared and its hint returns to the plain comment
		// title.
		assertEquals("", input.getText().toString());
		assertEquals(list.getString(R.string.title_comment), input.getHint().toString());
		View row = list.adapter.getView(0, null, list.listView);
		assertEquals("回复粉丝：评论1", ((android.widget.TextView) row.findViewById(R.id.tv_reply)).getText().toString());
	}

	@Test
	public void oneDeletesOnesOwnCommentAndReportsAnothers() throws Exception {
		CommentList list = open(1, "听众");
		send(list, "我的评论");
		until(() -> list.comments.length() == 2);
		// The viewer's new comment is newest, so it sits at row 0, where the menu's first item
		// deletes it.
		list.onItemLongClick(list.listView, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> list.comments.length() == 1);
		assertEquals("评论1", message(list, 0));

		// Row 0 is now the fan's comment, so the same first menu item reports it instead.
		list.onItemLongClick(list.listView, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> toast().equals(list.getString(R.string.do_line_report_done)));
		// A report leaves the comment in place: the server, asked with an empty cursor, still
		// returns one.
		JSONArray left = (JSONArray) TopicFixtures.call(cb -> ApiClient.getInstance().getLine(topic.getString("id"), "", 20, cb));
		assertEquals(1, left.length());
	}

	@Test
	public void withoutCommentsTheEmptyViewShows() throws Exception {
		CommentList list = open(0, "听众");
		idle(0);
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
		// The pull view stays hidden while nothing is listed and shows once the first comment
		// arrives.
		assertFalse(list.pullView.getVisibility() == View.VISIBLE);
		send(list, "沙发");
		until(() -> list.comments.length() == 1);
		assertTrue(list.pullView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCommentOnOnesTopicLeadsFromMyCommentsToItsCommentsAndTopic() throws Exception {
		JSONObject author = TopicFixtures.register("作者");
		topic = TopicFixtures.topic("夜曲", 240);
		TopicFixtures.register("粉丝");
		data(cb -> ApiClient.getInstance().sendLineMessage(topic.getString("id"), "好听", null, cb));
		TopicFixtures.login(author);
		MessageCenterList mine = Robolectric.buildActivity(MessageCenterList.class, new Intent(
				RuntimeEnvironment.getApplication(), MessageCenterList.class).putExtra("type", "comment")).setup().get();
		until(() -> mine.items.size() == 1);
		mine.onItemClick(null, null, 0, 0);
		CommentList list = Robolectric.buildActivity(CommentList.class, shadowOf(mine).getNextStartedActivity())
				.setup().get();
		until(() -> list.comments != null && list.comments.length() == 1);
		// the topic's author may delete a fan's comment
		list.onItemLongClick(list.listView, null, 0, 0);
		// On a fan's comment the topic's author is offered three entries.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		list.findViewById(R.id.btn_right).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Topic.class.getName(), open.getComponent().getClassName());
		// The topic reaches the topic screen as a JSON string extra.
		assertEquals(topic.getString("id"), new JSONObject(open.getStringExtra("topic")).getString("id"));
	}
}
