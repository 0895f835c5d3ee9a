/*
 * Drives VoiceChannelManager against VoiceServer and reads the outcome from the broadcasts
 * Robolectric records. setUp clears the app singletons and the QinjiaManager and VoiChannelAPI
 * instances, binds a real AiLiaoService, opens the database for a new user id and initialises the
 * SDK. tearDown exits the channel and waits until the service is no longer connected. Every wait
 * goes through await, which hands started-service intents to onStartCommand and idles the main
 * looper, since nothing else delivers them here. Peer speaks the protocol over its own socket and
 * records what it receives, so tests can count messages by type.
 */
package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sytetec.music.api.VoiceChannelManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.protobuf.Message;
import com.sytetec.music.Singletons;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.qinjia_lib.QinjiaManager;
import com.sytetec.stub.server.VoiceServer;
import com.taldelor.MumbleProto;
import com.taldelor.MumbleProto.TalkState.TalkStateType;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.VoiChannelAPI;
import com.taldelor.service.AiLiaoService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The voice channel of a live room through VoiceChannelManager (as RoomManager drives it) and the
 * action_room_* broadcasts it sends, against the stand-in voice server. Another member is a
 * second client on the wire (Peer). Android's part is played here: the bound AiLiaoService gets
 * the intents VoiceManager starts it with, and the microphone gives 20 ms of silence per read.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
	/** Rooms and users are new in each test: the server lives as long as the JVM. */
	static int last = 1000;

	/**
	 * JUnit builds a new instance per test, so room and me take fresh numbers from last: with last
	 * at 1000, room is 1001 and me is 1002.
	 */
	Application app = RuntimeEnvironment.getApplication();
	AiLiaoService service;
	VoiceChannelManager manager;
	int room = ++last;
	String me = String.valueOf(++last);
	List<Peer> peers = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The server is started before the singletons are reset.
		VoiceServer.start();
		Singletons.reset();
		// These SDK singletons are not covered by Singletons.reset, so they are cleared here by
		// reflection.
		for (Class<?> c : new Class<?>[] { QinjiaManager.class, VoiChannelAPI.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		microphone();
		service = Robolectric.setupService(AiLiaoService.class);
		ComponentName name = new ComponentName(app, AiLiaoService.class);
		// Binding AiLiaoService returns this very service's binder, so the manager and the test
		// act on one service.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
		// Opens the user's database and stores id and first_name as a login would, with no server
		// round trip.
		InstantDatabase.getInstance().open(app, me);
		UserManager.getInstance().saveStringPreference("id", me);
		UserManager.getInstance().saveStringPreference("first_name", "Ann");
		// Cleared so the manager is built anew and binds to this test's service.
		VoiceChannelManager.instance = null;
		manager = VoiceChannelManager.getInstance();
		manager.initSdk(app);
	}

	@After
	public void tearDown() throws Exception {
		// Runs even after a test has already exited; the wait then ends as soon as the service is
		// not connected.
		manager.exitChannel2();
		await("the voice connection closes", () -> service.getConnectionState() != AiLiaoService.CONNECTED);
		for (Peer peer : peers) {
			// Closing the socket ends the Peer's reading thread through its IOException.
			peer.socket.close();
		}
	}

	@Test
	public void joinsTheRoomsChannelWithItsToken() throws Exception {
		// The token comes straight from VoiceServer, so no token request is made.
		manager.joinChannel2(VoiceServer.channelToken(room), "Room");
		await("joined", () -> heard(actionJoinChannel, null) != null);
		assertTrue(heard(actionJoinChannel, null).getBooleanExtra("success", false));
		assertTrue(QinjiaManager.getInstance().isConnected());
		await("the channel's detail", () -> heard(actionChannelDetail, null) != null);
		// The channel reported is room + 1, the same channel Peer joins.
		assertEquals(String.valueOf(room + 1), heard(actionChannelDetail, null).getStringExtra("channel"));
	}

	@Test
	public void aMemberJoinsAndTalksAndSoDoesTheBroadcaster() throws Exception {
		join();
		// Each Peer takes a new user id, which is also the userId extra its broadcasts carry.
		Peer peer = new Peer(room, String.valueOf(++last));
		await("the member", () -> heard(actionChannelMember, peer.name) != null);
		peer.talk(TalkStateType.StartTalking);
		await("the member talks", () -> heard(actionStartTalking, peer.name) != null);
		peer.talk(TalkStateType.StopTalking);
		await("the member stops", () -> heard(actionStopTalking, peer.name) != null);

		manager.startTalking2();
		await("the broadcaster talks", () -> heard(actionStartTalking, me) != null);
		// More than three TunnelPackets must reach the peer before the traffic count is checked.
		await("the member hears the voice", () -> peer.count(MumbleProto.TunnelPacket.class) > 3);
		// 4 × 320 = 1280 bytes sent at least.
		assertTrue(VoiChannelAPI.getInstance().getCurrentVoiceTrafficSend() >= 4 * 320);
		manager.stopTalking2();
		await("the broadcaster stops", () -> heard(actionStopTalking, me) != null);
	}

	@Test
	public void theAdministratorSilencesAMemberAndMutesItself() throws Exception {
		join();
		Peer peer = new Peer(room, String.valueOf(++last));
		await("the member", () -> heard(actionChannelMember, peer.name) != null);
		VoiChannelAPI.getInstance().muteMember(peer.name);
		await("silenced", () -> heard(actionSilencedStateChanged, peer.name) != null);
		assertTrue(heard(actionSilencedStateChanged, peer.name).getBooleanExtra("silenced", false));
		VoiChannelAPI.getInstance().unmuteMember(peer.name);
		// The missing-extra default is true, so the wait goes on until the latest silenced
		// broadcast for the peer says false.
		await("heard again", () -> !heard(actionSilencedStateChanged, peer.name).getBooleanExtra("silenced", true));

		VoiChannelAPI.getInstance().selfMuteAndDeafen();
		await("muted", () -> heard(actionMuteStateChanged, null) != null);
		assertTrue(heard(actionMuteStateChanged, null).getBooleanExtra("muted", false));
	}

	@Test
	public void exitLeavesTheChannel() throws Exception {
		join();
		Peer peer = new Peer(room, String.valueOf(++last));
		manager.exitChannel2();
		await("exit", () -> heard(actionExit, null) != null);
		await("the member sees the broadcaster go", () -> peer.count(MumbleProto.UserRemove.class) == 1);
		assertFalse(QinjiaManager.getInstance().isConnected());
	}

	@Test
	public void aRefusedLoginReachesTheListener() throws Exception {
		// This Peer logs in first as the same user, so the manager's login is refused; its Reject
		// skips the channel join in Peer's constructor.
		new Peer(room, me); // the same user, on another device
		manager.joinChannel2(VoiceServer.channelToken(room), "Room");
		await("the error", () -> heard(actionError, null) != null);
		assertEquals(ErrorType.ErrorEnterRoom, heard(actionError, null).getSerializableExtra("errorType"));
		assertEquals(null, heard(actionJoinChannel, null));
	}

	/** A token is spent by its login: joining again with the stored one is refused, and a new one is asked for. */
	@Test
	public void aSpentTokenIsReplacedWithoutAnError() throws Exception {
		join();
		manager.exitChannel2();
		// Waits for both the exit broadcast and DISCONNECTED, so nothing from the first session is
		// recorded after the clear.
		await("exit", () -> heard(actionExit, null) != null
				&& service.getConnectionState() == AiLiaoService.DISCONNECTED);
		// After the clear, the error check below sees only what the second join broadcast.
		shadowOf(app).clearBroadcastIntents();
		join();
		assertEquals(null, heard(actionError, null));
	}

	/**
	 * Member types come as a map of user ids: a common member may not talk while only administrators
	 * may, and talks once made one.
	 */
	@Test
	public void aCommonMemberTalksOnceMadeAdministrator() throws Exception {
		Peer admin = new Peer(room, String.valueOf(++last));
		join();
		// Counts are taken before the change, so the wait needs a new broadcast rather than one
		// from the join.
		int modes = count(actionTalkModeChanged);
		// Sends talk mode 1 as the Peer, with the value passed as it stands.
		admin.send(MumbleProto.TalkState.newBuilder().setType(TalkStateType.ChangeTalkMode).setTalkMode(1).build());
		await("the talk mode", () -> count(actionTalkModeChanged) > modes);
		manager.startTalking2();
		// The session the Peer saw for me; 0 if no UserState named me arrived.
		int mine = admin.sessionOf(me);
		admin.send(MumbleProto.TalkState.newBuilder().setType(TalkStateType.StartTalking).build());
		// The Peer's own StartTalking comes back to it once, while none has come for mine despite
		// startTalking2.
		await("the administrator's own talk", () -> admin.talks(admin.session) == 1);
		assertEquals(0, admin.talks(mine));

		// Sets member type 1 on my session; the earlier startTalking2 then has to show up as a
		// broadcast.
		admin.send(MumbleProto.TalkState.newBuilder().setType(TalkStateType.ChangeMemberType).setSessionID(mine)
				.setMemberType(1).build());
		await("talking", () -> heard(actionStartTalking, me) != null);
	}

	/** The microphone gives 20 ms of silence per read, as a real one paces its reads. */
	public static void microphone() {
		// Every microphone read is answered by this source instead of a device.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Reports 0 bytes when the sleep is interrupted.
					return 0;
				}
				// Reports the full size as read without writing into data.
				return size;
			}
		});
	}

	void join() throws Exception {
		// Counts are taken first, so a second join in the same test waits for new broadcasts and
		// not the old ones.
		int joins = count(actionJoinChannel), modes = count(actionTalkModeChanged);
		manager.joinChannel2(VoiceServer.channelToken(room), "Room");
		await("joined", () -> count(actionJoinChannel) > joins);
		// the channel's member types, then its talk mode
		await("the member types", () -> heard(actionMemberTypesChanged, null) != null);
		await("the talk mode", () -> count(actionTalkModeChanged) > modes);
	}

	/** The last broadcast of action (about userId if not null). */
	Intent heard(String action, String userId) {
		// Keeps the last match, so the latest state wins; a null userId matches any user.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())
					&& (userId == null || userId.equals(intent.getStringExtra("userId")))) {
				last = intent;
			}
		}
		return last;
	}

	int count(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper, and starts the service as Android would, until done. */
	void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails with the given text after ten seconds.
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			// Each started-service intent is taken once and handed to the service with startId 1.
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				service.onStartCommand(started, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep lets the socket threads move on between rounds.
			Thread.sleep(10);
		}
	}

	/** Another member's client: asks for a token, logs in and joins the room's channel. */
	class Peer {
		final String name;
		/**
		 * The socket opens before the constructor body runs, so the reading thread below can start
		 * on it at once.
		 */
		final Socket socket = new Socket("voichannel.example", 64738);
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		final List<MumbleProto.Msg> got = new CopyOnWriteArrayList<>();
		int session;

		Peer(int room, String name) throws Exception {
			this.name = name;
			// Added first, so tearDown closes its socket even if a later wait in the constructor
			// fails.
			peers.add(this);
			// Appends each message until the socket closes.
			new Thread(() -> {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						got.add(MumbleProto.read(in));
					}
				} catch (IOException e) {
					// closed
				}
			}).start();
			// Asks for a token by sending the room id as text; only the reply's arrival is
			// awaited.
			send(MumbleProto.TextMessage.newBuilder().setMessage(String.valueOf(room)).build());
			await("a token", () -> count(MumbleProto.TextMessage.class) == 1);
			// The password is a JSON object with the room id, not the token.
			send(MumbleProto.Authenticate.newBuilder().setUsername(name).setPassword("{\"roomId\":" + room + "}")
					.build());
			// A ServerSync or a Reject ends the wait, so a refused login does not time out here.
			await("the login", () -> count(MumbleProto.ServerSync.class) + count(MumbleProto.Reject.class) == 1);
			// Only after a ServerSync: the session it gives is used to move into channel room + 1,
			// and the Peer then waits for one ChannelState.
			for (MumbleProto.Msg m : got) {
				if (m instanceof MumbleProto.ServerSync) {
					session = ((MumbleProto.ServerSync) m).getSession();
					send(MumbleProto.UserState.newBuilder().setSession(session).setChannelId(room + 1).build());
					await("the channel", () -> count(MumbleProto.ChannelState.class) == 1);
				}
			}
		}

		void send(Message m) throws IOException {
			MumbleProto.write(out, m);
		}

		void talk(TalkStateType type) throws IOException {
			send(MumbleProto.TalkState.newBuilder().setType(type).build());
		}

		int count(Class<?> type) {
			int n = 0;
			for (MumbleProto.Msg m : got) {
				n += type.isInstance(m) ? 1 : 0;
			}
			return n;
		}

		/**
		 * The first UserState whose name equals user gives the session; 0 if none has come.
		 */
		int sessionOf(String user) {
			for (MumbleProto.Msg m : got) {
				if (m instanceof MumbleProto.UserState && ((MumbleProto.UserState) m).getName().equals(user)) {
					return ((MumbleProto.UserState) m).getSession();
				}
			}
			return 0;
		}

		/** Start-talking notices the server sent this member about a session. */
		int talks(int ofSession) {
			int n = 0;
			for (MumbleProto.Msg m : got) {
				boolean start = m instanceof MumbleProto.TalkState
						&& ((MumbleProto.TalkState) m).getType() == TalkStateType.StartTalking;
				// Counts StartTalking notices for the given session only.
				n += start && ((MumbleProto.TalkState) m).getSessionID() == ofSession ? 1 : 0;
			}
			return n;
		}
	}
}
