package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestClient;
import com.sytetec.tools.rest.RestParameter;
import com.sytetec.tools.rest.header.CommonHeader;
import com.sytetec.utils.encrypt.RSA;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account flow against the stand-in server, driven the way ApiClient does it: public key,
 * RSA-encrypted register, login by mobile, then the profile as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAccountTest {

	RestClient client = new RestClient(RuntimeEnvironment.getApplication(), null);
	CommonHeader header = new CommonHeader("", "");

	@Test
	public void registerLogInAndReadTheProfile() throws Exception {
		StubServer.start();
		client.setRestHost("http://api.radio.example/");
		client.setDefaultHeader(header);
		String mobile = "139" + System.nanoTime() % 100000000;

		JSONObject user = send("register/", mobile, "secret1");
		JSONObject login = send("login/mobile/", mobile, "secret1");
		assertEquals(user.getString("username"), login.getString("username"));
		header.setRestHeaderParams(login.getString("salt"), login.getString("pwd"), login.getString("username"));
		JSONObject me = (JSONObject) call("GET", "user/", new RestParameter());
		assertEquals(login.getString("id"), me.getString("id"));
		assertEquals("0", me.getString("score"));

		assertEquals(5003, new JSONObject((String) send("login/mobile/", mobile, "wrong", true)).getInt("errno"));
		assertEquals(5002, new JSONObject((String) send("login/mobile/", "100", "secret1", true)).getInt("errno"));
	}

	JSONObject send(String uri, String mobile, String password) throws Exception {
		return (JSONObject) send(uri, mobile, password, false);
	}

	/** publickey/, then the password RSA-encrypted with it to uri, as RsaLoginCallback sends it. */
	Object send(String uri, String mobile, String password, boolean error) throws Exception {
		JSONObject key = (JSONObject) call("GET", "publickey/", null);
		RestParameter params = new RestParameter();
		params.add("mobile", mobile);
		params.add("password", RSA.encrypt(password, key.getString("public_key")));
		params.add("client_id", "device-1");
		params.add("key_version", key.getString("key_version"));
		Object reply = call("POST", uri, params);
		assertEquals(error, reply instanceof String);
		return reply;
	}

	/** The data of a success, or the body text of an error. */
	Object call(String method, String path, RestParameter params) {
		final Object[] reply = new Object[1];
		RestCallback.OnResponseCallback<Object> callback = new RestCallback.OnResponseCallback<Object>() {
			public void onSuccess(Object data) { reply[0] = data; }
			public void onError(String error) { reply[0] = error; }
			public void onCache(Object data) { }
		};
		if (method.equals("GET")) {
			client.doGet(path, params, callback, false);
		} else {
			client.doPost(path, params, callback);
		}
		for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertNotNull(reply[0]);
		return reply[0];
	}
}
