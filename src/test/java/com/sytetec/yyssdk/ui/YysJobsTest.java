/*
 * Runs the SDK's screens under Robolectric against StubServer, started before each test. startYys
 * has to open YYSSDKRecord, then each test builds one activity and checks the music JSON it
 * returns, the download, the recording mix, the published MP3 or the listener calls. The SdkState
 * rule first clears the SDK's singletons, and finished and cancelled keep what YysListener
 * reports. Network, encoding and recording run on real threads, so waitUntil and run interleave
 * main-looper idling with real sleeps.
 */
package com.sytetec.yyssdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sytetec.stub.server.StubServer;
import com.sytetec.yyssdk.SdkState;
import com.sytetec.yyssdk.YysInfo;
import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.DLEnv;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.listener.YysListener;
import com.sytetec.yyssdk.manager.MP3LameManager;
import com.sytetec.yyssdk.widget.SliderLayout.Slider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * The YysSDK jobs as the host starts them: pick music by tag, by search or from the local files,
 * download it, record over it, listen, publish the MP3, or cancel. The music routes are the
 * stand-in server's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YysJobsTest {
	@Rule
	public SdkState sdk = new SdkState();

	Application app;
	YysInfo finished;
	boolean cancelled;

	@Before
	public void startYys() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		YysSDK.get().init(app, "", "");
		YysSDK.get().setYysListener(new YysListener() {
			public void onYysError(String msg) {
			}

			public void onYysCancel() {
				cancelled = true;
			}

			public void onYysFinish(YysInfo info) {
				finished = info;
			}
		});
		YysSDK.get().startYys("");
		// startYys is expected to open the record screen first.
		assertEquals(YYSSDKRecord.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Up to 500 rounds of 20 ms main-looper idle plus a 20 ms real sleep, about 10 s, before
	 * failing. Idling comes first so that results posted back are delivered before each check.
	 */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void run(long ms) throws Exception {
		// the main looper's clock keeps up with the real one, as the player's polling needs
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	static <T extends View> T view(Activity a, String id) {
		// Ids are looked up by name through Res.getIdId rather than by compiled constants.
		return a.findViewById(Res.get().getIdId(id));
	}

	static JSONObject music(Activity a) throws Exception {
		// The picker has to finish with result code 100 and carry the song as a JSON string in its
		// music extra.
		assertEquals(100, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return new JSONObject(shadowOf(a).getResultIntent().getStringExtra("music"));
	}

	/** 44.1 kHz 16-bit stereo: a 441 Hz sine of the amplitude. */
	static byte[] pcm(double seconds, int amplitude) {
		// A frame is 4 bytes with the same sample in both channels, so one second is 176400 bytes.
		int frames = (int) (seconds * 44100);
		ByteBuffer b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			// At 44100 frames a second, 441 Hz is exactly 100 frames a cycle.
			short s = (short) (amplitude * Math.sin(2 * Math.PI * 441 * i / 44100));
			b.putShort(s).putShort(s);
		}
		return b.array();
	}

	@Test
	public void aSongIsPickedFromATagsList() throws Exception {
		final YYSSDKTag tag = Robolectric.buildActivity(YYSSDKTag.class).setup().get();
		// The tag list loads in the background, and four entries are expected.
		waitUntil(() -> tag.list_items.size() == 4);
		assertEquals("民谣", tag.list_items.get(1).getString("name"));
		shadowOf((ListView) view(tag, "song_lv_list")).performItemClick(1);
		Intent opened = shadowOf(tag).getNextStartedActivityForResult().intent;
		assertEquals("502", opened.getStringExtra("tagId"));

		final YYSSDKSongList songs = Robolectric.buildActivity(YYSSDKSongList.class, opened).setup().get();
		waitUntil(() -> songs.mData.size() == 2);
		// Only the position matters here, so the view arguments are null.
		songs.onItemClick(null, null, 1, 1);
		assertEquals("旧城故事", music(songs).getString("name"));

		// Hands the song list's result to the tag screen as its returned result, which the tag
		// screen should pass on as its own.
		shadowOf(tag).receiveResult(opened, 100, shadowOf(songs).getResultIntent());
		JSONObject picked = music(tag);
		assertEquals("陈远", picked.getString("artist_name"));
		assertTrue(picked.getString("url").endsWith("/song/4.mp3"));
	}

	@Test
	public void aSongIsPickedFromASearch() throws Exception {
		final YYSSDKSearch search = Robolectric.buildActivity(YYSSDKSearch.class).setup().get();
		((EditText) view(search, "search_input")).setText("林小北");
		waitUntil(() -> search.mData.size() == 2);
		search.onItemClick(null, null, 1, 1);
		JSONObject picked = music(search);
		assertEquals("夏日序曲", picked.getString("name"));
		assertTrue(picked.getString("url").endsWith("/song/2.mp3"));
	}

	@Test
	public void aSearchThatFindsNothingReplacesTheListAndEndsTheLoading() throws Exception {
		final YYSSDKSearch search = Robolectric.buildActivity(YYSSDKSearch.class).setup().get();
		EditText input = view(search, "search_input");
		input.setText("林小北");
		waitUntil(() -> search.mData.size() == 2);
		input.setText("zzzzzz");
		// No hits replaces the two songs with one row whose song_id is -1, and the loading view
		// must be hidden.
		waitUntil(() -> search.mData.size() == 1 && search.mData.get(0).getInt("song_id") == -1);
		assertEquals(View.GONE, search.view_loading.getVisibility());
	}

	/** MediaStore's audio table with one mp3 and one file of another kind. */
	public static class LocalSongs extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// MatrixCursor.addRow rejects rows of another length, so the screen's query has to ask
			// for exactly seven columns.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { "note.wav", "", "", 1000, 10, 2, "/sdcard/note.wav" });
			// Only this mp3 row should be listed, and its name is expected without the extension.
			c.addRow(new Object[] { "晚风.mp3", "专辑", "<unknown>", 20000, 320000, 1, "/sdcard/music/晚风.mp3" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aLocalMp3IsPicked() throws Exception {
		// Registered under the media authority, so the screen's MediaStore queries reach
		// LocalSongs.
		Robolectric.buildContentProvider(LocalSongs.class).create("media");
		YYSSDKTag tag = Robolectric.buildActivity(YYSSDKTag.class).setup().get();
		view(tag, "tag_title_self").performClick();
		// Lets work posted by the tab switch run before the local list is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) view(tag, "song_lv_self")).performItemClick(0);
		JSONObject picked = music(tag);
		assertEquals("晚风", picked.getString("name"));
		assertEquals("/sdcard/music/晚风.mp3", picked.getString("url"));
	}

	@Test
	public void theChosenSongIsDownloadedBeforeItIsUsed() throws Exception {
		final YYSSDKRecord record = Robolectric.buildActivity(YYSSDKRecord.class).setup().get();
		String url = "http://img.radio.example/song/1.mp3";
		// A remote url starts a download. The mask shows and musicUrl stays null until the file is
		// in place.
		record.onActivityResult(100, 100, new Intent().putExtra("music",
				new JSONObject().put("name", "海边的晚风").put("artist_name", "林小北").put("cover_s", "").put("url", url).toString()));
		assertEquals(View.VISIBLE, record.yyssdk_layout_mask.getVisibility());
		assertNull(record.musicUrl);
		waitUntil(() -> record.musicUrl != null);
		assertEquals(url, record.musicUrl);
		assertEquals(View.GONE, record.yyssdk_layout_mask.getVisibility());
		File temp = new File(Env.get().getTempFolder());
		// The file is kept in the temp folder under the decimal hashCode of the url. DLEnv has to
		// report it finished, and its size shows real content arrived.
		assertTrue(DLEnv.get().isFinish(temp, url.hashCode() + ""));
		assertTrue(new File(temp, url.hashCode() + "").length() > 100_000);
	}

	/**
	 * The microphone hears a constant 1000, in real time. (The stock shadow's minimum buffer for
	 * 44.1 kHz stereo is no whole number of frames, which AudioRecord refuses.)
	 */
	@Implements(AudioRecord.class)
	public static class Microphone {
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// 4096 bytes is a whole 1024 frames of 4 bytes.
			return 4096;
		}

		@Implementation
		protected int native_start(int syncEvent, int session) {
			return 0;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] buf, int off, int len, boolean blocking) throws InterruptedException {
			// Writes 1000 little-endian into each 16-bit sample, leaving an odd trailing byte
			// alone.
			for (int i = off; i + 1 < off + len; i += 2) {
				buf[i] = (byte) 1000;
				buf[i + 1] = (byte) (1000 >> 8);
			}
			// Takes as long as the audio would at 176400 bytes a second, so 4096 bytes sleep 23
			// ms.
			Thread.sleep(len * 1000L / 176400);
			return len;
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void theVoiceIsRecordedOverTheMusicWithTheChosenBalance() throws Exception {
		// the music: an mp3 of a 441 Hz tone, encoded by the SDK's own encoder
		File tone = new File(Env.get().getTempFolder(), "tone.pcm");
		// Six seconds of tone at amplitude 10000, encoded in the background. done hands the mp3
		// path back through the array.
		Files.write(tone.toPath(), pcm(6, 10000));
		final String[] mp3 = { null };
		MP3LameManager.get().setListener(new MP3LameManager.LameEncodeListener() {
			public void progress(int progress) {
			}

			public void done(String path) {
				mp3[0] = path;
			}

			public void error() {
			}
		});
		MP3LameManager.get().encode(tone.getPath(), 44100, 44100);
		waitUntil(() -> mp3[0] != null);

		ActivityController<YYSSDKRecord> screen = Robolectric.buildActivity(YYSSDKRecord.class).setup();
		final YYSSDKRecord record = screen.get();
		record.onActivityResult(100, 100, new Intent().putExtra("music",
				new JSONObject().put("name", "tone").put("artist_name", "").put("cover_s", "").put("url", mp3[0]).toString()));
		// A local file path needs no download, so musicUrl is set at once.
		assertEquals(mp3[0], record.musicUrl);

		// Records for 1.5 s, switches the slider to RIGHT, records 1.5 s more, then pauses with
		// the same button.
		record.ibtn_control.performClick();
		run(1500);
		record.onChange(Slider.RIGHT);
		run(1500);
		record.ibtn_control.performClick();
		assertEquals(YYSSDKRecord.STATE.PAUSE, record.mState);
		// The mix file is read only once the recorder reports prepared and the mask is hidden.
		waitUntil(() -> record.mRecordManager.isPrepared() && record.yyssdk_layout_mask.getVisibility() == View.GONE);
		assertTrue("seconds " + record.seconds, record.seconds >= 2);

		// with the microphone at full level the music is at 0.3, then the microphone is off and the music at 1.0
		ByteBuffer mix = ByteBuffer.wrap(Files.readAllBytes(new File(Env.get().getMixAudio()).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int frames = mix.capacity() / 4;
		assertTrue(frames > 44100 * 2);
		// left covers frames 11025 to 44100, the first second minus its first quarter. right
		// covers the last second minus its last quarter, so both stay clear of the switch and the
		// ends.
		int[] left = span(mix, 44100 / 4, 44100), right = span(mix, frames - 44100, frames - 44100 / 4);
		// Expected: a mean near the microphone's 1000, and a peak-to-peak near 0.3 × 20000 = 6000
		// from the tone.
		assertTrue(left[0] > 800 && left[0] < 1200);
		assertTrue(left[1] > 4500 && left[1] < 7500);
		// After the switch: a mean near 0 with the microphone off, and a peak-to-peak near the
		// tone's full 20000.
		assertTrue(Math.abs(right[0]) < 200);
		assertTrue(right[1] > 16000 && right[1] < 24000);

		record.onClick(view(record, "btn_titlebar_right"));
		// A recording of about 3 s is refused with a toast, and no next screen opens.
		assertEquals("录音不能少于10秒", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(record).getNextStartedActivity());

		// leaving the screen releases the recorder and the player
		screen.pause().stop().destroy();
		// Waits for the screen's release flag to clear before checking that the recorder has
		// stopped.
		waitUntil(() -> !record.release);
		assertTrue(!record.mRecordManager.isRecord());
	}

	/** Mean and peak-to-peak of the left channel over frames [from, to). */
	static int[] span(ByteBuffer pcm, int from, int to) {
		long sum = 0;
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = from; i < to; i++) {
			// The left sample is the first short of each 4-byte frame.
			short s = pcm.getShort(i * 4);
			sum += s;
			min = Math.min(min, s);
			max = Math.max(max, s);
		}
		return new int[] { (int) (sum / (to - from)), max - min };
	}

	@Test
	public void theMixIsListenedToAndPublishedAsAnMp3() throws Exception {
		// Two seconds of tone written straight into the mix file, from which the listen screen
		// shows 00:02.
		Files.write(new File(Env.get().getMixAudio()).toPath(), pcm(2, 8000));
		final YYSSDKListen listen = Robolectric.buildActivity(YYSSDKListen.class).setup().get();
		assertEquals("00:00/00:02", ((android.widget.TextView) view(listen, "yyssdk_tv_times")).getText().toString());
		final int[] played = { 0 };
		// Counts bytes handed to the audio track. 2 × 176400 is the whole two seconds.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		view(listen, "yyssdk_ibtn_listenbar").performClick();
		waitUntil(() -> played[0] >= 2 * 176400);
		((EditText) view(listen, "yyssdk_ed_title")).setText("晚风里的歌");
		// Publishing with a title encodes the mix to MP3 in the background, and the screen
		// finishes once that is done.
		view(listen, "btn_titlebar_right").performClick();
		waitUntil(() -> listen.isFinishing());

		assertEquals(300, shadowOf(listen).getResultCode());
		Intent result = shadowOf(listen).getResultIntent();
		// No cover image was chosen, so image is null, and duration is the 2 s of PCM.
		assertNull(result.getStringExtra("image"));
		assertEquals(2f, result.getFloatExtra("duration", 0), 0.01f);
		byte[] mp3 = Files.readAllBytes(new File(result.getStringExtra("audio")).toPath());
		// an MPEG-2 layer III frame (22050 Hz) comes first
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xF2, mp3[1] & 0xFE);
		assertEquals(0, (mp3[2] >> 2) & 3);

		YYSSDKRecord record = Robolectric.buildActivity(YYSSDKRecord.class).setup().get();
		// The listen result passed back to the record screen reaches onYysFinish with the title,
		// the audio path and the whole-second duration, and the screen closes.
		record.onActivityResult(300, 300, result);
		assertNotNull(finished);
		assertEquals("晚风里的歌", finished.getTitle());
		assertEquals(result.getStringExtra("audio"), finished.getAudio());
		assertEquals(2, finished.getDuration());
		assertTrue(record.isFinishing());
	}

	@Test
	public void leavingWithoutARecordingCancels() throws Exception {
		YYSSDKRecord record = Robolectric.buildActivity(YYSSDKRecord.class).setup().get();
		// With nothing recorded, back reports onYysCancel and no finish.
		record.onBackPressed();
		assertTrue(cancelled);
		assertNull(finished);
		assertTrue(record.isFinishing());
	}
}
