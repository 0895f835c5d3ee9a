/*
 * Drives the room's shared playback on this device. It listens for playlist broadcasts and
 * player-service events and reports play, pause and playlist choices to the server through
 * RoomManager2. Tracks are played by resolving each entry's id to a stream URL before a one-entry
 * playlist is handed to PlayerManager. Room state is read through RoomManager's current
 * PlaybackState, whose playlist position, current-track id and playing flag are shared with the
 * callback classes. canControl blocks play and pause while a pause report is pending, and
 * pendingSeek with playStartMillis carry a start offset across the asynchronous resolve.
 */
package com.sytetec.music.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.sytetec.xiami.XiamiClient;
import com.sytetec.music.App;
import com.sytetec.music.common.Logger;
import com.sytetec.music.model.PlaybackState;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayerManager;
import com.sytetec.playerservice.receiver.PlayerserviceReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomMusicManager extends PlayerserviceReceiver {

	/**
	 * Ignores broadcasts that name a room other than the current one. A broadcast with no room_id
	 * passes this outer check.
	 */
	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getRoom() != null
					&& (!intent.hasExtra("room_id")
							|| intent.getStringExtra("room_id") == null || intent
							.getStringExtra("room_id").equals(
									getRoom().getTrackId()))) {
				if ("com.sytetec.music.br.opplaylist".equals(intent.getAction())) {
					String op = intent.getStringExtra("operation");
					String position = intent.getStringExtra("current");
					String room_id = intent.getStringExtra("room_id");
					// The op branch also requires a room_id, so an op broadcast without one passes
					// the outer check but does nothing.
					if (RoomManager.getInstance().getRoom() != null
							&& room_id != null
							&& room_id.equals(RoomManager.getInstance()
									.getRoom().getTrackId())) {
						// Operation 0 sets the playing flag, makes the matching entry current and
						// plays it from its start. Any other operation clears the flag, updates
						// the position and pauses the player.
						getRoom().setShuffle(Integer.parseInt(op) == 0);
						for (int i = 0; i < getRoom().getPlayList().size(); i++) {
							PlayEntry entry = getRoom().getPlayList().getPlayEntity(i);
							// Ids are compared as integers, so "07" matches "7".
							if (Integer.parseInt(position) == Integer.parseInt((String) entry
									.getInfo().get("id"))) {
								getRoom().getPlayList().setPosition(i);
								if (getRoom().isShuffle()) {
									playAt(i);
								}
								break;
							}
						}
						if (!getRoom().isShuffle()) {
							PlayerManager.get().pause(App.getApp());
						}
					}
				} else if ("com.sytetec.music.br.updateplaylist".equals(intent.getAction())) {
					Logger.debug("=====update playlist=====");
					reloadPlaylist();
				} else if ("com.sytetec.music.br.recvoicelive".equals(intent.getAction())) {
				} else if ("com.sytetec.music.br.recstoplive".equals(intent.getAction())) {
				}
			}
		}
	}

	/**
	 * Set on the first getInstance call. Construction registers receivers, so each instance
	 * registers its own.
	 */
	static RoomMusicManager instance;
	static String TAG = RoomMusicManager.class.getName();
	public static int OP_PLAY = 0;
	public static int OP_PAUSE = 1;
	public static String ACTION_GOT_PLAYLIST = "action_got_playlist";
	boolean initialized;

	/**
	 * Last reported player position in whole seconds, taken from onProgress. It is sent with play
	 * and pause reports and reset to 0 on stop, next and previous.
	 */
	int progressSeconds = 0;

	/**
	 * False only between pausePlayback sending its report and PauseCallback receiving an outcome,
	 * or until stopPlayback. While false, playCurrent, playSong and pausePlayback return without
	 * acting.
	 */
	boolean canControl = true;

	/**
	 * Seconds to seek once the next track starts. playAtOffset sets it, and onPlay adds the time
	 * the resolve took.
	 */
	int pendingSeek = 0;

	/**
	 * Wall-clock time of the last playAtOffset request, or 0 when no start is pending.
	 */
	long playStartMillis = 0L;

	public static RoomMusicManager getInstance() {
		if (instance == null) {
			instance = new RoomMusicManager();
		}
		return instance;
	}

	public RoomMusicManager() {
		registerReceivers();
	}

	private void registerReceivers() {
		PlaylistReceiver pr = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.br.updateplaylist");
		filter.addAction("com.sytetec.music.br.opplaylist");
		filter.addAction("com.sytetec.music.br.recvoicelive");
		filter.addAction("com.sytetec.music.br.recstoplive");
		// On TIRAMISU and later, a receiver registered at runtime must state whether it is
		// exported. RECEIVER_NOT_EXPORTED limits these actions to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			App.getApp().registerReceiver(pr, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			App.getApp().registerReceiver(pr, filter);
		}
		// Registers this object for the player-service callbacks such as onPlay, onProgress and
		// onComplete below.
		PlayerManager.get().registerReceiver(App.getApp(), this);
		initialized = true;
	}

	final PlaybackState getRoom() {
		return RoomManager.getInstance().getRoom();
	}

	public void playAt(int offset) {
		playAtOffset(offset, 0);
	}

	/**
	 * Records the entry's id as the room's current track before the asynchronous resolve, so a
	 * playlist reload can restore the position. The track starts only when RoomSongResolveCallback
	 * receives a URL.
	 */
	public void playAtOffset(int position, int skipSeconds) {
		PlayerManager.get().setEnableNotificationBar(false);
		PlayEntry ple = getRoom().getPlayList().getPlayEntity(position);
		getRoom().setErrorMessage((String) ple.getInfo().get("id"));
		pendingSeek = skipSeconds;
		playStartMillis = System.currentTimeMillis();
		// The entry id, a xiami_id, must be numeric, because Long.parseLong throws otherwise.
		XiamiClient.get(App.getApp()).getXiamiSdk()
				.findSongById(Long.parseLong(ple.getId()), new RoomSongResolveCallback(
						this, ple));
	}

	/**
	 * Does not play locally. It only reports the chosen track and progressSeconds to the server
	 * with OP_PLAY, and out-of-range positions are silently ignored.
	 */
	void playIndex(int position, RoomManager.RoomListener paramRoomListener) {
		if ((getRoom() == null) || (position >= getRoom().getPlayList().size())
				|| (position < 0))
			return;

		String room_id = getRoom().getTrackId();
		PlayEntry entry = getRoom().getPlayList().getPlayEntity(position);
		RoomManager2.getInstance().sendPlaybackProgress(room_id, OP_PLAY,
				(String) entry.getInfo().get("id"), progressSeconds,
				new PlayCallback(this, paramRoomListener));
	}

	public void playCurrent(RoomManager.RoomListener paramRoomListener) {
		if ((getRoom() == null) || (getRoom().getPlayList().size() <= 0)
				|| !canControl)
			return;

		playIndex(getRoom().getPlayList().getPosition(), paramRoomListener);
	}

	/**
	 * Reports a play of the given track from 0 seconds; only an error reaches the listener,
	 * through SeekCallback.
	 */
	public void playSong(String trackId, RoomManager.RoomListener listener) {
		if ((this.getRoom() != null) && (this.getRoom().getPlayList().size() > 0)
				&& (this.canControl)) {
			String room_id = this.getRoom().getTrackId();
			RoomManager2.getInstance().sendPlaybackProgress(room_id, OP_PLAY,
					trackId, 0.0f, new SeekCallback(this, listener));
		}
	}

	/**
	 * Sends ids as the room's new playlist. The local list is not changed here.
	 */
	public void updatePlaylist(JSONArray ids,
			RoomManager.RoomListener listener) {
		if (this.getRoom() != null) {
			String room_id = this.getRoom().getTrackId();
			RoomManager2.getInstance().sendPlaylist(room_id, ids,
					new PlaylistFetchCallback(this, listener));
		}
	}

	/**
	 * Also releases a pending pause lock so control works after a stop. Player failures are only
	 * logged.
	 */
	public void stopPlayback() {
		try {
			progressSeconds = 0;
			canControl = true;
			PlayerManager.get().stop(App.getApp());
		} catch (Exception e) {
			Log.e("RoomMusicManager", e.getMessage(), e);
		}
	}

	public void setVolume2(int value) {
		PlayerManager.get().setVolume(App.getApp(), value);
	}

	/**
	 * Pauses locally at once and locks control until the server answers. PauseCallback unlocks it
	 * on every outcome.
	 */
	public void pausePlayback(RoomManager.RoomListener paramRoomListener) {
		if ((getRoom() == null) || (getRoom().getPlayList().size() <= 0)
				|| !canControl)
			return;

		canControl = false;
		PlayerManager.get().pause(App.getApp());
		String room_id = getRoom().getTrackId();
		RoomManager2.getInstance().sendPlaybackProgress(
				room_id,
				OP_PAUSE,
				(String) getRoom().getPlayList().getCurrentPlayEntity().getInfo()
						.get("id"), progressSeconds, new PauseCallback(this,
						paramRoomListener));
	}

	void reloadPlaylist() {
		fetchPlaylist(null);
	}

	/**
	 * Wraps from the last track to 0 and restarts at 0 seconds. Example: with size 5 and position
	 * 4, it reports 0. Unlike playCurrent, it is not blocked by canControl.
	 */
	public void playNext(RoomManager.RoomListener paramRoomListener) {
		if ((getRoom() == null) || (getRoom().getPlayList().size() <= 0))
			return;

		int position = getRoom().getPlayList().getPosition();
		if (position < getRoom().getPlayList().size() - 1)
			position++;
		else {
			position = 0;
		}

		progressSeconds = 0;
		playIndex(position, paramRoomListener);
	}

	/**
	 * Reloads the playlist, and AutoNextCallback then resumes at the point given by the room's
	 * elapsed time and interval.
	 */
	public void checkAutoNext() {
		fetchPlaylist(new AutoNextCallback(this));
	}

	/**
	 * Example: position 0 in a list of 5 wraps to 4.
	 */
	public void playPrevious(RoomManager.RoomListener paramRoomListener) {
		if ((getRoom() == null) || (getRoom().getPlayList().size() <= 0))
			return;

		int position = getRoom().getPlayList().getPosition();
		if (position > 0)
			position--;
		else {
			position = getRoom().getPlayList().size() - 1;
		}

		progressSeconds = 0;

		playIndex(position, paramRoomListener);
	}

	/**
	 * Returns the entry whose info id equals the room's current id, but only while the playing
	 * flag is set. It also writes the entry's index into its info map as the string "position".
	 */
	PlayEntry findCurrentEntry() {
		if ((getRoom() != null) && (getRoom().isShuffle())
				&& (getRoom().getErrorMessage() != null)) {
			for (int i = 0; i < getRoom().getPlayList().size(); i++) {
				PlayEntry entry = getRoom().getPlayList().getPlayEntity(i);
				if ((entry.getInfo().get("id") != null)
						&& (((String) entry.getInfo().get("id")).equals(getRoom()
								.getErrorMessage()))) {
					entry.getInfo().put("position", i + "");
					return entry;
				}
			}
		}

		return null;
	}

	/**
	 * sendRoomReset fetches the room playlist. PlaylistLoadCallback replaces the local list and
	 * then calls the listener, which may be null.
	 */
	public void fetchPlaylist(RoomManager.RoomListener paramRoomListener) {
		if (getRoom() != null) {
			String room_id = getRoom().getTrackId();
			RoomManager2.getInstance().sendRoomReset(room_id,
					new PlaylistLoadCallback(this, paramRoomListener));
		}
	}

	/**
	 * Buffering, pause and stop all clear the playing flag that findCurrentEntry and op broadcasts
	 * read.
	 */
	@Override
	public void onBuffer(Context context, JSONObject jsonObject) {
		if (getRoom() != null) {
			getRoom().setShuffle(false);
		}
	}

	@Override
	public void onComplete(Context context, JSONObject jsonObject) {
		// Auto-advance only reports the next track to the server.
		playNext(null);
	}

	@Override
	public void onPause(Context context, JSONObject jsonObject) {
		if (getRoom() != null) {
			getRoom().setShuffle(false);
		}
	}

	@Override
	public void onPlay(Context context, JSONObject jsonObject) {
		// Example: after playAtOffset with 80 seconds, playback starts 3.4 s later. 3400 / 1000 =
		// 3.4 rounds to 3, so the player seeks to 83 seconds.
		if (playStartMillis > 0) {
			float millis = System.currentTimeMillis() - playStartMillis;
			pendingSeek += Math.round(millis / 1000);
			playStartMillis = 0;
		}

		if (getRoom() != null) {
			getRoom().setShuffle(true);
			if (pendingSeek > 0) {
				// A zero offset skips the seek. pendingSeek is cleared only when a room exists, so
				// without one it carries over to the next play.
				PlayerManager.get().updateProgress(App.getApp(), pendingSeek);
				pendingSeek = 0;
			}
		}
	}

	@Override
	public void onProgress(Context context, JSONObject jsonObject, int current,
			int total) {
		// current is in milliseconds. Integer division truncates before Math.round, so 2999 gives
		// 2.
		progressSeconds = Math.round(current / 1000);
	}

	@Override
	public void onStop(Context context, JSONObject jsonObject) {
		if (getRoom() != null) {
			getRoom().setShuffle(false);
		}
	}
}
