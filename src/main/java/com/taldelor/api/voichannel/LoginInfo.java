package com.taldelor.api.voichannel;

/**
 * Who logs in to the voice channel: the user's id and the nickname others see.
 */
public class LoginInfo {
	private String nickname;
	private String userId;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
