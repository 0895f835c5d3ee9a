/*
 * Tests DLEngine's three-part ranged download against a local HttpServer that serves 90,000 random
 * bytes, with an in-memory IDLEnv that stores each part's progress and the content length. serve()
 * starts the server, and download() runs an engine for key "42" and blocks until the listener
 * reports an end. The first test cuts every response in half, then downloads again and checks that
 * each part resumes at its saved offset. The second test checks that an unknown path reports its
 * HTTP status. Each test must call serve() first, because the @After hook stops the server it
 * created.
 */
package com.sytetec.yyssdk.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sytetec.yyssdk.common.IDLEnv;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DLEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With three parts, each part covers 30,000 bytes, so part i spans i*30,000 to
	 * i*30,000+29,999.
	 */
	final byte[] song = new byte[90_000];
	/**
	 * The server's handler threads write this list and the test thread reads it, so writes lock on
	 * the list.
	 */
	final List<String> ranges = new ArrayList<String>();
	/**
	 * Volatile because the server's handler reads it while the test thread sets it.
	 */
	volatile boolean cut;
	HttpServer server;

	/** IDLEnv kept in memory, as DLEnv keeps it in SQLite. */
	final Map<String, Map<Integer, Long>> rows = new HashMap<String, Map<Integer, Long>>();
	final Map<String, Long> lengths = new HashMap<String, Long>();
	final IDLEnv env = new IDLEnv() {
		public void delete(String key) {
			rows.remove(key);
		}

		public Map<Integer, Long> query(String key) {
			// Returns a copy, or an empty map when the key has no row, so callers never change the
			// stored row.
			return rows.containsKey(key) ? new HashMap<Integer, Long>(rows.get(key)) : new HashMap<Integer, Long>();
		}

		public void save(String key, Map<Integer, Long> map) {
			rows.put(key, new HashMap<Integer, Long>(map));
		}

		public void saveContentLen(String key, long len) {
			lengths.put(key, len);
		}

		public void update(String key, Map<Integer, Long> map) {
			rows.put(key, new HashMap<Integer, Long>(map));
		}
	};

	static class Events implements DLListener {
		final CountDownLatch end = new CountDownLatch(1);
		/**
		 * These fields are set on the engine's thread; they are read only after end.await()
		 * returns, and the latch makes those writes visible.
		 */
		String how;
		int code;
		long percent;

		public void onDownloadPercent(String key, String url, long percent) {
			this.percent = percent;
		}

		public void onDownloadFinish(String key) {
			how = "finish";
			end.countDown();
		}

		public void onDownloadError(String key, int code) {
			how = "error";
			this.code = code;
			end.countDown();
		}

		public void onDownloadCancel(String key) {
			how = "cancel";
			end.countDown();
		}
	}

	String serve() throws Exception {
		new Random(7).nextBytes(song);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// Reads "bytes=a-b": substring(6) drops "bytes=", so "bytes=30000-59999" gives from
			// 30000 and an exclusive end of 60000.
			String[] r = range.substring(6).split("-");
			int from = Integer.parseInt(r[0]), to = Integer.parseInt(r[1]) + 1;
			// Requests for exactly the first byte are not recorded, so the list holds only part
			// requests for the comparison in the first test.
			if (!range.equals("bytes=0-0")) {
				synchronized (ranges) {
					ranges.add(range);
				}
			}
			// The total after the slash is 90,000, which the first test expects in lengths for
			// "42".
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + song.length);
			// The full length is declared even when cut, so the client receives fewer bytes than
			// promised and sees a broken transfer.
			ex.sendResponseHeaders(206, to - from);
			OutputStream out = ex.getResponseBody();
			// a broken connection: half of the range, then the socket closes
			out.write(song, from, cut ? (to - from) / 2 : to - from);
			out.flush();
			ex.close();
		});
		server.start();
		// Port 0 lets the system pick a free port, which goes into the returned base URL.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	Events download(String url, File folder) throws InterruptedException {
		Events events = new Events();
		// Key "42" names both the target file in folder and the env row; 3 is the part count.
		new DLEngine("42", url, folder, 3, env).download(events);
		// Fails the test if no finish, error or cancel arrives within 20 seconds.
		assertTrue(events.end.await(20, TimeUnit.SECONDS));
		return events;
	}

	@Test
	public void aBrokenDownloadResumesWhereEachPartStopped() throws Exception {
		String host = serve();
		File folder = tmp.newFolder();
		cut = true;
		Events first = download(host + "/song.mp3", folder);
		assertEquals("error", first.how);
		// A broken transfer reports -1, whereas an HTTP error reports its status, as the second
		// test shows.
		assertEquals(-1, first.code);
		assertFalse(new File(folder, "42").exists());
		Map<Integer, Long> kept = env.query("42");
		// One saved offset per part.
		assertEquals(3, kept.size());

		cut = false;
		ranges.clear();
		Events second = download(host + "/song.mp3", folder);
		assertEquals("finish", second.how);
		assertEquals(100, second.percent);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// For example, if part 1 stored 15,000 bytes, it must ask for "bytes=45000-59999".
			expected.add("bytes=" + (i * 30_000 + kept.get(i)) + "-" + (i * 30_000 + 29_999));
		}
		// Parts request concurrently in no fixed order, so both lists are sorted before comparing.
		ranges.sort(null);
		expected.sort(null);
		assertEquals(expected, ranges);
		assertArrayEquals(song, Files.readAllBytes(new File(folder, "42").toPath()));
		assertEquals(Long.valueOf(song.length), lengths.get("42"));
		// The saved offsets are deleted once the download completes.
		assertTrue(env.query("42").isEmpty());
	}

	@Test
	public void aMissingFileFailsWithItsStatus() throws Exception {
		// No context is registered for /gone.mp3, so HttpServer answers 404, which the engine
		// passes on as the error code.
		Events events = download(serve() + "/gone.mp3", tmp.newFolder());
		assertEquals("error", events.how);
		assertEquals(404, events.code);
	}
}
