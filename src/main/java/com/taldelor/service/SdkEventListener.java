package com.taldelor.service;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;

import java.util.Map;

/**
 * Hands what the voice connection (AiLiaoService) and the SDK server connection (SdkClient) report,
 * from their threads, to VoiChannelService on the main thread.
 */
public class SdkEventListener {
	private final VoiChannelService service;
	private final Handler handler = new Handler(Looper.getMainLooper());

	SdkEventListener(VoiChannelService service, VoiceManager manager) {
		this.service = service;
	}

	/** An event of VoiChannelService.dispatchMessage (0 login … 14 channel removed, 999 error). */
	void onEvent(final int msgId, final Object param) {
		handler.post(() -> service.dispatchMessage(msgId, param));
	}

	void onChannelDetail(ChannelInfo info) {
		handler.post(new ChannelDetailNotifier(service, info));
	}

	/** The SDK server's answer to a token request: the token, or "" when it has none for the room. */
	public void onToken(final String token) {
		handler.post(() -> {
			if (token.length() > 0) {
				service.onCreateToken(token);
				return;
			}
			service.onTokenInvalid();
			service.clearCreatingToken();
			new ErrorNotifier(service, ErrorType.ErrorEnterRoom).run();
		});
	}

	public void onNicknames(Map<String, String> nicknames) {
		handler.post(new NicknamesNotifier(service, nicknames));
	}

	/** A request could not reach the SDK server: a pending token request is given up. */
	public void onSdkError() {
		handler.post(() -> {
			service.clearCreatingToken();
			new ErrorNotifier(service, ErrorType.ErrorNetworkInvalid).run();
		});
	}
}
