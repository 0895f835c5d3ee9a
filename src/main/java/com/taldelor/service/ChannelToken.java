package com.taldelor.service;

/**
 * The channel to log in to: its room and channel, and the voice server (ip, ports) once a token
 * from the SDK server names it. password is the channel's, if it has one.
 */
public class ChannelToken {
	public String ip;
	public int port;
	public int udpPort;
	public int channelId;
	public int roomId;
	public String password;
}
