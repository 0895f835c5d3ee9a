/*
 * Each test pairs the app, logged in through RoomFixtures, with a Peer on its own socket, either
 * as a listener of the app's room or as the broadcaster of a room the app enters. Peer requests
 * and the pushes it waits for are picked out by numeric type, and the checks rest on the bodies
 * and data they carry. PlayerService gets no intents by itself here: serve takes each
 * started-service intent from the shadow application and hands it to onStartCommand, then joins
 * the service's worker threads. setUp tells ShadowMediaPlayer about both song URLs so the player
 * can prepare them.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.RoomMusicManager;
import com.sytetec.music.ui.RoomFixtures.Peer;
import com.sytetec.music.ui.room.RoomMusicFragment;
import com.sytetec.playerservice.PlayList;
import com.sytetec.playerservice.PlayerService;
import com.sytetec.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A room's shared playlist against the stand-in server: the broadcaster builds it from Xiami
 * searches and saves it; play and pause reach every listener, whose player follows through the
 * player service, a late one from where the room is.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMusicTest {

	/**
	 * Kept in a field so tearDown can reset its socket even when a test fails midway.
	 */
	Peer peer;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		RoomFixtures.reset();
		for (int i = 1; i <= 2; i++) {
			// 20000 ms matches the duration "20" that song gives each entry, and 0 is the
			// preparation delay; url(1) and url(2) are the only sources the tests play.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(i)), new ShadowMediaPlayer.MediaInfo(20000, 0));
		}
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			// The peer's socket is reset before RoomFixtures.reset drops the app's own socket and
			// singletons.
			peer.client.reset();
		}
		RoomFixtures.reset();
	}

	static String url(int song) {
		return "http://img.radio.example/song/" + song + ".mp3";
	}

	/** A catalogue song as the editor sends a new one (the stand-in's songs last 20 s). */
	static JSONObject song(int xiamiId, String name, String artist) throws Exception {
		return new JSONObject().put("name", name).put("xiami_id", String.valueOf(xiamiId)).put("artist", artist)
				.put("cover", "").put("duration", "20");
	}

	static JSONObject in(String roomId) throws Exception {
		return new JSONObject().put("room_id", roomId);
	}

	static List<String> names(JSONArray songs) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < songs.length(); i++) {
			// optJSONObject and optString give an empty name for a missing field instead of
			// throwing.
			out.add(songs.optJSONObject(i).optString("name"));
		}
		return out;
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built through the adapter, so the text is read without the list being
			// laid out.
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_musiclist_name)).getText().toString());
		}
		return out;
	}

	/** Searches Xiami from the song search screen and picks one of the results. */
	static void pick(String keyword, int index) throws Exception {
		MusicSearch search = Robolectric.buildActivity(MusicSearch.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.ed_input);
		input.setText(keyword);
		search.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
		// Waits for at least index + 1 results before clicking the one at index.
		until(() -> search.results.size() > index);
		search.onItemClick(search.listView, null, index, index);
	}

	/** Runs the main looper until done. */
	static void step(BooleanSupplier done) throws Exception {
		// Checks done before each round, fails after 20 s, and otherwise idles the main looper and
		// sleeps 5 ms so background threads can post their work.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Hands the player service the intents the app sends it, up to one with this action. */
	static Intent serve(PlayerService service, String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (true) {
			step(() -> shadowOf(app).peekNextStartedService() != null);
			Intent intent = shadowOf(app).getNextStartedService();
			// Started intents for any other service are taken and dropped.
			if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
				// Joins every thread whose class is nested in PlayerService, so the work this
				// intent started ends before the next check.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getClass().getName().startsWith(PlayerService.class.getName() + "$")) {
						t.join();
					}
				}
				// Intents with other actions are still served, so the service's state keeps pace;
				// the loop returns only on the wanted action.
				if (intent.getAction().equals(action)) {
					return intent;
				}
			}
		}
	}

	/** Whether the player service has told the app it plays. */
	static boolean playing() {
		// The broadcast list is not cleared within a test, so once an ACTION_PLAY broadcast has
		// been sent this stays true.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (PlayerService.ACTION_PLAY.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	static String played(Intent intent) {
		// The URL of the first entry of the PlayList the intent carries, compared with url(n).
		return ((PlayList) intent.getSerializableExtra("playlist")).getPlayEntity(0).getUrl();
	}

	@Test
	public void theBroadcasterAddsSearchedSongsReordersRemovesAndSavesTheOrder() throws Exception {
		// The listener registers first, so the VIP registered next is the user the app is logged
		// in as.
		peer = new Peer(TopicFixtures.register("听众"));
		RoomFixtures.vip("主播");
		String room = RoomFixtures.room("晚风电台").getString("id");
		RoomFixtures.enter(room);
		peer.request(1001, in(room));

		RoomMusicListEdit edit = Robolectric.buildActivity(RoomMusicListEdit.class).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.lv_room_musiclist);
		pick("陈远", 0);
		pick("陈远", 1);
		pick("林小北", 0);
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("山谷回声", "旧城故事", "海边的晚风"), rows(list));
		// Worked order: picks give 山谷回声, 旧城故事, 海边的晚风; drop(2, 0) moves the third row to the top,
		// giving 海边的晚风, 山谷回声, 旧城故事; onRemove(2) with the positive button then removes 旧城故事.
		edit.drop(2, 0);
		edit.onRemove(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the removal the positive button confirmed before the list is saved.
		TopicFixtures.idle(0);
		edit.findViewById(R.id.btn_right).performClick();
		until(edit::isFinishing);
		PlayList saved = RoomManager.getInstance().getRoom().getPlayList();
		assertEquals(2, saved.size());
		assertEquals("海边的晚风", saved.getPlayEntity(0).getInfo().get("title"));
		assertEquals("3", saved.getPlayEntity(1).getId());
		// The save reaches the peer as a push of type 2022 naming the room, and request 1017
		// returns the songs in the saved order.
		assertEquals(room, peer.push(2022).getString("room_id"));
		JSONArray heard = peer.request(1017, in(room)).getJSONArray("data");
		assertEquals(List.of("海边的晚风", "山谷回声"), names(heard));

		// a second edit moves the songs already saved: they are kept by id, in the new order
		RoomMusicListEdit again = Robolectric.buildActivity(RoomMusicListEdit.class).setup().get();
		// drop(1, 0) swaps the two saved songs, giving 山谷回声, 海边的晚风.
		again.drop(1, 0);
		again.findViewById(R.id.btn_right).performClick();
		until(again::isFinishing);
		JSONArray reordered = peer.request(1017, in(room)).getJSONArray("data");
		assertEquals(List.of("山谷回声", "海边的晚风"), names(reordered));
		// heard's entry 1 was 山谷回声; the same id now at entry 0 shows the entry was moved, not
		// added again.
		assertEquals(heard.getJSONObject(1).getInt("id"), reordered.getJSONObject(0).getInt("id"));
	}

	@Test
	public void playPauseAndAPickedSongReachTheListenersWithTheElapsedTime() throws Exception {
		peer = new Peer(TopicFixtures.register("听众"));
		RoomFixtures.vip("主播");
		String room = RoomFixtures.room("晚风电台").getString("id");
		RoomFixtures.enter(room);
		peer.request(1001, in(room));
		// Songs are added through RoomManager instead of the editor, and the wait ensures the
		// room's playlist holds both before the tab is built.
		RoomManager.getInstance().addSongs(new JSONArray().put(song(1, "海边的晚风", "林小北")).put(song(2, "夏日序曲", "林小北")), null);
		until(() -> RoomManager.getInstance().getRoom().getPlayList().size() == 2);
		PlayerService service = Robolectric.setupService(PlayerService.class);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RoomMusicFragment tab = new RoomMusicFragment();
		// A plain FragmentActivity hosts the tab; executePendingTransactions makes getView
		// non-null at once.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View view = tab.getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.layout_music_enough).getVisibility());
		assertEquals("海边的晚风 - 林小北", ((TextView) view.findViewById(R.id.tv_playing_text)).getText().toString());

		view.findViewById(R.id.layout_music_control).performClick();
		// The first click plays: the push carries operation 0 and the id of playlist entry 0, and
		// the service is handed url(1).
		JSONObject play = peer.push(2023);
		assertEquals(0, play.getInt("operation"));
		assertEquals(RoomManager.getInstance().getRoom().getPlayList().getPlayEntity(0).getInfo().get("id"),
				play.getString("current"));
		assertEquals(url(1), played(serve(service, PlayerService.ACTION_PLAY)));
		step(RoomMusicTest::playing);
		shadowOf(Looper.getMainLooper()).idle();
		// the seek the app asks for as it starts to play (the time its lookup took), done at once as by Android
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
			serve(service, PlayerService.ACTION_UPDATE_PROGRESS);
		}
		// Runs TopicFixtures.idle(6000) while playing; the pause below must then carry an
		// elapsed_time of at least 5.
		TopicFixtures.idle(6000);
		// isShuffle is true while the room plays and is awaited to turn false once the pause is
		// served.
		assertTrue(RoomManager.getInstance().getRoom().isShuffle());

		view.findViewById(R.id.layout_music_control).performClick();
		JSONObject pause = peer.push(2023);
		assertEquals(1, pause.getInt("operation"));
		assertTrue(pause.toString(), pause.getDouble("elapsed_time") >= 5);
		serve(service, PlayerService.ACTION_PAUSE);
		until(() -> !RoomManager.getInstance().getRoom().isShuffle());
		// the broadcaster may pick again once the pause is answered
		Field control = RoomMusicManager.class.getDeclaredField("canControl");
		control.setAccessible(true);
		until(() -> {
			try {
				return control.getBoolean(RoomMusicManager.getInstance());
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});

		// a song picked from the room's list plays for everyone from its start
		RoomMusicList songs = Robolectric.buildActivity(RoomMusicList.class).setup().get();
		ListView list = (ListView) songs.findViewById(R.id.listview);
		// List position 2 picks playlist entry 1, as the push's current id shows.
		list.performItemClick(null, 2, 2);
		JSONObject picked = peer.push(2023);
		assertEquals(RoomManager.getInstance().getRoom().getPlayList().getPlayEntity(1).getInfo().get("id"),
				picked.getString("current"));
		// A song picked from the list starts at elapsed_time 0, allowing no difference at all.
		assertEquals(0, picked.getDouble("elapsed_time"), 0);
		assertEquals(url(2), played(serve(service, PlayerService.ACTION_PLAY)));
		assertTrue(songs.isFinishing());
	}

	@Test
	public void aLateListenerStartsWhereTheRoomIsAndFollowsTheBroadcaster() throws Exception {
		// The peer uses the host's own account, so here the peer broadcasts and the listener
		// registered next is the app's user.
		JSONObject host = RoomFixtures.vip("主播");
		String room = RoomFixtures.room("晚风电台").getString("id");
		peer = new Peer(host);
		peer.request(1001, in(room));
		JSONArray songs = peer.request(1018, in(room).put("songs", new JSONArray().put(song(1, "海边的晚风", "林小北"))
				.put(song(2, "夏日序曲", "林小北")))).getJSONArray("data");
		TopicFixtures.register("听众");
		PlayerService service = Robolectric.setupService(PlayerService.class);

		// 25 s into a list of 20-second songs: 5 s into the second one, and on by the time it takes
		long sent = System.currentTimeMillis();
		peer.request(1031, in(room).put("operation", 0).put("current", songs.getJSONObject(0).getString("id"))
				.put("elapsed_time", 25.0));
		RoomFixtures.enter(room);
		assertEquals(url(2), played(serve(service, PlayerService.ACTION_PLAY)));
		Intent seek = serve(service, PlayerService.ACTION_UPDATE_PROGRESS);
		int from = Integer.parseInt(seek.getStringExtra("position"));
		// Worked bound: elapsed_time 25 over 20-second songs gives url(2) at 5 s; if 1200 ms have
		// passed since sent, (1200 + 999) / 1000 = 2, so from must lie in 5 to 7.
		assertTrue("from " + from, from >= 5 && from <= 5 + (System.currentTimeMillis() - sent + 999) / 1000);

		// Operation 1 must reach the service as ACTION_PAUSE; operation 0 on entry 0 at 0.0 must
		// then play url(1).
		peer.request(1031, in(room).put("operation", 1).put("current", songs.getJSONObject(1).getString("id"))
				.put("elapsed_time", 7.0));
		serve(service, PlayerService.ACTION_PAUSE);
		peer.request(1031, in(room).put("operation", 0).put("current", songs.getJSONObject(0).getString("id"))
				.put("elapsed_time", 0.0));
		assertEquals(url(1), played(serve(service, PlayerService.ACTION_PLAY)));
	}
}
