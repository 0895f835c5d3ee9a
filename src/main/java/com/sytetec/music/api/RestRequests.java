/*
 * Singleton that sends room and user report requests through ApiClient.reportContent; the public
 * methods differ only in the fixed type code they pass: fetch uses 1, remove 2 and submit 3.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

public class RestRequests {
	public static RestRequests getInstance() {
		if (instance == null) {
			instance = new RestRequests();
		}
		return instance;
	}

	static RestRequests instance;

	private RestRequests() {
	}

	/**
	 * Shared path for the three public methods; the type, both ids and the callback are handed to
	 * ApiClient unchanged.
	 */
	void sendRequest(int type, String room_id, String user_id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		ApiClient.getInstance().reportContent(type, room_id, user_id, callback);
	}

	public void fetch(String room_id, String user_id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		sendRequest(1, room_id, user_id, callback);
	}

	public void submit(String room_id, String user_id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		sendRequest(3, room_id, user_id, callback);
	}

	public void remove(String room_id, String user_id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		sendRequest(2, room_id, user_id, callback);
	}
}
