/*
 * Checks login state across registration, a simulated restart by Singletons.reset, and logout
 * through setUser(null). Registering through StubServer must log the user in, create the user's
 * yys.db under the md5 of the username, and set the X-USERNAME header. After the reset,
 * UserManager and the X-PWD header are read back from storage. The other tests call LoginCallback
 * and ServerTimeCallback directly. call and Callback are also used by GiftGradeTest.
 */
package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytetec.music.App;
import com.sytetec.music.Singletons;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.utils.encrypt.MD5;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login state: kept by UserManager (the md5 of the username in the config preferences) and the
 * per-user database LoginCallback opens, whose userinfo table holds the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void registerLogsInIntoTheUsersOwnDatabaseAndLogoutClearsIt() throws Exception {
		StubServer.start();
		// "138" plus up to eight digits from nanoTime gives a number the server most likely has
		// not seen.
		JSONObject user = call(cb -> ApiClient.getInstance().register("138" + System.nanoTime() % 100000000, "pw123", cb));
		String username = user.getString("username");

		UserManager um = UserManager.getInstance();
		assertTrue(um.isLoggedIn());
		assertEquals(MD5.md5(username), um.getUserToken());
		// getDatabasePath of the md5 is used as a directory that holds yys.db.
		assertTrue(new File(App.getApp().getDatabasePath(MD5.md5(username)), "yys.db").exists());
		assertEquals(user.getString("id"), um.getUserId());
		assertTrue(um.isCurrentUser(user.getString("id")));
		// The login sets ApiClient's default headers, so later requests carry the session.
		assertEquals(username, ApiClient.getInstance().getClient().getDefaultHeader().toMap().get("X-USERNAME"));
		// The session is read back from the database by a new process.
		Singletons.reset();
		assertEquals(username, UserManager.getInstance().getUsername());
		// X-PWD is restored after the reset with the pwd from the registration reply.
		assertEquals(user.getString("pwd"), ApiClient.getInstance().getClient().getDefaultHeader().toMap().get("X-PWD"));

		UserManager.getInstance().setUser(null);
		assertFalse(UserManager.getInstance().isLoggedIn());
		// Logout leaves X-USERNAME as an empty string rather than removing it.
		assertEquals("", ApiClient.getInstance().getClient().getDefaultHeader().toMap().get("X-USERNAME"));
	}

	@Test
	public void aReplyWithoutCredentialsLogsNobodyInButStillReachesTheCaller() {
		JSONObject[] got = new JSONObject[1];
		// A reply with no credentials still reaches the caller's onSuccess, but nobody is logged
		// in.
		new LoginCallback(ApiClient.getInstance(), new Callback(got)).onSuccess(new JSONObject());
		assertNotNull(got[0]);
		assertFalse(UserManager.getInstance().isLoggedIn());
	}

	@Test
	public void vipExpiryIsJudgedOnTheServerClock() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// The device clock runs 100 s ahead of the server's.
		new ServerTimeCallback(UserManager.getInstance()).onSuccess(new JSONObject().put("server_time", now - 100));
		// offset = device time − server time = now − (now − 100) = 100. The tolerance of 1 covers
		// the clock passing a second between the two readings.
		assertEquals(100, ConfigManager.getInstance().getLong("server_time_offset"), 1);
		// The server clock is now − 100. An expiry at now − 50 is 50 s ahead of it, so not
		// expired; now − 150 is 50 s behind it, so expired. A missing expired_time counts as
		// expired.
		assertTrue(UserManager.getInstance().isNotExpired(new JSONObject().put("expired_time", now - 50)));
		assertFalse(UserManager.getInstance().isNotExpired(new JSONObject().put("expired_time", now - 150)));
		assertFalse(UserManager.getInstance().isNotExpired(new JSONObject()));
	}

	interface Request {
		void send(RestCallback.OnResponseCallback<JSONObject> cb);
	}

	/**
	 * Throws on onError, so a failed request fails the test instead of leaving call to time out.
	 */
	static class Callback implements RestCallback.OnResponseCallback<JSONObject> {
		final JSONObject[] got;

		Callback(JSONObject[] got) {
			this.got = got;
		}

		public void onSuccess(JSONObject data) {
			got[0] = data;
		}

		public void onError(String error) {
			throw new AssertionError(error);
		}

		public void onCache(JSONObject data) {
		}
	}

	/**
	 * Waits up to ten seconds, idling the main looper, and asserts that a reply came.
	 */
	static JSONObject call(Request request) {
		JSONObject[] got = new JSONObject[1];
		request.send(new Callback(got));
		for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertNotNull(got[0]);
		return got[0];
	}
}
