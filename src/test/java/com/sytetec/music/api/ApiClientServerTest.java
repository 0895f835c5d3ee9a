/*
 * Drives ApiClient against StubServer under Robolectric. A new mobile number is registered, the
 * session is cleared, and two failing logins are checked by their errno. The good login must then
 * become UserManager's user, and both the own and the public profile are read. Each request goes
 * through call, which hands the request a callback and idles the main looper until the callback
 * has fired or ten seconds have passed.
 */
package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytetec.music.Singletons;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's ApiClient against the stand-in server: register, log in by mobile (the password RSA
 * encrypted under the server's public key), then read the profile as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientServerTest {

	/**
	 * One method under both annotations, so state left by an earlier test is dropped first and
	 * this test's login is dropped afterwards.
	 */
	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void registerLogInAndReadTheProfile() throws Exception {
		StubServer.start();
		ApiClient api = ApiClient.getInstance();
		// nanoTime modulo 100000000 adds up to eight digits after "137"; a value ending in
		// 12345678 gives "13712345678".
		String mobile = "137" + System.nanoTime() % 100000000;
		JSONObject user = (JSONObject) call(cb -> api.register(mobile, "secret1", cb));
		// Registering logs the user in, so the session is cleared first and the logins below start
		// from nobody.
		UserManager.getInstance().setUser(null);

		// An error arrives as the body text, so it is parsed here: a wrong password for the new
		// number gives 5003, and the unknown number "100" gives 5002.
		assertEquals(5003, new JSONObject((String) call(cb -> api.loginMobile(mobile, "wrong", cb))).getInt("errno"));
		assertEquals(5002, new JSONObject((String) call(cb -> api.loginMobile("100", "secret1", cb))).getInt("errno"));
		JSONObject login = (JSONObject) call(cb -> api.loginMobile(mobile, "secret1", cb));
		assertEquals(user.getString("username"), login.getString("username"));
		assertEquals(login.getString("id"), UserManager.getInstance().getUserId());

		JSONObject me = (JSONObject) call(cb -> api.getUserInfo(cb));
		// The own profile carries pwd, matching the login reply, while the profile read through
		// getUser must not have it.
		assertEquals(login.getString("pwd"), me.getString("pwd"));
		JSONObject profile = (JSONObject) call(cb -> api.getUser(login.getString("id"), cb));
		assertEquals(0, profile.getInt("followers"));
		assertEquals(false, profile.has("pwd"));
	}

	interface Request {
		void send(RestCallback.OnResponseCallback<JSONObject> cb) throws Exception;
	}

	/** The reply's data, or the error body text. */
	static Object call(Request request) throws Exception {
		// A one-slot array lets the anonymous callback hand its result out; null there means no
		// reply yet.
		Object[] got = new Object[1];
		request.send(new RestCallback.OnResponseCallback<JSONObject>() {
			public void onSuccess(JSONObject data) { got[0] = data; }
			public void onError(String error) { got[0] = error; }
			public void onCache(JSONObject data) { }
		});
		// The callbacks run when the main looper is idled. The loop ends at the first reply or
		// after ten seconds, and the assert below then fails on a timeout.
		for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertNotNull(got[0]);
		return got[0];
	}
}
