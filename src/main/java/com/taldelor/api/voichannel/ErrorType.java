package com.taldelor.api.voichannel;

/**
 * Why a voice channel operation failed; sent on as a Serializable extra.
 */
public enum ErrorType {
	/** The voice server or the SDK server could not be reached, or the connection dropped. */
	ErrorNetworkInvalid,
	/** The token the SDK server gave does not name a voice server. */
	ErrorUnknown,
	/** The voice server refused the login, or the SDK server has no token for the room. */
	ErrorEnterRoom
}
