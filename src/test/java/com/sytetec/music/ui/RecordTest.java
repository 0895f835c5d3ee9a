package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.CacheManager;
import com.sytetec.stub.server.StubServer;
import com.sytetec.yyssdk.common.Env;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The voice sign recorder: a take of three seconds or more is encoded to MP3, uploaded to the Qiniu
 * stand-in and saved as the user's voice sign; a shorter take, or saving with none, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	/** Holds the speech button for about this long while the microphone hears a tone in real time. */
	static void hold(Record record, int ms) throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int wanted, boolean blocking) {
				int size = Math.min(wanted, 3200);
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 4 == 1 ? 0x40 : 0);
				}
				try {
					Thread.sleep(size * 1000L / 32000); // 8 kHz, 16 bit, stereo
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		// while held, frames come only as the clock moves, or the looping breath animation would draw
		// without end; the clock keeps pace with the recorder
		ShadowChoreographer.setPaused(true);
		touch(record.speechButton, MotionEvent.ACTION_DOWN);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			TopicFixtures.idle(20);
			Thread.sleep(20);
		}
		touch(record.speechButton, MotionEvent.ACTION_UP);
		ShadowChoreographer.setPaused(false);
		TopicFixtures.idle(50); // the frame already asked for
	}

	@Test
	public void aTakeIsEncodedUploadedAndSavedAsTheVoiceSign() throws Exception {
		JSONObject user = TopicFixtures.register("主播");
		// storage mounted, as it is when the app starts and makes its folders (the speech file's too)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field cache = CacheManager.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		new File(Env.get().getEMp3Temp()).getParentFile().mkdirs();
		Record record = Robolectric.buildActivity(Record.class).setup().get();
		record.findViewById(R.id.btn_save).performClick();
		assertEquals(record.getString(R.string.record_audio_error), toast());

		hold(record, 1500);
		assertEquals(record.getString(R.string.voice_sign_too_short), toast());
		assertEquals(View.VISIBLE, record.tipsLayout.getVisibility());

		Thread.sleep(300); // the first take's reader ends with its last read
		hold(record, 3800);
		assertEquals(3, record.elapsedSeconds);
		assertEquals(View.VISIBLE, record.optionsLayout.getVisibility());
		until(() -> record.recordPath != null);
		record.findViewById(R.id.btn_save).performClick();
		until(() -> record.isFinishing());
		assertEquals(record.getString(R.string.update_profile_success), toast());
		JSONObject sign = data(cb -> ApiClient.getInstance().getUser(user.getString("id"), cb)).getJSONObject("voice_sign");
		assertEquals(3, sign.getInt("duration"));
		assertTrue(sign.getString("url").startsWith("http://img.radio.example/"));
	}
}
