/*
 * Runs RestClient against a JDK HttpServer on a free local port. Its single handler records the
 * method, query, body and two headers of the last request into seen. It answers by path with an
 * errno envelope holding data, a bare object, a 400 error, or an errno error. Recorder collects
 * the callbacks, and its await idles the main looper between short sleeps until the expected
 * number of calls has arrived. The tests check envelope unwrapping, parameter encoding for GET and
 * POST, a cached payload handed over before a repeated GET, error bodies, and the error a refused
 * connection produces.
 */
package com.sytetec.tools.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sytetec.tools.rest.header.CommonHeader;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestClientTest {

	HttpServer server;
	RestClient client;
	/** What the server saw last: method, query, body, X-USERNAME, X-API-VERSION. */
	List<String> seen = new ArrayList<String>();

	/** Collects "kind:value" in the order the callbacks ran. */
	static class Recorder implements RestCallback.OnResponseCallback<Object> {
		final List<String> calls = new ArrayList<String>();

		public void onSuccess(Object data) { calls.add("success:" + data); }
		public void onError(String error) { calls.add("error:" + error); }
		public void onCache(Object data) { calls.add("cache:" + data); }

		/**
		 * Polls up to 1000 times at 10 ms, about 10 s in all, idling the main looper each round
		 * because the callbacks are posted there; a count mismatch prints the calls received.
		 */
		Recorder await(int n) throws InterruptedException {
			for (int i = 0; i < 1000 && calls.size() < n; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(calls.toString(), n, calls.size());
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Cleared for each request, so seen holds only the last one.
			seen.clear();
			seen.add(exchange.getRequestMethod());
			seen.add(exchange.getRequestURI().getQuery());
			seen.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			seen.add(exchange.getRequestHeaders().getFirst("X-USERNAME"));
			seen.add(exchange.getRequestHeaders().getFirst("X-API-VERSION"));
			int status = 200;
			String reply;
			if (path.equals("/user/")) {
				// An errno 0 envelope around an object; the client should hand over only the data.
				reply = "{\"errno\":0,\"data\":{\"errno\":0,\"name\":\"小明\"}}";
			} else if (path.equals("/fans/")) {
				reply = "{\"errno\":0,\"data\":[1,2]}";
			} else if (path.equals("/search")) {
				reply = "{\"count\":0}";
			} else if (path.equals("/login/")) {
				// A 400 status with an errno body, to check that the body reaches onError.
				status = 400;
				reply = "{\"errno\":5003,\"message\":\"密码错误\"}";
			} else {
				reply = "{\"errno\":5001,\"message\":\"no\"}";
			}
			byte[] bytes = reply.getBytes("UTF-8");
			// The length is the UTF-8 byte count, which differs from the character count because
			// the replies hold multibyte characters.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		client = new RestClient(RuntimeEnvironment.getApplication(), null);
		client.setRestHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		CommonHeader header = new CommonHeader("key", "secret");
		header.setRestHeaderApiVersion("1");
		// The server should then see user1 as X-USERNAME and 1 as X-API-VERSION.
		header.setRestHeaderParams("salt", "token", "user1");
		client.setDefaultHeader(header);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void unwrapsTheEnvelopeAndSendsParamsAndHeader() throws Exception {
		RestParameter params = new RestParameter();
		params.add("q", "周 杰");
		params.add("page", 1);
		Recorder get = new Recorder();
		client.doGet("user/", params, get);
		assertEquals("success:{\"errno\":0,\"name\":\"小明\"}", get.await(1).calls.get(0));
		// GET sends the parameters in the query with an empty body; getQuery decodes percent
		// escapes but leaves + alone, so the encoded space shows as +.
		assertEquals("[GET, q=周+杰&page=1, , user1, 1]", seen.toString());

		// a second GET of the same URL hands the cached payload over first
		Recorder again = new Recorder();
		client.doGet("user/", params, again);
		// Two calls are expected: the cached payload first, then the network result.
		assertEquals("cache:{\"errno\":0,\"name\":\"小明\"}", again.await(2).calls.get(0));

		Recorder post = new Recorder();
		client.doPost("fans/", params, post);
		assertEquals("success:[1,2]", post.await(1).calls.get(0));
		// POST sends the same parameters form-encoded in the body; the handler reads it raw, so
		// the UTF-8 percent escapes remain, and the query is null.
		assertEquals("[POST, null, q=%E5%91%A8+%E6%9D%B0&page=1, user1, 1]", seen.toString());

		// a root without errno (third-party API) is handed over whole, and no cache is used
		Recorder raw = new Recorder();
		client.doGet("search", null, raw, false);
		client.doGet("search", null, raw, false);
		// Passing false turns the cache off, so both GETs give only success.
		assertEquals("[success:{\"count\":0}, success:{\"count\":0}]", raw.await(2).calls.toString());
	}

	@Test
	public void errorsHandTheBodyOrTheConnectionFailureOver() throws Exception {
		Recorder rejected = new Recorder();
		client.doPost("login/", null, rejected);
		// A 400 hands the error body to onError unchanged.
		assertEquals("error:{\"errno\":5003,\"message\":\"密码错误\"}", rejected.await(1).calls.get(0));

		Recorder refused = new Recorder();
		client.doGet("other/", null, refused, false);
		// A 200 status with a nonzero errno is treated as an error too, and the body is passed on.
		assertEquals("error:{\"errno\":5001,\"message\":\"no\"}", refused.await(1).calls.get(0));

		int port;
		try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// The socket is closed before use, leaving a local port with nothing listening, so the
			// request is refused.
			port = free.getLocalPort();
		}
		client.setRestHost("http://127.0.0.1:" + port + "/");
		Recorder down = new Recorder();
		client.doGet("user/", null, down);
		String error = down.await(1).calls.get(0);
		// A refused connection is reported as a JSON error whose errno is 99999.
		assertEquals(99999, new JSONObject(error.substring("error:".length())).getInt("errno"));
	}
}
