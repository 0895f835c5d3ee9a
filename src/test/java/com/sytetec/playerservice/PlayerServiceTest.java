/*
 * Runs PlayerService under Robolectric with ShadowMediaPlayer and checks the effects of
 * PlayerManager's commands. The tests cover the receiver events sent for each entry, errors, pause
 * and resume, stop, volume, seek, the notification's play button and phone calls. Each command is
 * sent as a started-service intent. deliver() hands that intent to onStartCommand, joins the
 * service's worker threads and idles the main looper, so a test must call deliver() after every
 * command before it asserts anything. Playback time moves only while idle() advances the looper
 * clock, which is what produces progress and completion events. Every MediaPlayer that is created
 * is captured, and player() returns the newest one.
 */
package com.sytetec.playerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.playerservice.receiver.PlayerserviceReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerServiceTest {

	/**
	 * Media keys resolve against this base both in the shadow's media table and in entry URLs, so
	 * the two always match.
	 */
	static final String HOST = "http://img.radio.example/";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Receiver callbacks recorded as "kind title" strings, with position/duration added for
	 * progress events.
	 */
	List<String> events = new ArrayList<String>();
	/**
	 * Every MediaPlayer the service creates, in creation order; one entry per player instance.
	 */
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	PlayerService service;

	@Before
	public void setUp() {
		// The listener is registered before the service starts, so no player creation is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		service = Robolectric.setupService(PlayerService.class);
		// a fresh process's default: the room's music turns the bar off in the one PlayerManager
		PlayerManager.get().setEnableNotificationBar(true);
		PlayerManager.get().registerReceiver(app, new PlayerserviceReceiver() {
			public void onPlay(Context c, JSONObject o) { events.add("play " + o.optString("title")); }
			public void onPause(Context c, JSONObject o) { events.add("pause " + o.optString("title")); }
			public void onStop(Context c, JSONObject o) { events.add("stop " + o.optString("title")); }
			public void onBuffer(Context c, JSONObject o) { events.add("buffer " + o.optString("title")); }
			public void onComplete(Context c, JSONObject o) { events.add("complete " + o.optString("title")); }
			public void onProgress(Context c, JSONObject o, int position, int duration) {
				events.add("progress " + o.optString("title") + " " + position + "/" + duration);
			}
		});
	}

	static void media(String key, int duration) {
		// The second MediaInfo argument is the preparation delay; with 0, prepare finishes without
		// any looper idling, and the duration is in ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + key), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	static PlayList list(String... keys) {
		PlayList list = new PlayList();
		for (String key : keys) {
			PlayEntry entry = new PlayEntry();
			entry.setId(key);
			entry.setUrl(HOST + key);
			entry.setInfo(new HashMap<String, String>());
			// Each entry's id and title are its key, and the title is what the recorded events
			// print.
			entry.getInfo().put("title", key);
			list.addPlayEntity(entry);
		}
		return list;
	}

	/** Hands the intent PlayerManager sent to the service, then waits for the command's thread. */
	void deliver() throws InterruptedException {
		// Hands over the intent PlayerManager most recently started for the service, using start
		// id 1 each time.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joins every live thread whose class is nested in PlayerService, so the command's
			// background work is done before the looper runs.
			if (t.getClass().getName().startsWith(PlayerService.class.getName() + "$")) t.join();
		}
		idle(0);
	}

	static void idle(int ms) {
		// Advances the main looper clock by ms and runs everything due in that time; 0 runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	MediaPlayer player() {
		// Tests that resume playback also check players.size(), to show that no second player was
		// made.
		return players.get(players.size() - 1);
	}

	/** Plays one long entry with a cover, which the notification shows. */
	void playA() throws InterruptedException {
		media("a", 600000);
		PlayList list = list("a");
		// The cover URL is stored in the entry's info under "cover".
		list.getCurrentPlayEntity().getInfo().put("cover", HOST + "cover.png");
		PlayerManager.get().play(app, list);
		deliver();
		// Clears the events from starting playback, so each test sees only what its own commands
		// produce.
		events.clear();
	}

	@Test
	public void playsTheListEntryByEntryWithProgressInMs() throws Exception {
		media("a", 1000);
		media("b", 1000);
		PlayerManager.get().play(app, list("a", "b"));
		deliver();
		// 2500 ms covers both 1000 ms entries: each reports progress at 0 and 500 before its stop,
		// and complete follows only the last one.
		idle(2500);
		assertEquals(Arrays.asList("buffer a", "play a", "progress a 0/1000", "progress a 500/1000", "stop a",
				"buffer b", "play b", "progress b 0/1000", "progress b 500/1000", "stop b", "complete b"), events);
	}

	@Test
	public void anErrorMovesToTheNextEntryAndTheLastOneReportsIt() throws Exception {
		media("a", 1000);
		media("b", 1000);
		for (String key : new String[] { "a", "b" }) {
			// On a device, release() inside onError drops the completion listener; ShadowMediaPlayer
			// would still call it, so it is dropped here first.
			ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(HOST + key)).scheduleEventAtOffset(200, (mp, shadow) -> {
				mp.setOnCompletionListener(null);
				shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			});
		}
		PlayerManager.get().play(app, list("a", "b"));
		deliver();
		// Both errors fall within 1000 ms; after the last entry's error, no new buffer follows.
		idle(1000);
		assertEquals(Arrays.asList("buffer a", "play a", "progress a 0/1000", "stop a", "buffer b", "play b",
				"progress b 0/1000", "stop b"), events);
		// The error is checked on the most recent broadcast only.
		Intent error = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(PlayerService.ACTION_ERROR, error.getAction());
		// Once the last entry has failed, the engine has dropped its play list.
		assertNull(service.mPlayerEngine.getPlayList());
	}

	@Test
	public void pauseThenPlayResumesWhereItStopped() throws Exception {
		playA();
		// 3000 ms of playback is the position the pause must hold.
		idle(3000);
		events.clear();
		PlayerManager.get().pause(app);
		deliver();
		assertFalse(player().isPlaying());
		// Idling while paused must not move the position.
		idle(3000);
		PlayerManager.get().play(app, list("a"));
		deliver();
		assertTrue(player().isPlaying());
		assertEquals(1, players.size());
		// Resuming reuses the one player from playA and continues at 3000 ms of 600000.
		assertEquals(3000, player().getCurrentPosition());
		assertEquals(Arrays.asList("pause a", "play a", "progress a 3000/600000"), events);
	}

	@Test
	public void stopReleasesThePlayerAndTheNotification() throws Exception {
		playA();
		// Playback posted the notification under notifyId.
		assertNotNull(shadowOf(service.mNotificationManager).getNotification(service.notifyId));
		PlayerManager.get().stop(app);
		deliver();
		assertEquals(Arrays.asList("stop a"), events);
		// Stopping cancels that notification and ends playback.
		assertNull(shadowOf(service.mNotificationManager).getNotification(service.notifyId));
		assertFalse(service.mPlayerEngine.isPlay());
	}

	@Test
	public void playAndPauseOnlyUpdateTheNotificationWithoutOpeningTheApp() throws Exception {
		playA();
		PlayerManager.get().pause(app);
		deliver();
		assertNotNull(shadowOf(service.mNotificationManager).getNotification(service.notifyId));
		// Pausing keeps the notification posted and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void volumeMapsZeroToHundredOntoTheFullRangeAndWaitsForPlayback() throws Exception {
		playA();
		PlayerManager.get().setVolume(app, 50);
		deliver();
		// On the 0–100 scale, 50 becomes MediaPlayer volume 0.5.
		assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0);
		PlayerManager.get().pause(app);
		deliver();
		PlayerManager.get().setVolume(app, 100);
		deliver();
		// A volume set while paused is not applied yet, so the player keeps 0.5.
		assertEquals(0.5f, shadowOf(player()).getRightVolume(), 0);
		PlayerManager.get().play(app, list("a"));
		deliver();
		// Resuming playback applies the pending 100 as 1.0.
		assertEquals(1f, shadowOf(player()).getRightVolume(), 0);
	}

	@Test
	public void seekTakesSecondsAndReportsMs() throws Exception {
		playA();
		// The value is in seconds: 90 becomes 90000 ms, and after 500 ms of idling the progress
		// event reads 90500/600000, preceded by new buffer and play events.
		PlayerManager.get().updateProgress(app, 90);
		deliver();
		idle(500);
		assertEquals(Arrays.asList("buffer a", "play a", "progress a 90500/600000"), events);
	}

	@Test
	public void notificationButtonPausesAndResumes() throws Exception {
		playA();
		assertEquals(R.drawable.player_notification_btn_pause, playButton());
		// The broadcast carries the play button's id under the button-id extra, and each send
		// toggles playback.
		Intent click = new Intent(PlayerService.NOTIFICATION_ACTION_BUTTON).putExtra(PlayerService.INTENT_BUTTONID_TAG,
				PlayerService.BUTTON_PALY_ID);
		app.sendBroadcast(click);
		// Broadcasts are delivered on the main looper, so it is idled before the check.
		idle(0);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.player_notification_btn_play, playButton());
		app.sendBroadcast(click);
		idle(0);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.player_notification_btn_pause, playButton());
	}

	int playButton() {
		// Applies the posted notification's RemoteViews into a throwaway FrameLayout, checks the
		// title shows entry a, and returns the resource id the play button's drawable was made
		// from.
		Notification n = shadowOf(service.mNotificationManager).getNotification(service.notifyId);
		FrameLayout root = new FrameLayout(app);
		root.addView(n.contentView.apply(app, root));
		assertEquals("a", ((TextView) root.findViewById(R.id.tv_notification_song_title)).getText().toString());
		return shadowOf(((ImageView) root.findViewById(R.id.btn_notification_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPhoneCallPausesUntilItEnds() throws Exception {
		playA();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The call-state change reaches the service through the looper; ringing must pause and
		// idle must resume.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		assertFalse(player().isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertTrue(player().isPlaying());
	}

	@Test
	public void mainActivityMenuItemStartsPlayback() throws Exception {
		String url = "http://music.example/compound_voice_1411727430_1184406.mp3";
		// Registers media info for this URL so the shadow can prepare the menu item's track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Selecting the item sends the play command, which deliver() then hands to the service.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		deliver();
		assertTrue(player().isPlaying());
		// The engine's current entry is the URL registered above.
		assertEquals(url, service.mPlayerEngine.getPlayList().getCurrentPlayEntity().getUrl());
	}
}
