package com.sytetec.stub.server;

import com.google.protobuf.Message;
import com.taldelor.MumbleProto;
import com.taldelor.MumbleProto.TalkState.TalkStateType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the voice channel's servers, both at voichannel.example:64738 (MumbleProto frames
 * over TCP, see com.taldelor.MumbleProto): the SDK server, which hands out channel tokens for a
 * room (TextMessage with the room id, answered with the token, or "" for no room) and keeps
 * nicknames (UserState user_id + name; QueryUsers ids, answered with ids and names), and the voice
 * server the tokens name. A token is good for one login: Authenticate (username = user id,
 * password = the login JSON with the roomId) is refused (Reject) when the room has no unused token
 * or the user is on already. A logged-in user is in the lobby (channel 1) and moves with UserState
 * channel_id; the room's channel is room id + 1. The first user of a channel is its administrator
 * (member types and talk modes as the ordinals of the app's MemberType and TalkMode); an
 * administrator may mute, deafen and kick members and set types and the talk mode. Every change
 * of a user goes to every user as that user's whole UserState; talk states and types go to the
 * channel; voice (TunnelPacket) goes to the channel's other members who hear.
 */
public final class VoiceServer {
	static final String HOST = "voichannel.example";
	static final int PORT = 64738;
	private static final int LOBBY = 1;
	private static final int COMMON = 0;
	private static final int ADMINISTRATOR = 1;
	private static boolean started;
	private static final List<Session> sessions = new ArrayList<>();
	/** Tokens handed out and not used yet, by room. */
	private static final Map<Integer, Integer> tokens = new HashMap<>();
	/** Member types by channel and user. */
	private static final Map<Integer, Map<String, Integer>> types = new HashMap<>();
	private static final Map<Integer, Integer> talkModes = new HashMap<>();
	private static final Map<Integer, String> nicknames = new HashMap<>();
	private static int lastSession;

	private VoiceServer() {
	}

	/** Starts the server once per JVM; a port already taken (by another sandbox's copy) counts as started. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						new Session(server.accept()).start();
					} catch (IOException e) {
						return;
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
		} catch (BindException e) {
			// served already
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A room's channel token as the app server hands it out (qj_roomid). */
	public static String channelToken(int roomId) {
		return token("{\"channelId\":\"" + (roomId + 1) + "\",\"roomId\":" + roomId + "}");
	}

	private static String token(String json) {
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private static final class Session extends Thread {
		final Socket socket;
		final DataOutputStream out;
		int id;
		String name;
		int channel = LOBBY;
		boolean mute, deaf, selfMute, selfDeaf;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			setDaemon(true);
		}

		@Override
		public void run() {
			synchronized (VoiceServer.class) {
				sessions.add(this);
			}
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					MumbleProto.Msg m = MumbleProto.read(in);
					synchronized (VoiceServer.class) {
						handle(this, m);
					}
				}
			} catch (IOException e) {
				synchronized (VoiceServer.class) {
					sessions.remove(this);
					if (id != 0) {
						broadcast(MumbleProto.UserRemove.newBuilder().setSession(id).build());
					}
				}
			}
		}

		void send(Message m) {
			try {
				MumbleProto.write(out, m);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private static void handle(Session s, MumbleProto.Msg m) {
		if (m instanceof MumbleProto.TextMessage) {
			int room = number(((MumbleProto.TextMessage) m).getMessage());
			String token = "";
			if (room > 0) {
				tokens.merge(room, 1, Integer::sum);
				token = token("{\"ip\":\"" + HOST + "\",\"port\":" + PORT + ",\"udpPort\":" + PORT + ",\"channelId\":"
						+ (room + 1) + ",\"roomId\":" + room + "}");
			}
			s.send(MumbleProto.TextMessage.newBuilder().setMessage(token).build());
		} else if (m instanceof MumbleProto.QueryUsers) {
			MumbleProto.QueryUsers.QueryUsersBuilder names = MumbleProto.QueryUsers.newBuilder();
			for (int id : ((MumbleProto.QueryUsers) m).getIdsList()) {
				names.addIds(id).addNames(nicknames.getOrDefault(id, ""));
			}
			s.send(names.build());
		} else if (m instanceof MumbleProto.Authenticate) {
			login(s, (MumbleProto.Authenticate) m);
		} else if (m instanceof MumbleProto.UserState && s.id == 0) {
			MumbleProto.UserState user = (MumbleProto.UserState) m;
			nicknames.put(user.getUserId(), user.getName());
		} else if (s.id == 0) {
			return;
		} else if (m instanceof MumbleProto.UserState) {
			change(s, (MumbleProto.UserState) m);
		} else if (m instanceof MumbleProto.UserRemove) {
			Session target = session(((MumbleProto.UserRemove) m).getSession());
			if (target != null && admin(s, target)) {
				broadcast(m);
				target.close();
			}
		} else if (m instanceof MumbleProto.TalkState) {
			talk(s, (MumbleProto.TalkState) m);
		} else if (m instanceof MumbleProto.TunnelPacket && !s.mute && !s.selfMute) {
			for (Session other : members(s.channel)) {
				if (other != s && !other.deaf && !other.selfDeaf) {
					other.send(m);
				}
			}
		}
	}

	private static void login(Session s, MumbleProto.Authenticate login) {
		int room;
		try {
			room = new JSONObject(login.getPassword()).optInt("roomId");
		} catch (JSONException e) {
			room = 0;
		}
		boolean online = false;
		for (Session other : sessions) {
			online |= other.id != 0 && other.name.equals(login.getUsername());
		}
		if (tokens.getOrDefault(room, 0) == 0 || online) {
			s.send(MumbleProto.Reject.newBuilder().setType(online ? MumbleProto.Reject.RejectType.UsernameInUse
					: MumbleProto.Reject.RejectType.WrongUserPW).setReason(online ? "already on" : "no token").build());
			s.close();
			return;
		}
		tokens.merge(room, -1, Integer::sum);
		s.id = ++lastSession;
		s.name = login.getUsername();
		s.send(MumbleProto.ServerSync.newBuilder().setSession(s.id).build());
		for (Session other : sessions) {
			if (other.id != 0 && other != s) {
				s.send(state(other));
			}
		}
		broadcast(state(s));
	}

	private static void change(Session s, MumbleProto.UserState change) {
		Session target = change.hasSession() ? session(change.getSession()) : s;
		if (target == null) {
			return;
		}
		if ((change.hasMute() || change.hasDeaf()) && admin(s, target)) {
			target.mute = change.hasMute() ? change.getMute() : target.mute;
			target.deaf = change.hasDeaf() ? change.getDeaf() : target.deaf;
		}
		if (target == s) {
			s.selfMute = change.hasSelfMute() ? change.getSelfMute() : s.selfMute;
			s.selfDeaf = change.hasSelfDeaf() ? change.getSelfDeaf() : s.selfDeaf;
		}
		if (target == s && change.hasChannelId() && change.getChannelId() != s.channel) {
			move(s, change.getChannelId());
		} else {
			broadcast(state(target));
		}
	}

	/** The newcomer learns the channel, every member's type and the talk mode; the members learn its type. */
	private static void move(Session s, int channel) {
		s.channel = channel;
		broadcast(state(s));
		if (channel == LOBBY) {
			return;
		}
		s.send(MumbleProto.ChannelState.newBuilder().setChannelId(channel).setParent(LOBBY)
				.setName("Room " + (channel - 1)).build());
		Map<String, Integer> channelTypes = types.computeIfAbsent(channel, c -> new HashMap<>());
		channelTypes.putIfAbsent(s.name, channelTypes.containsValue(ADMINISTRATOR) ? COMMON : ADMINISTRATOR);
		for (Session member : members(channel)) {
			s.send(type(member));
			if (member != s) {
				member.send(type(s));
			}
		}
		s.send(talk(channel, TalkStateType.ChangeTalkMode).setTalkMode(talkModes.getOrDefault(channel, 0)).build());
	}

	private static void talk(Session s, MumbleProto.TalkState talk) {
		Session target = talk.hasSessionID() ? session(talk.getSessionID()) : s;
		switch (talk.getType()) {
			case StartTalking:
			case StopTalking:
				toChannel(s.channel, talk(s.channel, talk.getType()).setSessionID(s.id).build());
				break;
			case ChangeMemberType:
				if (target != null && admin(s, target)) {
					types.get(s.channel).put(target.name, talk.getMemberType());
					toChannel(s.channel, type(target));
				}
				break;
			case ChangeTalkMode:
				if (admin(s, s)) {
					talkModes.put(s.channel, talk.getTalkMode());
					toChannel(s.channel, talk(s.channel, TalkStateType.ChangeTalkMode).setTalkMode(talk.getTalkMode())
							.build());
				}
				break;
		}
	}

	private static MumbleProto.TalkState.TalkStateBuilder talk(int channel, TalkStateType type) {
		return MumbleProto.TalkState.newBuilder().setChannelid(channel).setType(type);
	}

	private static Message type(Session member) {
		return talk(member.channel, TalkStateType.ChangeMemberType).setSessionID(member.id)
				.setMemberType(types.get(member.channel).get(member.name)).build();
	}

	private static Message state(Session user) {
		return MumbleProto.UserState.newBuilder().setSession(user.id).setName(user.name).setChannelId(user.channel)
				.setMute(user.mute).setDeaf(user.deaf).setSelfMute(user.selfMute).setSelfDeaf(user.selfDeaf).build();
	}

	/** An administrator of the channel target is in. */
	private static boolean admin(Session s, Session target) {
		Map<String, Integer> channelTypes = types.get(target.channel);
		return s.channel == target.channel && channelTypes != null
				&& Integer.valueOf(ADMINISTRATOR).equals(channelTypes.get(s.name));
	}

	private static Session session(int id) {
		for (Session s : sessions) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	private static List<Session> members(int channel) {
		List<Session> members = new ArrayList<>();
		for (Session s : sessions) {
			if (s.id != 0 && s.channel == channel) {
				members.add(s);
			}
		}
		return members;
	}

	private static void broadcast(Message m) {
		for (Session s : new ArrayList<>(sessions)) {
			if (s.id != 0) {
				s.send(m);
			}
		}
	}

	private static void toChannel(int channel, Message m) {
		for (Session s : members(channel)) {
			s.send(m);
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
