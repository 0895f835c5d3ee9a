package com.taldelor.service.sdk;

import com.google.protobuf.Message;
import com.taldelor.MumbleProto;
import com.taldelor.service.SdkEventListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The connection to the SDK server, whose address the SDK keeps: it hands out channel tokens
 * (asked with a TextMessage holding the room id, answered with one holding the token), keeps the
 * users' nicknames (UserState: user_id, name) and looks them up (QueryUsers: ids, answered with
 * ids and names). User ids are numbers. Requests go out one at a time on a thread of their own and
 * open the connection when it is closed; answers reach the listener from the reading thread.
 */
public class SdkClient {
	static final String HOST = "voichannel.example";
	static final int PORT = 64738;
	private static SdkClient instance;
	private final Executor sender = Executors.newSingleThreadExecutor();
	private SdkEventListener listener;
	private Socket socket;
	private DataOutputStream out;

	public static synchronized SdkClient getInstance() {
		if (instance == null) {
			instance = new SdkClient();
		}
		return instance;
	}

	public void setListener(SdkEventListener listener) {
		this.listener = listener;
	}

	/** Opens the connection; a failure here is left to the first request. */
	public void start() {
		send(null);
	}

	public void modifyUserInfo(String userId, String nickname) {
		send(MumbleProto.UserState.newBuilder().setUserId(Integer.parseInt(userId)).setName(nickname).build());
	}

	public void setUserNames(String userId, List<String> userIds) {
		MumbleProto.QueryUsers.QueryUsersBuilder query = MumbleProto.QueryUsers.newBuilder();
		for (String id : userIds) {
			query.addIds(Integer.parseInt(id));
		}
		send(query.build());
	}

	public void sendText(String text) {
		send(MumbleProto.TextMessage.newBuilder().setMessage(text).build());
	}

	private void send(final Message m) {
		sender.execute(() -> {
			try {
				if (socket == null) {
					open();
				}
				if (m != null) {
					MumbleProto.write(out, m);
				}
			} catch (IOException e) {
				close(socket);
				if (m != null) {
					listener.onSdkError();
				}
			}
		});
	}

	private void open() throws IOException {
		final Socket s = new Socket(HOST, PORT);
		socket = s;
		out = new DataOutputStream(s.getOutputStream());
		new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					MumbleProto.Msg m = MumbleProto.read(in);
					if (m instanceof MumbleProto.TextMessage) {
						listener.onToken(((MumbleProto.TextMessage) m).getMessage());
					} else if (m instanceof MumbleProto.QueryUsers) {
						MumbleProto.QueryUsers names = (MumbleProto.QueryUsers) m;
						Map<String, String> nicknames = new HashMap<String, String>();
						for (int i = 0; i < names.getIdsCount(); i++) {
							nicknames.put(String.valueOf(names.getIds(i)), names.getNames(i));
						}
						listener.onNicknames(nicknames);
					}
				}
			} catch (IOException e) {
				sender.execute(() -> close(s));
			}
		}).start();
	}

	/** Runs on the sending thread. */
	private void close(Socket s) {
		if (s == socket) {
			socket = null;
		}
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// closed already
		}
	}
}
