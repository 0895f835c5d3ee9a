package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.call;
import static com.sytetec.music.ui.TopicFixtures.idle;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.UploadManager2;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.stub.server.StubServer;
import com.sytetec.yyssdk.YysInfo;
import com.sytetec.yyssdk.YysSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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
 * Topic drafts: a finished recording becomes one, listed on the local record screen, deleted, or
 * published (the sound and the cover uploaded to the Qiniu stand-in, then topic/create2/), with
 * failures that leave the draft to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

	JSONObject user;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	@After
	public void reset() throws Exception {
		// Home's requests are answered within the test: a late answer would open its ad dialog in the next test's set-up
		TopicFixtures.settle();
		Singletons.reset();
		// the upload queue outlives a test as it outlives a screen; each test's user has new draft ids
		Field queue = UploadManager2.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	static File file(String name, int size) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/**
	 * A logged-in user finishes a recording: the record screen hands it to Home, which saves it as a
	 * draft and opens the local record screen.
	 */
	LocalRecord open(String title) throws Exception {
		user = TopicFixtures.register("主播");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		YysSDK.get().getYysListener().onYysFinish(new YysInfo(file("voice.mp3", 100000).getPath(),
				file("cover.jpg", 2000).getPath(), title, 42));
		Intent next;
		do {
			next = shadowOf(home).getNextStartedActivity();
		} while (!LocalRecord.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(1, InstantDatabase.getInstance().getTopicDrafts().size());
		LocalRecord screen = Robolectric.buildActivity(LocalRecord.class, next).setup().get();
		idle(0);
		return screen;
	}

	static Button publish(LocalRecord screen) {
		return (Button) screen.listView.getChildAt(0).findViewById(R.id.btn_opt);
	}

	JSONArray topics() throws Exception {
		return (JSONArray) call(cb -> ApiClient.getInstance().getUserTopics(user.getString("id"), 1, 20, cb));
	}

	@Test
	public void aDraftIsPublishedAfterAFailedTryAndLeavesTheList() throws Exception {
		LocalRecord screen = open("雨天");
		assertEquals(View.VISIBLE, screen.listView.getVisibility());
		Button publish = publish(screen);
		assertEquals(screen.getString(R.string.btn_publish), publish.getText().toString());

		// logged out, the upload token is refused: the draft stays, ready to publish again
		UserManager.getInstance().setUser(null);
		publish.performClick();
		assertEquals(screen.getString(R.string.btn_pause), publish.getText().toString());
		until(() -> publish.getText().toString().equals(screen.getString(R.string.btn_publish)));
		assertEquals(1, InstantDatabase.getInstance().getTopicDrafts().size());

		TopicFixtures.login(user);
		publish.performClick();
		until(() -> screen.drafts.isEmpty());
		assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
		assertEquals(0, InstantDatabase.getInstance().getTopicDrafts().size());
		JSONObject topic = topics().getJSONObject(0);
		assertEquals("雨天", topic.getString("title"));
		assertEquals(42, topic.getInt("duration"));
		assertTrue(topic.getString("sound_url").startsWith("http://img.radio.example/"));
		assertTrue(topic.getString("cover").startsWith("http://img.radio.example/"));
	}

	@Test
	public void aProhibitedTitleIsRefusedAndTheDraftKept() throws Exception {
		LocalRecord screen = open("赌博");
		Button publish = publish(screen);
		publish.performClick();
		until(() -> toast().equals(screen.getString(R.string.prohibit_word)));
		idle(0);
		assertEquals(screen.getString(R.string.btn_publish), publish.getText().toString());
		assertEquals(1, screen.drafts.size());
		assertEquals(0, topics().length());
	}

	@Test
	public void aDraftIsDeletedAfterConfirming() throws Exception {
		LocalRecord screen = open("雨天");
		screen.onItemLongClick(screen.listView, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(0, screen.drafts.size());
		assertEquals(0, InstantDatabase.getInstance().getTopicDrafts().size());
		assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.sytetec.music.action.changetopicdraftcount".equals(i.getAction())));
	}
}
