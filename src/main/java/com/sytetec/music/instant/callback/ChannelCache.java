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
	 * The key is the decimal string of channel.hashCode(), so two channel names with equal hash
	 * codes share one entry. A null channel throws NullPointerException.
	 */
	public ImageCountdown getChannel(String channel) {
		return channels.get(channel.hashCode() + "");
	}

	public void putChannel(String channel, ImageCountdown session) {
		channels.put(channel.hashCode() + "", session);
	}

	public boolean containsChannel(String channel) {
		return channels.containsKey(channel.hashCode() + "");
	}

	public void removeChannel(String channel) {
		channels.remove(channel.hashCode() + "");
	}

}
