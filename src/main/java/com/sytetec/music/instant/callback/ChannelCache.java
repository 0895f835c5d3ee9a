package com.sytetec.music.instant.callback;

import com.sytetec.music.instant.timer.ImageCountdown;

import java.util.HashMap;

public class ChannelCache {

	static ChannelCache instance;
	private static final String TAG = ChannelCache.class.getSimpleName();
	private static HashMap<String, ImageCountdown> channels;

	private ChannelCache() {
	}

	public static ChannelCache getInstance() {
		if (instance == null) {
			instance = new ChannelCache();
			channels = new HashMap<String, ImageCountdown>();
		}
		return instance;
	}

	/**
	 * The key is the channel name itself, so each channel name has its own entry. A null channel
	 * throws NullPointerException.
	 */
	public ImageCountdown getChannel(String channel) {
		return channels.get(channel.toString());
	}

	public void putChannel(String channel, ImageCountdown session) {
		channels.put(channel.toString(), session);
	}

	public boolean containsChannel(String channel) {
		return channels.containsKey(channel.toString());
	}

	public void removeChannel(String channel) {
		channels.remove(channel.toString());
	}

}
