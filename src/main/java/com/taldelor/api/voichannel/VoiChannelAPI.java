package com.taldelor.api.voichannel;

/**
 * The voice channel client. Minimal form so that its callers build: the calls they make, which
 * reach no voice server yet (the voice channel issue connects them).
 */
public class VoiChannelAPI {
	private static VoiChannelAPI instance;

	public static VoiChannelAPI getInstance() {
		if (instance == null) {
			instance = new VoiChannelAPI();
		}
		return instance;
	}

	public void setLoginInfo(LoginInfo info) {
	}

	public void joinChannel(ChannelInfo info) {
	}

	public void exitChannel() {
	}

	public void startTalking() {
	}

	public void stopTalking() {
	}

	/** Bytes of voice sent in the current channel. */
	public long getCurrentVoiceTrafficSend() {
		return 0;
	}
}
