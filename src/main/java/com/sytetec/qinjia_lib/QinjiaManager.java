package com.sytetec.qinjia_lib;

import android.content.Context;

import com.taldelor.api.voichannel.VoiChannelAPI;
import com.taldelor.api.voichannel.VoiChannelAPIListener;

/**
 * The app's hold on the voice channel client: the user's names, the listener for channel events
 * and the voice traffic sent. Minimal form so that api.VoiceChannelManager builds; the voice
 * channel issue connects the client.
 */
public class QinjiaManager {
	private static QinjiaManager instance;
	private String nickname;
	private String username;
	private VoiChannelAPIListener listener;
	private long trafficSend;

	public static void init(Context context, String appKey) {
		getInstance();
	}

	public static QinjiaManager getInstance() {
		if (instance == null) {
			instance = new QinjiaManager();
		}
		return instance;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setListener(VoiChannelAPIListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return false;
	}

	public void updateTrafficSend(long bytes) {
		trafficSend = bytes;
	}

	public VoiChannelAPI getVoiceChannelApi() {
		return VoiChannelAPI.getInstance();
	}
}
