package com.taldelor.api.voichannel;

public enum MemberType {
	Common, Administrator
}
