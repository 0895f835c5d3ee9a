package com.taldelor.api.voichannel;

/**
 * Why a voice channel operation failed; sent on as a Serializable extra.
 */
public enum ErrorType {
	ErrorNetworkInvalid, ErrorUnknown
}
