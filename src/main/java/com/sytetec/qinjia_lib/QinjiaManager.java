package com.sytetec.qinjia_lib;

import android.content.Context;

import com.taldelor.api.voichannel.VoiChannelAPI;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.service.AiLiaoService;
import com.taldelor.service.VoiceManager;

/**
 * The app's hold on the voice channel client: the user's names, the one listener for channel
 * events and the voice traffic sent.
 */
public class QinjiaManager {
	private static QinjiaManager instance;
	private String nickname;
	private String username;
	private VoiChannelAPIListener listener;
	private long trafficSend;

	public static void init(Context context, String appKey) {
		getInstance().getVoiceChannelApi().init(context, appKey);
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

	/** Replaces the listener set before. */
	public void setListener(VoiChannelAPIListener listener) {
		getVoiceChannelApi().removeListener(this.listener);
		getVoiceChannelApi().addListener(listener);
		this.listener = listener;
	}

	/** Logged in to the voice server. */
	public boolean isConnected() {
		AiLiaoService service = VoiceManager.getInstance().getService();
		return service != null && service.getConnectionState() == AiLiaoService.CONNECTED;
	}

	public void updateTrafficSend(long bytes) {
		trafficSend = bytes;
	}

	public VoiChannelAPI getVoiceChannelApi() {
		return VoiChannelAPI.getInstance();
	}
}
