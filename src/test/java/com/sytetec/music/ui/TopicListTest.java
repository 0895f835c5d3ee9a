/*
 * Robolectric tests of TopicList against StubServer. An author registers, creates numbered topics
 * and opens the list with their user JSON as the "anchor" extra. The tests check paging at 20
 * topics, the load-more footer and a tap opening Topic. They also check that a long click gives
 * the owner a delete confirmation and another user a report menu. The server starts once for the
 * class, so every test registers its own author, and singletons are reset before and after each
 * test.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.idle;
import static com.sytetec.music.ui.TopicFixtures.settle;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
 * A user's topics, 20 a page: opening one, the owner deleting one, another user reporting one.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

	/**
	 * Set by open; show and the delete test read it.
	 */
	JSONObject author;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	TopicList open(int topics) throws Exception {
		// Registering logs the author in, so the topics created next are theirs. Their titles run
		// 1 to n in creation order.
		author = TopicFixtures.register("作者");
		for (int i = 1; i <= topics; i++) {
			TopicFixtures.topic("说说" + i, 30);
		}
		return show();
	}

	/** The author's topic list, opened anew, with its first page shown. */
	TopicList show() throws Exception {
		// The anchor extra is the author's JSON, including the mobile added by register.
		TopicList list = Robolectric.buildActivity(TopicList.class, new Intent(RuntimeEnvironment.getApplication(),
				TopicList.class).putExtra("anchor", author.toString())).setup().get();
		// Waits for the first page to arrive.
		until(() -> list.adapter.getCount() > 0);
		return list;
	}

	/** The pull view's "load more" row at the end of the list. */
	static boolean moreShown(ListView view) {
		ListAdapter adapter = view.getAdapter();
		// The adapter's last position is the footer row. Its first child is visible only while
		// more pages can be loaded.
		return ((android.view.ViewGroup) adapter.getView(adapter.getCount() - 1, null, view)).getChildAt(0)
				.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theTopicsComeTwentyAPageAndATapOpensTheTopicScreen() throws Exception {
		TopicList list = open(25);
		// 25 topics give a first page of 20, newest first, so 说说25 leads.
		assertEquals(20, list.adapter.getCount());
		assertEquals("说说25", list.topics.getJSONObject(0).getString("title"));
		assertTrue(moreShown(list.listView));
		list.onLoadMore();
		// The second page adds the remaining 5, making 25, and the footer goes.
		until(() -> list.adapter.getCount() == 25);
		assertFalse(moreShown(list.listView));

		// Position 3 is 说说22 (25, 24, 23, 22). The intent carries 20 topics starting there,
		// covering positions 3 to 22, with the tapped one at position 0.
		list.onItemClick(list.listView, null, 3, 3);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Topic.class.getName(), intent.getComponent().getClassName());
		JSONArray topics = new JSONArray(intent.getStringExtra("topics"));
		assertEquals(20, topics.length());
		assertEquals("说说22", topics.getJSONObject(0).getString("title"));
		assertEquals(0, intent.getIntExtra("position", -1));
	}

	@Test
	public void onASecondVisitLoadingMoreShowsEveryTopicOnce() throws Exception {
		// The first visit loads all three pages: 20, 40, then 45.
		TopicList first = open(45);
		first.onLoadMore();
		until(() -> first.adapter.getCount() == 40);
		first.onLoadMore();
		until(() -> first.adapter.getCount() == 45);
		first.finish();

		TopicList list = show();
		// Settling before each load keeps a load-more from overlapping a pending request.
		settle();
		list.onLoadMore();
		until(() -> list.adapter.getCount() >= 40);
		settle();
		list.onLoadMore();
		// Waits for the footer rather than a count, so a repeated page would show up as a total
		// above 45.
		until(() -> !moreShown(list.listView));
		settle();
		assertEquals(45, list.adapter.getCount());
		for (int i = 0; i < 45; i++) {
			// Strictly descending: index 0 is 说说45 and index 44 is 说说1.
			assertEquals("说说" + (45 - i), list.topics.getJSONObject(i).getString("title"));
		}
	}

	@Test
	public void theOwnerDeletesATopicAfterConfirming() throws Exception {
		TopicList list = open(2);
		// Long-clicking as the owner opens the delete confirmation.
		list.onItemLongClick(list.listView, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.remove_topic_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> list.adapter.getCount() == 1);
		assertEquals(list.getString(R.string.topic_remove_success), toast());
		assertEquals("说说1", list.topics.getJSONObject(0).getString("title"));
		// The server's total_topics for the author drops from 2 to 1.
		assertEquals(1, data(cb -> ApiClient.getInstance().getUser(author.getString("id"), cb)).getInt("total_topics"));
	}

	@Test
	public void anotherUserReportsATopicWithAReason() throws Exception {
		TopicList list = open(1);
		// Registering the second user logs them in, so the long click comes from a non-owner.
		TopicFixtures.register("听众");
		list.onItemLongClick(list.listView, null, 0, 0);
		// The first menu item opens the reasons dialog, which idle(0) lets show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(0);
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.dialog_report_title), shadowOf(reasons).getTitle().toString());
		// Picks the second reason, then waits for the report-done toast.
		shadowOf(reasons).clickOnItem(1);
		until(() -> toast().equals(list.getString(R.string.do_report_done)));
	}
}
