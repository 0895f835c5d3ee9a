/*
 * Holds one voice-server connection at a time, read on its own thread: connect opens the socket
 * and queues the login, and handle turns each incoming frame into stored state and numbered events
 * for the observers. Every outgoing frame, whether from a caller or from the capture thread, goes
 * through one single-thread executor. Commands name members by user id, which is resolved to a
 * session through users. A newer connect replaces the socket field, and a reader thread goes on,
 * and reports its failure, only while that field holds its own socket.
 */
package com.taldelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.taldelor.MumbleProto;
import com.taldelor.MumbleProto.TalkState.TalkStateType;
import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.core.CoreManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The voice connection. VoiceManager binds it and starts it with "client.action.CONNECT" (the
 * token's host and port, the user id and the login JSON, the channel id). It logs in to the voice
 * server with MumbleProto frames over TCP, then joins the channel; it keeps the server's users by
 * session (a user's name is the user id) and turns what the server sends into the events of
 * VoiChannelService.dispatchMessage for its observers. While recording, CoreManager's microphone
 * frames go out in the TCP tunnel (TunnelPacket: the token's UDP port is not used) as long as the
 * user may speak; the voice of others is played unless the user is deaf.
 * Connection states: 0 disconnected, 1 connecting, 2 logging in, 3 connected, 4 failed (the server
 * could not be reached or refused the login).
 */
public class AiLiaoService extends Service {
	/**
	 * connect gives CONNECTING, an open socket SYNCHRONIZING, ServerSync CONNECTED and Reject
	 * FAILED; an I/O failure gives DISCONNECTED after CONNECTED, else FAILED.
	 */
	public static final int DISCONNECTED = 0, CONNECTING = 1, SYNCHRONIZING = 2, CONNECTED = 3, FAILED = 4;
	/** The channel of a user in no channel. */
	private static final int LOBBY = 1;

	public class LocalBinder extends Binder {
		public AiLiaoService getService() {
			return AiLiaoService.this;
		}
	}

	/**
	 * sendVoice drops each frame while this is false; nothing in this class sets it.
	 */
	final AtomicBoolean bCanSpeak = new AtomicBoolean();
	private final IBinder binder = new LocalBinder();
	private final List<SdkEventListener> observers = new CopyOnWriteArrayList<SdkEventListener>();
	/**
	 * One thread writes every frame, so voice packets and commands never interleave on the stream.
	 */
	private final Executor sender = Executors.newSingleThreadExecutor();
	/**
	 * Concurrent because the reader thread fills it while callers search it in sessionOf.
	 */
	private final Map<Integer, MumbleProto.UserState> users = new ConcurrentHashMap<Integer, MumbleProto.UserState>();
	private final Map<String, MemberType> memberTypes = new HashMap<String, MemberType>();
	/**
	 * Each reader thread compares this with its own socket to learn whether it was replaced or
	 * ended.
	 */
	private volatile Socket socket;
	private volatile DataOutputStream out;
	private volatile int state = DISCONNECTED;
	/**
	 * The user's own session from ServerSync; it is 0 before any ServerSync, and connect does not
	 * reset it.
	 */
	private int session;
	private int channel = LOBBY;
	private int channelToJoin;
	private long trafficSend;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing port reads as 0, and a missing channel id as LOBBY.
		if (intent != null && "client.action.CONNECT".equals(intent.getAction())) {
			connect(intent.getStringExtra("client.extra.HOST"), intent.getIntExtra("client.extra.PORT", 0),
					MumbleProto.Authenticate.newBuilder().setUsername(intent.getStringExtra("client.extra.USERNAME"))
							.setPassword(intent.getStringExtra("client.extra.PASSWORD")).build(),
					intent.getIntExtra("clien.extra.CHANNEL_ID", LOBBY));
		}
		return START_NOT_STICKY;
	}

	public void registerObserver(SdkEventListener observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void unregisterObserver(SdkEventListener observer) {
		observers.remove(observer);
	}

	/** A connection this one replaces ends without an event. */
	private void connect(final String host, final int port, final Message login, int channelId) {
		// The new socket is published before the old one is closed, so the old reader thread sees
		// it was replaced and exits without an event.
		Socket old = socket;
		final Socket s = new Socket();
		socket = s;
		close(old);
		state = CONNECTING;
		channelToJoin = channelId;
		channel = LOBBY;
		users.clear();
		trafficSend = 0;
		new Thread(() -> {
			try {
				s.connect(new InetSocketAddress(host, port));
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				state = SYNCHRONIZING;
				send(login);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				// Ends when another connect replaces this socket or a Reject clears it.
				while (socket == s) {
					handle(MumbleProto.read(in));
				}
			} catch (IOException e) {
				// Only the current connection reports; a replaced or rejected one ends silently.
				if (socket == s) {
					socket = null;
					state = state == CONNECTED ? DISCONNECTED : FAILED;
					setRecording(false);
					emit(999, ErrorType.ErrorNetworkInvalid);
				}
			}
		}).start();
	}

	private void handle(MumbleProto.Msg m) {
		if (m instanceof MumbleProto.ServerSync) {
			// ServerSync ends the login: it gives the user's session, reports event 0 and asks to
			// move into the requested channel.
			session = ((MumbleProto.ServerSync) m).getSession();
			state = CONNECTED;
			emit(0, null);
			joinChannel(channelToJoin, null);
		} else if (m instanceof MumbleProto.Reject) {
			state = FAILED;
			// socket is cleared before closing, so the reader loop stops and a read failure caused
			// by the close is not reported a second time.
			Socket s = socket;
			socket = null;
			close(s);
			emit(999, ErrorType.ErrorEnterRoom);
		} else if (m instanceof MumbleProto.UserState) {
			onUserState((MumbleProto.UserState) m);
		} else if (m instanceof MumbleProto.UserRemove) {
			// A user leaving the server is reported (event 4) only if they were in the user's
			// channel.
			MumbleProto.UserState user = users.remove(((MumbleProto.UserRemove) m).getSession());
			if (here(user)) {
				emit(4, member(user.getName()));
			}
		} else if (m instanceof MumbleProto.ChannelState) {
			MumbleProto.ChannelState c = (MumbleProto.ChannelState) m;
			if (c.getChannelId() == channel) {
				for (SdkEventListener o : observers) {
					o.onChannelDetail(new ChannelInfo(String.valueOf(channel), c.getName()));
				}
			}
		} else if (m instanceof MumbleProto.ChannelRemove) {
			emit(14, ((MumbleProto.ChannelRemove) m).getChannelId());
		} else if (m instanceof MumbleProto.TalkState) {
			onTalkState((MumbleProto.TalkState) m);
		} else if (m instanceof MumbleProto.TunnelPacket && !users.get(session).getSelfDeaf()) {
			CoreManager.getInstance(this).play(((MumbleProto.TunnelPacket) m).getPacket().toByteArray());
		}
	}

	/** The server sends a user's whole state on every change. */
	private void onUserState(MumbleProto.UserState user) {
		// put returns the previous state, or null for a user not seen before, which here() treats
		// as outside the channel.
		MumbleProto.UserState old = users.put(user.getSession(), user);
		if (user.getSession() == session) {
			// On a move of the user's own: leave the old channel (4), report the new one (2), then
			// list each member already in it (3). Example: from channel 5 into 7, where "a" waits,
			// gives 4 for self, 2 with 7, then 3 for "a".
			if (user.getChannelId() != channel) {
				if (channel != LOBBY) {
					emit(4, member(user.getName()));
				}
				channel = user.getChannelId();
				memberTypes.clear();
				if (channel != LOBBY) {
					emit(2, channel);
					for (MumbleProto.UserState other : users.values()) {
						if (other != user && here(other)) {
							emit(3, member(other.getName()));
						}
					}
				}
			}
		} else if (here(old) != here(user)) {
			emit(here(user) ? 3 : 4, member(user.getName()));
		}
		// Mute changes are reported only for users who were and stay here: 5/6 for server mute,
		// 7/8 for self mute.
		if (here(old) && here(user)) {
			if (old.getMute() != user.getMute()) {
				emit(user.getMute() ? 5 : 6, member(user.getName()));
			}
			if (old.getSelfMute() != user.getSelfMute()) {
				emit(user.getSelfMute() ? 7 : 8, member(user.getName()));
			}
		}
	}

	/** Member types and talk modes travel as the ordinals of MemberType and TalkMode. */
	private void onTalkState(MumbleProto.TalkState talk) {
		MumbleProto.UserState user = users.get(talk.getSessionID());
		switch (talk.getType()) {
			case StartTalking:
				emit(10, member(user.getName()));
				break;
			case StopTalking:
				emit(9, member(user.getName()));
				break;
			case ChangeMemberType:
				// The wire value indexes MemberType: 0 Common, 1 Administrator.
				memberTypes.put(user.getName(), MemberType.values()[talk.getMemberType()]);
				// A copy goes out, since the receiver runs later on the main thread while this map
				// keeps changing.
				emit(11, new HashMap<String, MemberType>(memberTypes));
				break;
			case ChangeTalkMode:
				emit(12, TalkMode.values()[talk.getTalkMode()]);
				break;
		}
	}

	private boolean here(MumbleProto.UserState user) {
		return user != null && channel != LOBBY && user.getChannelId() == channel;
	}

	private SdkProtocol.MemberRequest member(String userId) {
		SdkProtocol.MemberRequest member = new SdkProtocol.MemberRequest();
		member.memberId = userId;
		return member;
	}

	/**
	 * Each observer gets the event on the calling thread; SdkEventListener then posts it to the
	 * main thread.
	 */
	private void emit(int msgId, Object param) {
		for (SdkEventListener o : observers) {
			o.onEvent(msgId, param);
		}
	}

	private void send(final Message m) {
		sender.execute(() -> {
			DataOutputStream o = out;
			try {
				if (o != null) {
					MumbleProto.write(o, m);
				}
			} catch (IOException e) {
				// A write failure closes the current socket, which ends its reader thread with an
				// ErrorNetworkInvalid event.
				close(socket);
			}
		});
	}

	private static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// closed already
		}
	}

	/**
	 * Linear search by user id (the user's name); returns 0 when no user has it.
	 */
	private int sessionOf(String userId) {
		for (MumbleProto.UserState user : users.values()) {
			if (user.getName().equals(userId)) {
				return user.getSession();
			}
		}
		return 0;
	}

	private MumbleProto.UserState.UserStateBuilder user(int sessionId) {
		return MumbleProto.UserState.newBuilder().setSession(sessionId);
	}

	private MumbleProto.TalkState.TalkStateBuilder talk(TalkStateType type) {
		return MumbleProto.TalkState.newBuilder().setChannelid(channel).setType(type);
	}

	/**
	 * Called on the capture thread for each 20 ms frame: 8000 / 50 samples × 2 bytes = 320 bytes,
	 * so one second of talking adds 16000 to trafficSend.
	 */
	void sendVoice(byte[] frame) {
		if (bCanSpeak.get()) {
			trafficSend += frame.length;
			send(MumbleProto.TunnelPacket.newBuilder().setPacket(ByteString.copyFrom(frame)).build());
		}
	}

	public void kickMember(String userId) {
		send(MumbleProto.UserRemove.newBuilder().setSession(sessionOf(userId)).build());
	}

	public void changeUserType(String userId, int memberType) {
		send(talk(TalkStateType.ChangeMemberType).setSessionID(sessionOf(userId)).setMemberType(memberType).build());
	}

	public void changeTalkMode(int talkMode) {
		send(talk(TalkStateType.ChangeTalkMode).setTalkMode(talkMode).build());
	}

	public void makeMemberMute(String userId) {
		send(user(sessionOf(userId)).setMute(true).build());
	}

	public void makeMemberUnMute(String userId) {
		send(user(sessionOf(userId)).setMute(false).build());
	}

	public void makeMemberDeaf(String userId) {
		send(user(sessionOf(userId)).setDeaf(true).build());
	}

	public void makeMemberUnDeaf(String userId) {
		send(user(sessionOf(userId)).setDeaf(false).build());
	}

	public void makeMemberMuteAndDeaf(String userId) {
		send(user(sessionOf(userId)).setMute(true).setDeaf(true).build());
	}

	public void makeMemberUnMuteAndDeaf(String userId) {
		send(user(sessionOf(userId)).setMute(false).setDeaf(false).build());
	}

	public void selfDeaf() {
		send(user(session).setSelfDeaf(true).build());
	}

	public void selfUnDeaf() {
		send(user(session).setSelfDeaf(false).build());
	}

	public void selfMute() {
		send(user(session).setSelfMute(true).build());
	}

	public void selfUnMute() {
		send(user(session).setSelfMute(false).build());
	}

	public void selfMuteAndDeaf() {
		send(user(session).setSelfMute(true).setSelfDeaf(true).build());
	}

	public void selfUnMuteAndDeaf() {
		send(user(session).setSelfMute(false).setSelfDeaf(false).build());
	}

	public void startTalking() {
		send(talk(TalkStateType.StartTalking).build());
	}

	public void stopTalking() {
		send(talk(TalkStateType.StopTalking).build());
	}

	/** Captures the microphone while on. */
	public void setRecording(boolean on) {
		// A second start while capturing is ignored by CoreManager, and the first consumer stays.
		CoreManager.getInstance(this).record(on ? this::sendVoice : null);
	}

	/** Moves the user to a channel (1: none). Channels here have no passwords, so password is not sent. */
	public void joinChannel(int channelId, String password) {
		// Only a move request; channel and the join events change when the server answers with the
		// user's new state.
		send(user(session).setChannelId(channelId).build());
	}

	/** The connection ends with an ErrorNetworkInvalid event, as when the server drops it. */
	public void doConnectionDisconnect() {
		// socket is left set, so the reader thread reports the failure, stops recording and moves
		// state to DISCONNECTED, or to FAILED if never connected.
		close(socket);
	}

	public int getConnectionState() {
		return state;
	}

	/** Bytes of voice sent on this connection. */
	public long getTrafficSend() {
		return trafficSend;
	}
}
