/*
 * Tests two developer screens that no app path opens. The room test uses reflection to make the
 * stub server hold an open room 12, enters it from the app, starts TesterDaya and waits for its
 * log lines under tag "test". The voice test starts VoiceServer, clears two singletons, binds
 * AiLiaoService by hand, then presses the Test screen's join, start, stop and exit buttons in
 * turn. It records listener callbacks through a dynamic proxy. await pumps the main looper and
 * feeds any started service intent to the service, because Robolectric does not run startService
 * itself.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.api.VoiceChannelTest;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.qinjia_lib.QinjiaManager;
import com.sytetec.stub.server.StubServer;
import com.sytetec.stub.server.VoiceServer;
import com.taldelor.api.voichannel.VoiChannelAPI;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.service.AiLiaoService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The developers' screens (started by nothing in the app): room 12 and its music, the voice channel. */
@RunWith(RobolectricTestRunner.class)
public class TesterScreensTest {

	/**
	 * The application that holds the bind mapping and the queue of started services.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		RoomFixtures.reset();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void roomTesterJoinsRoom12AndLogsTheCurrentRoomsMusic() throws Exception {
		// the tester's fixed room 12: the next room made is number 12 if there are fewer
		Field ids = StubServer.class.getDeclaredField("ids");
		// The room counter is private. Merging with max lifts it to 11 unless it is higher: 5
		// becomes 11, 15 stays 15.
		ids.setAccessible(true);
		((Map<String, Integer>) ids.get(null)).merge("room", 11, Math::max);
		RoomFixtures.vip("主播");
		RoomFixtures.room("测试房间");
		// rows returns the server's own room list, so setting status here changes what the app
		// later fetches. The loop finds room 12 whether it was made now or in an earlier test.
		Method rows = StubServer.class.getDeclaredMethod("rows", String.class);
		rows.setAccessible(true);
		for (JSONObject room : (List<JSONObject>) rows.invoke(null, "room")) {
			if (room.getInt("id") == 12) {
				room.put("status", 1); // open, whoever made it
			}
		}
		// the app is in room 12 already, so that the list fetched is room 12's
		RoomFixtures.enter("12");
		// setupActivity runs the screen through resume, which begins its join.
		Robolectric.setupActivity(TesterDaya.class);
		until(() -> logged("===JoinRoom===") && logged("===MusicList==="));
		// The room the app is in reports track id "12".
		assertEquals("12", RoomManager.getInstance().getRoom().getTrackId());
	}

	@Test
	public void voiceTesterJoinsTalksAndLeaves() throws Exception {
		VoiceServer.start();
		// Clearing both instance fields makes the screen build new managers, which then bind the
		// service set up below. This has to happen before setupActivity.
		for (Class<?> c : new Class<?>[] { QinjiaManager.class, VoiChannelAPI.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Android's part: the bound voice service, a microphone giving 20 ms of silence per read
		VoiceChannelTest.microphone();
		// The mapping makes bindService on the app return this service's binder.
		AiLiaoService service = Robolectric.setupService(AiLiaoService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AiLiaoService.class),
				service.onBind(null));
		InstantDatabase.getInstance().open(app, "77");
		// Id "77" matches the user named in the onStartTalking and onStopTalking callbacks awaited
		// below.
		UserManager.getInstance().saveStringPreference("id", "77");
		UserManager.getInstance().saveStringPreference("first_name", "测试员");

		// the screen's fixed token names room 163798
		com.sytetec.music.ui.Test screen = Robolectric.setupActivity(com.sytetec.music.ui.Test.class);
		// A thread-safe list, since the listener may be called on a thread other than the one
		// polling it.
		List<String> heard = new CopyOnWriteArrayList<String>();
		VoiChannelAPI.getInstance().addListener((VoiChannelAPIListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { VoiChannelAPIListener.class }, (p, m, a) -> {
					// Records the method name and its first argument, so onJoinChannel(true)
					// becomes "onJoinChannel true".
					heard.add(m.getName() + (a == null ? "" : " " + a[0]));
					return null;
				}));
		screen.findViewById(R.id.btn_join).performClick();
		await(service, () -> heard.contains("onJoinChannel true"));
		screen.findViewById(R.id.btn_start).performClick();
		await(service, () -> heard.contains("onStartTalking 77"));
		// Outgoing voice traffic above zero shows that the microphone's silence was sent.
		await(service, () -> VoiChannelAPI.getInstance().getCurrentVoiceTrafficSend() > 0);
		screen.findViewById(R.id.btn_stop).performClick();
		await(service, () -> heard.contains("onStopTalking 77"));
		screen.findViewById(R.id.btn_exit).performClick();
		// After exit, both the callback and a connection state other than CONNECTED are needed.
		await(service, () -> heard.contains("onExit true") && service.getConnectionState() != AiLiaoService.CONNECTED);
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
			// Matches by prefix, so extra text after the marker in the message is allowed.
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, and starts the voice service as Android would, until done. */
	void await(AiLiaoService service, BooleanSupplier done) throws Exception {
		// Each pass hands at most one started service intent to onStartCommand, then checks the
		// condition.
		until(() -> {
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				service.onStartCommand(started, 0, 1);
			}
			return done.getAsBoolean();
		});
	}
}
