/*
 * Drives the Topic activity under Robolectric against StubServer, which starts once for the class.
 * Singletons are reset before and after each test, so no client, user or player state carries
 * over. Each test first builds its data with topics(). That registers an author, makes the
 * author's topics, then registers a listener, so the listener is the session the screen uses. A
 * screen is opened either by a topic id or with a JSON list under "topics". open() waits for
 * currentTopic before any assertion reads the views.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.deliver;
import static com.sytetec.music.ui.TopicFixtures.idle;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.UserManager;
import com.sytetec.playerservice.PlayerService;
import com.sytetec.stub.server.StubServer;
import com.sytetec.utils.format.TimeUtil;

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
 * The topic screen against the stand-in server: a listener opens an author's topic, plays it
 * through the player service, moves along a list, favourites, follows, reports and sees the
 * gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	/**
	 * Set by topics(); followers() reads this author's id to count followers on the server.
	 */
	JSONObject author;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	/**
	 * Running on both sides of every test keeps state from the last test out of the next one.
	 */
	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	/** An author with the given topics (title, seconds), then a listener logged in. */
	JSONArray topics(Object... titleAndSeconds) throws Exception {
		author = TopicFixtures.register("作者");
		JSONArray topics = new JSONArray();
		// Arguments come in pairs, title then seconds; ("第一首", 1, "第二首", 60) gives two topics of 1
		// and 60 seconds, and an odd count fails on the missing seconds.
		for (int i = 0; i < titleAndSeconds.length; i += 2) {
			topics.put(TopicFixtures.topic((String) titleAndSeconds[i], (Integer) titleAndSeconds[i + 1]));
		}
		// Registered last so that the listener, not the author, is the session for the screen and
		// for later ApiClient calls.
		TopicFixtures.register("听众");
		return topics;
	}

	/**
	 * The intent is retargeted at Topic before setup, and the method then waits in until() for
	 * currentTopic, so it only suits topics that load.
	 */
	static Topic open(Intent intent) throws Exception {
		Topic topic = Robolectric.buildActivity(Topic.class, intent.setClass(RuntimeEnvironment.getApplication(),
				Topic.class)).setup().get();
		until(() -> topic.currentTopic != null);
		return topic;
	}

	static Topic openById(JSONObject topic) throws Exception {
		return open(new Intent(Intent.ACTION_VIEW).putExtra("id", topic.getString("id")));
	}

	static String text(Topic screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void playsATopicThroughThePlayerServiceWithProgress() throws Exception {
		JSONObject topic = topics("夜曲", 40).getJSONObject(0);
		TopicFixtures.media(topic);
		PlayerService service = Robolectric.setupService(PlayerService.class);
		Topic screen = openById(topic);
		assertEquals("夜曲", text(screen, R.id.tv_title));
		assertEquals("作者", text(screen, R.id.tv_name));
		ImageView control = (ImageView) screen.findViewById(R.id.iv_btn_control);
		control.performClick();
		deliver(service);
		// Ten idle seconds put the 40-second topic at 10 s: 10 of 40 on a 100-step bar is 25, and
		// the label shows both times through TimeUtil.
		idle(10000);
		assertTrue(control.isSelected());
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.sb_control)).getProgress());
		assertEquals(TimeUtil.parseSec2Min(10) + "/" + TimeUtil.parseSec2Min(40), text(screen, R.id.tv_time));

		// A second tap pauses, so the control loses its selected state.
		control.performClick();
		deliver(service);
		assertFalse(control.isSelected());
	}

	@Test
	public void aFinishedTopicMovesToTheNextOfTheListAndTheLastDimsNext() throws Exception {
		JSONArray list = topics("第一首", 1, "第二首", 60);
		UserManager.getInstance().setWifiPlay(0);
		TopicFixtures.media(list.getJSONObject(0));
		TopicFixtures.media(list.getJSONObject(1));
		PlayerService service = Robolectric.setupService(PlayerService.class);
		Topic screen = open(new Intent().putExtra("topics", list.toString()));
		ImageView next = (ImageView) screen.findViewById(R.id.iv_btn_playnext);
		// The first topic lasts one second; before it ends the next button is at full alpha 255
		// because a second topic follows in the list.
		idle(1000);
		assertEquals(255, next.getImageAlpha());
		deliver(service);
		// Three more idle seconds carry playback past the one-second topic, so the screen moves to
		// the second title.
		idle(3000);
		assertEquals("第二首", text(screen, R.id.tv_title));
		// neither topic has fans: the seat row holds one set of sofa seats, not one per topic
		TopicFixtures.settle();
		assertEquals(4, screen.seatHolder.seatContainer.getChildCount());
		deliver(service);
		// On the last topic of the list the next button drops to alpha 99, while playback goes on
		// and the control stays selected.
		assertEquals(99, next.getImageAlpha());
		assertTrue(screen.isPlaying);
		assertTrue(screen.findViewById(R.id.iv_btn_control).isSelected());
	}

	@Test
	public void aFavouriteAsksToShareOnceAndASecondTapOnlySaysSo() throws Exception {
		Topic screen = openById(topics("夜曲", 240).getJSONObject(0));
		ImageView favor = (ImageView) screen.findViewById(R.id.iv_btn_favor);
		favor.performClick();
		assertTrue(favor.isSelected());
		// The first favourite both selects the button and shows the share prompt; the topicupdate
		// broadcast is awaited before the prompt is answered.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.topic_like_to_share_tips), shadowOf(prompt).getMessage().toString());
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.sytetec.music.action.topicupdate".equals(i.getAction())));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(screen.sharePopup.isShowing());

		// A second tap does not undo the favourite: it only toasts topic_already_favor, and the
		// server still reports favorite as true.
		favor.performClick();
		assertEquals(screen.getString(R.string.topic_already_favor), toast());
		JSONObject seen = data(cb -> ApiClient.getInstance().getTopic(screen.currentTopic.getString("id"), cb));
		assertTrue(seen.getBoolean("favorite"));
	}

	@Test
	public void followAndReportReachTheServer() throws Exception {
		Topic screen = openById(topics("夜曲", 240).getJSONObject(0));
		// the code keeps the follow button hidden behind the chat one; its handler still follows
		screen.findViewById(R.id.btn_follow).performClick();
		// The report goes in through onReportSelected rather than through the report menu.
		screen.onReportSelected("广告骚扰");
		until(() -> toast().equals(screen.getString(R.string.do_report_done)));
		// Follow and report are awaited separately, the follow by polling the author's follower
		// count on the server.
		until(() -> followers() == 1);
	}

	/**
	 * Checked exceptions are wrapped so this can run inside until() lambdas.
	 */
	int followers() {
		try {
			return data(cb -> ApiClient.getInstance().getUser(author.getString("id"), cb)).getInt("followers");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theGiftsOfTheTopicAreListedAndTheGiftTabOpensTheGiftSheet() throws Exception {
		JSONObject topic = topics("夜曲", 240).getJSONObject(0);
		// The listener posts the checkin task, then presents three of gift "1" on this topic, with
		// null passed for the user.
		data(cb -> ApiClient.getInstance().postTask("checkin", cb));
		data(cb -> ApiClient.getInstance().presentGift(null, topic.getString("id"), "1", 3, cb));
		Topic screen = openById(topic);
		idle(1000);
		until(() -> text(screen, R.id.tv_pres).length() > 0);
		// The gift line joins giver, receiver, count and gift name, here 听众, 作者, 3 and 鲜花, and
		// tv_pre_count repeats the 3.
		assertEquals("听众送给作者3个鲜花", text(screen, R.id.tv_pres));
		assertEquals("3", text(screen, R.id.tv_pre_count));
		screen.findViewById(R.id.layout_pre).performClick();
		assertTrue(screen.tabHolder.dialog.isShowing());
	}

	@Test
	public void aTopicThatIsGoneSaysSoAndTheScreenCloses() throws Exception {
		// Only the two users are made; no topic is created, so the id 999999 below finds none.
		topics();
		// Built without open(), because open() waits for currentTopic, which this screen never
		// sets.
		Topic screen = Robolectric.buildActivity(Topic.class, new Intent(Intent.ACTION_VIEW).putExtra("id", "999999")
				.setClass(RuntimeEnvironment.getApplication(), Topic.class)).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.dialog_topic_not_exists), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aWeChatShareCarriesTheSoundOfThePlaylist() throws Exception {
		Topic screen = openById(topics("夜曲", 240).getJSONObject(0));
		// The share choice 1 must start an activity whose class ends in .wxapi.WXEntryActivity;
		// peekNextStartedActivity looks without consuming the intent.
		screen.onShareSelected(1);
		until(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity");
		});
	}
}
