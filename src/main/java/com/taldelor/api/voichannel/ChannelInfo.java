package com.taldelor.api.voichannel;

/**
 * A voice channel to join: its token (the room's qj_roomid) and its name.
 */
public class ChannelInfo {
	private final String channel;
	private final String name;

	public ChannelInfo(String channel, String name) {
		this.channel = channel;
		this.name = name;
	}

	public String getChannel() {
		return channel;
	}

	public String getName() {
		return name;
	}
}
