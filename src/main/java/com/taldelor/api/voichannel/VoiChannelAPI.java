package com.taldelor.api.voichannel;

import com.taldelor.service.AiLiaoService;
import com.taldelor.service.ChannelToken;
import com.taldelor.service.TokenInfo;
import com.taldelor.service.VoiChannelService;
import com.taldelor.service.VoiceManager;

/**
 * The voice channel client the app calls: VoiChannelService in the app's terms. init comes
 * first, then setLoginInfo; a channel is joined with its token (a room's qj_roomid, see
 * TokenInfo) and events reach the listeners added to it.
 */
public class VoiChannelAPI extends VoiChannelService {
	private static VoiChannelAPI instance;

	public static synchronized VoiChannelAPI getInstance() {
		if (instance == null) {
			instance = new VoiChannelAPI();
		}
		return instance;
	}

	public void setLoginInfo(LoginInfo info) {
		VoiceManager.getInstance().setLoginInfo(info);
	}

	public void joinChannel(ChannelInfo info) {
		TokenInfo tokenInfo = new TokenInfo(info.getChannel());
		ChannelToken token = new ChannelToken();
		token.roomId = tokenInfo.getRoomId();
		token.channelId = tokenInfo.getChannelId();
		token.ip = tokenInfo.getIp();
		token.port = tokenInfo.getPort();
		token.udpPort = tokenInfo.getUdpPort();
		login(token);
	}

	public void exitChannel() {
		logout();
	}

	public void startTalking() {
		requestTalk();
	}

	/** Bytes of voice sent since the channel was joined. */
	public long getCurrentVoiceTrafficSend() {
		AiLiaoService service = VoiceManager.getInstance().getService();
		return service == null ? 0 : service.getTrafficSend();
	}
}
