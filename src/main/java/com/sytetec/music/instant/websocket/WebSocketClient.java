package com.sytetec.music.instant.websocket;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The push websocket of instant.push.PushManager, over org.java-websocket: connect() opens it
 * with the extra headers in the handshake, disconnect() closes it, and the listener hears the
 * connection, text and binary messages, the close and errors. Events of a socket that was closed
 * here are not reported.
 */
public class WebSocketClient {

	public interface WebSocketListener {
		void onConnect();

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		void onMessage(String data);

		void onBinaryMessage(byte[] data);
	}

	private final URI uri;
	private final WebSocketListener listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private volatile Socket socket;

	public WebSocketClient(URI uri, WebSocketListener listener) {
		this.uri = uri;
		this.listener = listener;
	}

	public void setExtraHeaders(List<BasicNameValuePair> extraHeaders) {
		headers.clear();
		for (BasicNameValuePair header : extraHeaders) {
			headers.put(header.getName(), header.getValue());
		}
	}

	public synchronized void connect() {
		socket = new Socket(uri, new HashMap<String, String>(headers));
		socket.connect();
	}

	public synchronized void disconnect() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			s.close();
		}
	}

	class Socket extends org.java_websocket.client.WebSocketClient {

		Socket(URI uri, Map<String, String> headers) {
			super(uri, headers);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (socket == this) {
				listener.onConnect();
			}
		}

		@Override
		public void onMessage(String message) {
			if (socket == this) {
				listener.onMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (socket == this) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onBinaryMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (socket == this) {
				listener.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			if (socket == this) {
				listener.onError(ex);
			}
		}
	}
}
