package com.sytetec.music.instant.websocket;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The push websocket as instant.push.PushManager and PushListener use it. Only the members they
 * call are declared here; nothing in the code creates a client yet (the chat issue brings the
 * connection).
 */
public interface WebSocketClient {

	interface WebSocketListener {
		void onConnect();

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		void onMessage(String data);

		void onBinaryMessage(byte[] data);
	}

	void setExtraHeaders(List<BasicNameValuePair> headers);

	void connect();

	void disconnect();
}
