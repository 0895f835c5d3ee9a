package com.taldelor.service;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A channel token: Base64 of a JSON object. The app server's token (a room's qj_roomid) names the
 * room and its channel, e.g. {"channelId":"20","roomId":163798,"serverId":7404,"type":1}; the SDK
 * server's token adds the voice server, {"ip":…,"port":…,"udpPort":…,"channelId":…,"roomId":…}. A
 * stored token also keeps whether it has been used ("expired"). Text that is no token reads as
 * an empty one.
 */
public class TokenInfo {
	private JSONObject json;

	public TokenInfo(String token) {
		try {
			json = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | JSONException e) {
			json = new JSONObject();
		}
	}

	public String getIp() {
		return json.optString("ip");
	}

	public int getPort() {
		return json.optInt("port");
	}

	public int getUdpPort() {
		return json.optInt("udpPort");
	}

	public int getChannelId() {
		return json.optInt("channelId");
	}

	public int getRoomId() {
		return json.optInt("roomId");
	}

	public boolean isExpired() {
		return json.optBoolean("expired");
	}

	public void setExpired(boolean expired) {
		try {
			json.put("expired", expired);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toTokenString() {
		return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
