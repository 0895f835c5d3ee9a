package com.sytetec.music.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.playerservice.PlayerService;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What the topic, comment and draft tests share: accounts and topics made through the app's
 * ApiClient on the stand-in server, waiting for replies on the main looper, and the player service
 * fed the intents the screens send it.
 */
class TopicFixtures {

	@SuppressWarnings("rawtypes")
	interface Request {
		void send(RestCallback.OnResponseCallback cb) throws Exception;
	}

	/** The reply's data, or the error body text. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static Object call(Request request) throws Exception {
		Object[] got = new Object[1];
		request.send(new RestCallback.OnResponseCallback() {
			public void onSuccess(Object data) { got[0] = data; }
			public void onError(String error) { got[0] = error; }
			public void onCache(Object data) { }
		});
		until(() -> got[0] != null);
		return got[0];
	}

	static JSONObject data(Request request) throws Exception {
		Object got = call(request);
		assertTrue(String.valueOf(got), got instanceof JSONObject);
		return (JSONObject) got;
	}

	/** A new account with this nickname, logged in; "mobile" is added for login(). */
	@SuppressWarnings("unchecked")
	static JSONObject register(String name) throws Exception {
		String mobile = "139" + (System.nanoTime() / 1000) % 100000000;
		data(cb -> ApiClient.getInstance().register(mobile, "secret1", cb));
		JSONObject user = data(cb -> ApiClient.getInstance().updateProfile(new JSONObject().put("first_name", name),
				cb));
		return user.put("mobile", mobile);
	}

	@SuppressWarnings("unchecked")
	static void login(JSONObject user) throws Exception {
		data(cb -> ApiClient.getInstance().loginMobile(user.getString("mobile"), "secret1",
				cb));
	}

	/** A topic of the logged-in user, its sound at key <title>.mp3. */
	@SuppressWarnings("unchecked")
	static JSONObject topic(String title, int seconds) throws Exception {
		return data(cb -> ApiClient.getInstance().createTopic(title, title + ".mp3", seconds, "",
				System.currentTimeMillis(), cb));
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Waits until the app's REST calls are answered and their callbacks have run. */
	static void settle() throws Exception {
		Field executor = RestClient.class.getDeclaredField("executor");
		executor.setAccessible(true);
		ThreadPoolExecutor calls = (ThreadPoolExecutor) executor.get(null);
		until(() -> calls.getTaskCount() == calls.getCompletedTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text of the latest toast, "" before any. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Makes the sound of a topic known to the media player shadow, as long as the topic says. */
	static void media(JSONObject topic) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(topic.getString("sound_url")),
				new ShadowMediaPlayer.MediaInfo(topic.getInt("duration") * 1000, 0));
	}

	/** Hands the player service the next intent sent to it, then waits for the command's thread. */
	static void deliver(PlayerService service) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		do {
			until(() -> shadowOf(app).peekNextStartedService() != null);
			intent = shadowOf(app).getNextStartedService();
		} while (!PlayerService.class.getName().equals(intent.getComponent().getClassName()));
		service.onStartCommand(intent, 0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(PlayerService.class.getName() + "$")) {
				t.join();
			}
		}
		idle(0);
	}
}
