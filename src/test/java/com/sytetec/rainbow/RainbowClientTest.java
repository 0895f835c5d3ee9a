/*
 * Tests RainbowClient against a local WebSocketServer on a free port. The server decodes each
 * binary frame as a Packet and queues it in received; while answer is true, it replies to every
 * request twice with the same id and body. Setup waits for the server to start and for the client
 * to report its connection. Teardown restores the default timeout and resets the client before
 * stopping the server. The tests cover pairing replies by id, dropping duplicates, release
 * packets, resending with the dup flag then timing out, push replies, reconnecting and sending
 * while disconnected.
 */
package com.sytetec.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytetec.rainbow.config.RequestConfig;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Packet;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;
import com.sytetec.rainbow.util.CodecUtil;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The request layer against a peer that answers as the test tells it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RainbowClientTest {

	/**
	 * Every packet the peer decoded, in arrival order; it is read from the test thread while the
	 * server thread fills it.
	 */
	final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();
	/**
	 * Push callbacks recorded as the message type followed by the body.
	 */
	final List<String> pushes = new CopyOnWriteArrayList<String>();
	/**
	 * volatile because the server thread reads it while the test thread sets it.
	 */
	volatile boolean answer = true;
	WebSocketServer peer;
	RainbowClient client;
	CountDownLatch connected = new CountDownLatch(1);
	/**
	 * Released once for each socket the peer accepts, so reconnects can be counted.
	 */
	final Semaphore opens = new Semaphore(0);

	@Before
	public void setUp() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which getPort reads back.
		peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) { opens.release(); }
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
			public void onMessage(WebSocket conn, String message) {}
			public void onError(WebSocket conn, Exception ex) {}
			public void onStart() { started.countDown(); }
			public void onMessage(WebSocket conn, ByteBuffer bytes) {
				byte[] b = new byte[bytes.remaining()];
				bytes.get(b);
				Packet p = Packet.decode(b);
				received.add(p);
				if (answer && p.kind == Packet.REQUEST) {
					// echoes the body, twice: the second reply must be dropped
					for (int i = 0; i < 2; i++) {
						// The reply reuses the request's qos, id, payload and header, so the
						// header carries the body back to the caller.
						conn.send(new Packet(Packet.REPLY, p.qos, false, p.id, p.payload, p.header).encode());
					}
				}
			}
		};
		peer.start();
		// The wait is bounded; if the server is not up in time, the connect assertion below fails
		// instead.
		started.await(5, TimeUnit.SECONDS);
		client = new RainbowClient.Builder().setListener(new ClientListener() {
			public String onRainbowMessage(int msgType, String body) { pushes.add(msgType + body); return "ok"; }
			public void onRainbowConnect() { connected.countDown(); }
			public void onRainbowDisconnect(int code, String reason) {}
			public void onRainbowConnectionError(String message) {}
			public void onRainbowLog(String message) {}
		}).setToken("ws://127.0.0.1:" + peer.getPort() + "/").setRetries(300).build();
		client.connect();
		// Each test starts only after onRainbowConnect has fired.
		assertTrue(connected.await(5, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() throws Exception {
		// The static timeout is restored here, because one test lowers it and later tests share
		// the value.
		RequestConfig.defaultTimeout = 5000;
		client.reset();
		peer.stop();
	}

	/**
	 * Records one request's outcome; done opens on the first reply or on onNotConnected, which is
	 * how an unanswered request ends.
	 */
	static class Reply implements RainbowCallbackBase {
		final List<String> got = new CopyOnWriteArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		public void onResponse(String response) { got.add(response); done.countDown(); }
		public void onNotConnected() { got.add("timeout"); done.countDown(); }
	}

	@Test
	public void repliesArePairedByIdAndDuplicatesDropped() throws Exception {
		Reply a = new Reply(), b = new Reply();
		client.send(new byte[] {0, 3}, "{\"n\":1}".getBytes(), QosLevel.QOS_ONLY_ONES, a);
		client.send(new byte[] {0, 3}, "{\"n\":2}".getBytes(), QosLevel.QOS_ONLY_ONES, b);
		assertTrue(a.done.await(5, TimeUnit.SECONDS) && b.done.await(5, TimeUnit.SECONDS));
		// The extra 200 ms lets the duplicate replies arrive, so a second entry in got would show
		// a duplicate was not dropped.
		Thread.sleep(200);
		assertEquals("[{\"n\":1}]", a.got.toString());
		assertEquals("[{\"n\":2}]", b.got.toString());
		Packet first = received.poll(1, TimeUnit.SECONDS);
		// The first request's type bytes {0, 3} read as the int 3.
		assertEquals(3, CodecUtil.toInt(first.payload));
		// each only-once reply is followed by a release naming its id
		int releases = 0;
		for (Packet p : received) {
			if (p.kind == Packet.RELEASE) releases++;
		}
		// Two only-once requests, so exactly two RELEASE packets.
		assertEquals(2, releases);
	}

	@Test
	public void unansweredRequestIsResentThenTimesOut() throws Exception {
		answer = false;
		// A 100 ms timeout keeps the test short; tearDown puts the value back.
		RequestConfig.defaultTimeout = 100;
		Reply r = new Reply();
		client.send(new byte[] {0, 10}, "{}".getBytes(), QosLevel.QOS_LEAST_ONES, r);
		assertTrue(r.done.await(5, TimeUnit.SECONDS));
		assertEquals("[timeout]", r.got.toString());
		Packet first = received.poll(1, TimeUnit.SECONDS), resend = received.poll(1, TimeUnit.SECONDS);
		assertEquals(first.id, resend.id);
		// The resend keeps the original id and sets dup, while the first send did not.
		assertTrue(!first.dup && resend.dup);
	}

	@Test
	public void pushGoesToListenerAndItsResultBack() throws Exception {
		// The single connection the client opened in setup.
		WebSocket conn = peer.getConnections().iterator().next();
		// The two payload bytes 7 and 0xD1 read big-endian give 7 * 256 + 209 = 2001, the type the
		// listener receives, and the header carries the body.
		conn.send(new Packet(Packet.PUSH, 1, false, 77, new byte[] {7, (byte) 0xD1}, "{\"a\":1}".getBytes()).encode());
		Packet reply = received.poll(5, TimeUnit.SECONDS);
		assertEquals(Packet.PUSH_REPLY, reply.kind);
		assertEquals(77, CodecUtil.toInt(reply.payload));
		// The client answers with PUSH_REPLY, carrying the push's id 77 as payload and the
		// listener's return value as header.
		assertEquals("ok", new String(reply.header));
		assertEquals("[2001{\"a\":1}]", pushes.toString());
	}

	@Test
	public void aDroppedSocketOfAnEnabledClientReopensEvenWithoutAListener() throws Exception {
		// A second client with no listener, enabled only, connecting to the same peer.
		RainbowClient bare = new RainbowClient.Builder().setToken("ws://127.0.0.1:" + peer.getPort() + "/")
				.setEnabled(true).build();
		bare.connect();
		// Two opens: one from setup and one from this client.
		assertTrue(opens.tryAcquire(2, 5, TimeUnit.SECONDS));
		for (WebSocket conn : peer.getConnections()) {
			conn.close();
		}
		// only the enabled client comes back
		assertTrue(opens.tryAcquire(1, 5, TimeUnit.SECONDS));
		bare.reset();
	}

	@Test
	public void sendWithoutConnectionReportsNotConnected() throws Exception {
		// After reset, send must call onRequestError with NOT_CONNECT at once, because the
		// assertion follows without any wait.
		client.reset();
		final List<Object> errors = new CopyOnWriteArrayList<Object>();
		client.send(new byte[] {0, 1}, "{}".getBytes(), QosLevel.QOS_LEAST_ONES, new RainbowCallbackBase() {
			public void onResponse(String response) {}
			public void onRequestError(RequestError error) { errors.add(error); }
		});
		assertEquals("[NOT_CONNECT]", errors.toString());
	}
}
