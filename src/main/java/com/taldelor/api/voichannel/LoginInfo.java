package com.taldelor.api.voichannel;

/**
 * Who logs in to the voice channel: the user's id and the nickname others see. The app gives the
 * user no voice password of its own, so the password stays unset.
 */
public class LoginInfo {
	private String nickname;
	private String userId;
	private String password;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}
}
