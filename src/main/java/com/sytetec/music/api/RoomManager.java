/*
 * Holds the client's current room and turns room actions into RoomManager2 requests keyed by the
 * room's track id. Replies come back through small callback classes that call notifyResult,
 * notifyError or notifyTimeout, which post the listener call to a main-looper handler. A receiver
 * registered at construction updates playing state, speaker volume and the pending mic holder from
 * room and voice-channel broadcasts. exitRoom and closeRoom tear down local voice and playback
 * before sending their request.
 */
package com.sytetec.music.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytetec.music.App;
import com.sytetec.music.model.PlaybackState;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomManager {
	/**
	 * Callback contract for room requests; the notify methods invoke it only from Runnables posted
	 * to the main looper.
	 */
	public interface RoomListener {
		public void onError(int errorCode, String result);

		public void onResult(JSONObject result);
	}

	public interface RoomDataListener extends RoomListener {
		public void onData(JSONObject result);
	}

	static RoomManager instance;
	static String TAG = RoomManager.class.getName();
	/**
	 * Current room state; every method that checks getRoom() returns without a request or listener
	 * call while it is null.
	 */
	PlaybackState room;
	/**
	 * Snapshot of the last room, taken by releaseRoom just before room is cleared.
	 */
	PlaybackState previousRoom;
	/**
	 * Bound to the main looper, so listener calls posted by the notify methods run on the UI
	 * thread whatever thread the reply arrived on.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	AudioManager audioManager;
	boolean muted;
	/**
	 * Stored by joinRoom, cleared by releaseRoom and reused by rejoinRoom.
	 */
	RoomDataListener dataListener;
	RoomReceiver receiver;

	/**
	 * Every construction registers its own receiver on the application context; getInstance keeps
	 * this to one instance.
	 */
	public RoomManager() {
		audioManager = (AudioManager) App.getApp().getSystemService(
				Context.AUDIO_SERVICE);
		registerReceivers();
	}

	public static synchronized RoomManager getInstance() {
		if (instance == null) {
			instance = new RoomManager();
		}
		return instance;
	}

	class RoomReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 直播结束
			if (action.equals("com.sytetec.music.br.recstoplive")) {
				// Runs before the room check below, so a stop-live event for a room this user owns
				// unmutes and rebroadcasts selfroomstoplive even with no current room; the same
				// action also reaches the later branch that stops playback.
				String room_id = null;
				if (intent.hasExtra("room_id")) {
					room_id = intent
							.getStringExtra("room_id");
					if (UserManager.getInstance().isCurrentRoomOwner(room_id)) {
						setMuted(false);
						Intent bIntent = new Intent(
								"com.sytetec.music.action.selfroomstoplive");
						context.sendBroadcast(bIntent);
					}
				}
			}
			if (getRoom() == null) {
				return;
			}
			// Events for another room are dropped; an intent with no room_id extra, or a null one,
			// is treated as belonging to the current room.
			if (intent.hasExtra("room_id") && intent.getStringExtra("room_id") != null) {
				if (!intent.getStringExtra("room_id").equals(
						getRoom().getTrackId())) {
					return;
				}
			}
			if (action.equals(VoiceChannelManager.actionJoinChannel)) {

				getRoom().setPlaying(true);
			} else if (action.equals(VoiceChannelManager.actionStartTalking)) {

				// 有人说话时，非当前主播自动减弱直播音
				if (getRoom().isShuffle()) {
					// Example: the owner or the current mic holder gets setVolume2(0), any other
					// listener gets 30; the stop-talking branch then sets 100 for every role.
					int value = 0;
					if (!(isMicOwner() || isOwner())) {
						value = 30;
					}
					RoomMusicManager.getInstance().setVolume2(value);
				}
			} else if (action.equals(VoiceChannelManager.actionStopTalking)) {
				// 主播说话后自动增强直播音
				if (getRoom().isShuffle()) {
					RoomMusicManager.getInstance().setVolume2(100);
				}
			} else if (action.equals("com.sytetec.music.br.recvoicelive")) {
				// qj_roomid becomes the room's artist name and marks it playing; startVoice still
				// runs without the extra but joins the channel only if the room is already playing
				// with an artist name.
				if (intent.hasExtra("qj_roomid")
						&& intent.getStringExtra("qj_roomid") != null) {
					getRoom().setArtistName(
							intent.getStringExtra("qj_roomid"));
					getRoom().setPlaying(true);
				}
				startVoice();
			} else if (action.equals("com.sytetec.music.br.recstoplive")) {
				getRoom().setPlaying(false);
				stopMusic();
			} else if (action.equals("com.sytetec.music.br.recconnectline")) {
				// The user extra is parsed as JSON and its id and first_name become the pending
				// PlayMode that isMicOwner compares against; any exception, such as a missing
				// field, is printed and leaves the pending settings unchanged.
				try {
					String user = intent.getStringExtra("user");
					JSONObject object = new JSONObject(user);

					String id = object.getString("id");
					String name = object.getString("first_name");
					if (id != null) {
						PlaybackState.PlayMode pendingSettings = new PlaybackState.PlayMode();
						pendingSettings.setId(id);
						pendingSettings.setTitle(name);

						getRoom().setPendingSettings(pendingSettings);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals("com.sytetec.music.br.rechangup")) {
				// Clearing the pending settings makes isMicOwner false until the next connect-line
				// event.
				getRoom().setPendingSettings((PlaybackState.PlayMode) null);
			}
		}
	}

	private void registerReceivers() {
		receiver = new RoomReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.br.recenterroom");
		filter.addAction("com.sytetec.music.br.recexitroom");
		filter.addAction("com.sytetec.music.br.recvoicelive");
		filter.addAction("com.sytetec.music.br.recwaitmicrophone");
		filter.addAction("com.sytetec.music.br.recdelivermsg");
		filter.addAction("com.sytetec.music.br.recbanspeak");
		filter.addAction("com.sytetec.music.br.recstoplive");
		filter.addAction("com.sytetec.music.br.recconnectline");
		filter.addAction("com.sytetec.music.br.rechangup");
		filter.addAction(VoiceChannelManager.actionJoinChannel);
		filter.addAction(VoiceChannelManager.actionStartTalking);
		filter.addAction(VoiceChannelManager.actionStopTalking);
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver these actions; earlier versions use the two-argument form without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			App.getApp().registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			App.getApp().registerReceiver(receiver, filter);
		}
	}

	/**
	 * Like the other room-scoped senders, it does nothing when no room is current, and the
	 * listener then gets no call at all.
	 */
	public void sendMessage(String text, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomMessage(roomId, text, 0,
					new SendMessageCallback(this, listener));
		}
	}

	/**
	 * The per-request callback classes call these three methods; each wraps the listener in a
	 * Runnable, so a null listener is tolerated and simply skipped.
	 */
	void notifyResult(JSONObject response, final RoomListener listener) {
		handler.post(new DataNotifier(this, listener, response));
	}

	void notifyError(int code, String message, final RoomListener listener) {
		handler.post(new ErrorNotifier(this, listener, code, message));
	}

	void notifyTimeout(final RoomListener listener) {
		handler.post(new TimeoutTask(this, listener));
	}

	void notifyData(JSONObject response, final RoomDataListener listener) {
		handler.post(new ResultRunnable(this, listener, response));
	}

	/**
	 * Unlike the room-scoped senders, this and the similar RoomMusicManager delegates below skip
	 * the room check and hand the listener over unchanged.
	 */
	public void addSongs(JSONArray songs, final RoomListener listener) {
		RoomMusicManager.getInstance().updatePlaylist(songs, listener);
	}

	public void fetchAdmins(final RoomListener listener) {
		RoomMusicManager.getInstance().fetchPlaylist(listener);
	}

	public void fetchRoomMessagesById(String id, final RoomListener listener) {
		RoomMusicManager.getInstance().playSong(id, listener);
	}

	public void fetchRoomMessages(final RoomListener listener) {
		RoomMusicManager.getInstance().playCurrent(listener);
	}

	public void sendMediaMessage(String giftId, String playId, int num,
			final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendGift(roomId, giftId, playId, num,
					new SendMediaMessageCallback(this, listener));
		}
	}

	public void fetchOnline(final RoomListener listener) {
		RoomMusicManager.getInstance().playNext(listener);
	}

	public void fetchBlocked(final RoomListener listener) {
		RoomMusicManager.getInstance().playPrevious(listener);
	}

	public void fetchUnread(final RoomListener listener) {
		RoomMusicManager.getInstance().pausePlayback(listener);
	}

	public void setSpeaking(boolean mute_mic, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendNotice(roomId, mute_mic,
					new RoomIdCallback(this, listener));
		}
	}

	/**
	 * Same shape as the neighbouring methods: the track id serves as room id, one RoomManager2
	 * request is sent, and a per-request callback posts the reply to the listener.
	 */
	public void fetchMembers(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomResume(roomId,
					new RoomRefreshCallback(this, listener));
		}
	}

	public void fetchSpeakers(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomPause(roomId,
					new FetchSpeakersCallback(this, listener));
		}
	}

	public void fetchRoomList(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomStart(roomId,
					new FetchRoomListCallback(this, listener));
		}
	}

	public void joinRoom(String roomId, String banner,
			final RoomDataListener listener) {
		joinRoom(roomId, banner, listener, false);
	}

	/**
	 * No room check, so joining works with no current room; the listener is saved as dataListener
	 * before the request so rejoinRoom can reuse it, and resume goes to RoomInfoCallback
	 * unchanged.
	 */
	public void joinRoom(String roomId, String banner,
			final RoomDataListener listener, boolean resume) {
		this.dataListener = listener;
		RoomManager2.getInstance().sendJoinRoom(roomId, banner,
				new RoomInfoCallback(this, listener, resume));
	}

	/**
	 * The track id is read before releaseRoom clears room, and local voice and playback are torn
	 * down before the server replies, so the client has left even if the request then fails.
	 */
	public void exitRoom(final RoomListener listener) {

		if (getRoom() != null) {

			String roomId = getRoom().getTrackId();
			releaseRoom();
			RoomManager2.getInstance().sendRoomStatus(roomId,
					new RoomEnterCallback(this, listener));
		}
	}

	/**
	 * Same order as exitRoom, but it sends sendRoomEnd with a RoomCallback.
	 */
	public void closeRoom(final RoomListener listener) {
		if (getRoom() != null) {

			String roomId = getRoom().getTrackId();
			releaseRoom();
			RoomManager2.getInstance().sendRoomEnd(roomId,
					new RoomCallback(this, listener));
		}
	}

	public void raiseHand(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendGuardianOp(roomId, userId,
					new RaiseHandCallback(this, listener));
		}

	}

	public void fetchQueue(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomLock(roomId,
					new FetchQueueCallback(this, listener));
		}
	}

	public void requestMic(String userId, final RoomListener listener) {
		if (getRoom() != null) {

			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendBanUser(roomId, userId,
					new RequestMicCallback(this, listener));
		}

	}

	public void stopMic(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendMuteUser(roomId, userId,
					new StopMicCallback(this, listener));
		}
	}

	public void muteMicrophone(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendSetAdmin(roomId, userId,
					new MuteMicrophoneCallback(this, listener));
		}
	}

	public void kickUser(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendKickUser(roomId, userId,
					new KickUserCallback(this, listener));
		}
	}

	public void fetchLiveInfo(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomClose(roomId,
					new FetchLiveInfoCallback(this, listener));
		}
	}

	public void promoteUser(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendSpeakPermit(roomId, userId,
					new PromoteUserCallback(this, listener));
		}
	}

	public void fetchHistory(final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomSettle(roomId,
					new FetchHistoryCallback(this, listener));
		}
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public PlaybackState getRoom() {
		return room;
	}

	/**
	 * True only when a room is current and the id in its shuffle settings equals UserManager's
	 * user id.
	 */
	public boolean isOwner() {
		if (getRoom() != null) {
			if (getRoom().getShuffleSettings().getId()
					.equals(UserManager.getInstance().getUserId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the room's repeat-settings id matches the pending mic holder set by the
	 * connect-line broadcast; false with no room or after a hang-up cleared the pending settings.
	 */
	public boolean isMicOwner() {
		if (getRoom() != null && getRoom().getPendingSettings() != null) {
			if (getRoom().getRepeatSettings().getId()
					.equals(getRoom().getPendingSettings().getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts talking only while the room is playing and this user is its owner or mic holder.
	 */
	public void refreshMedia() {
		if (getRoom() != null && getRoom().isPlaying()) {
			if (isOwner() || isMicOwner()) {
				VoiceChannelManager.getInstance().startTalking2();
			}
		}
	}

	public void stopMedia() {
		VoiceChannelManager.getInstance().stopTalking2();
	}

	/**
	 * Reads room directly, so it needs a current room; the receiver calls it only after checking
	 * getRoom().
	 */
	void startVoice() {
		if (room.isPlaying() && room.getArtistName() != null) {
			VoiceChannelManager.getInstance().joinChannel2(
					room.getArtistName(), room.getTrackTitle());
		}
	}

	void stopMusic() {
		VoiceChannelManager.getInstance().exitChannel2();
	}

	/**
	 * Clears the listener and room first, then stops voice and playback in separate try blocks, so
	 * a failure in the voice steps is logged and playback is still stopped.
	 */
	void releaseRoom() {
		previousRoom = room;
		dataListener = null;
		room = null;
		try {
			VoiceChannelManager.getInstance().stopTalking2();
			VoiceChannelManager.getInstance().exitChannel2();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		try {
			RoomMusicManager.getInstance().stopPlayback();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Repeats joinRoom for the current room with the saved dataListener, a null banner and resume
	 * set to true.
	 */
	public void rejoinRoom() {
		if (getRoom() != null) {
			joinRoom(this.getRoom().getTrackId(), null, dataListener, true);
		}
	}

	public void inviteUser(String user, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendInviteMic(roomId, user,
					new InviteUserCallback(this, listener));
		}
	}

	public void unmuteMic(String userId, final RoomListener listener) {
		if (getRoom() != null) {
			String roomId = getRoom().getTrackId();
			RoomManager2.getInstance().sendMicAccept(roomId, userId,
					new UnmuteMicCallback(this, listener));
		}
	}
}
