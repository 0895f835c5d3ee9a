/*
 * Parses a room-info reply into a fresh PlaybackState on RoomManager.room. The broadcaster's
 * profile becomes the shuffle settings, and the viewer's role decides the repeat settings. After
 * parsing, it asks RoomMusicManager to resync playback from a reloaded playlist and starts voice.
 * It then reports to the listener through notifyData or notifyResult, depending on the legacy
 * flag. Any failure leaves RoomManager.room null and reports error 998.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.sytetec.music.callback.ApiResponseHandler;
import com.sytetec.music.common.ImageUrlUtil;
import com.sytetec.music.model.PlaybackState;

import org.json.JSONObject;

class RoomInfoCallback extends ApiResponseHandler {
    final RoomManager manager;
    /**
     * True delivers the reply through notifyData; false delivers it through notifyResult with a
     * RoomListener cast.
     */
    private final boolean legacy;
    private final RoomManager.RoomDataListener callback;

    RoomInfoCallback(RoomManager paramRoomManager, RoomManager.RoomDataListener paramRoomDataListener, boolean paramBoolean) {
        this.manager = paramRoomManager;
        this.callback = paramRoomDataListener;
        this.legacy = paramBoolean;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        manager.notifyError(paramInt, paramString, callback);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        // The previous state is discarded before parsing, even if parsing then fails.
        manager.room = new PlaybackState();

        try {
            JSONObject localJSONObject1 = paramJSONObject.getJSONObject("data");

            manager.room.setTrackId(localJSONObject1.getString("id"));
            manager.room.setTrackTitle(localJSONObject1.getString("name"));
            manager.room.setCoverUrl(localJSONObject1.getString("cover"));
            manager.room.setLyricUrl(localJSONObject1.getString("notice"));

            // The server's room_no, listener_count and mic_queue values are stored unchanged as
            // duration, position and queue index.
            manager.room.setDuration(localJSONObject1.getInt("room_no"));
            manager.room.setPlaying(localJSONObject1.getBoolean("is_live"));
            manager.room.setArtistName(localJSONObject1.getString("qj_roomid"));
            manager.room.setQueueIndex(localJSONObject1.getInt("mic_queue"));
            manager.room.setPosition(localJSONObject1.getInt("listener_count"));

            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("broadcaster");
            // The broadcaster's details are written into the new state's existing shuffle settings
            // object, which is tagged with mode SHUFFLE.
            PlaybackState.PlayMode localAutoplayMode = manager.room.getShuffleSettings();
            localAutoplayMode.setId(localJSONObject2.getString("id"));
            localAutoplayMode.setTitle(localJSONObject2.getString("first_name"));
            localAutoplayMode.setUrl(localJSONObject2.getString("avatar"));
            localAutoplayMode.setRepeatEnabled(localJSONObject2.getBoolean("is_online"));
            localAutoplayMode.setRandomEnabled(localJSONObject2.getBoolean("is_followed"));
            localAutoplayMode.setMode(PlaybackState.PlayMode.SHUFFLE);
            manager.room.setShuffleSettings(localAutoplayMode);

            // When role equals PlayMode.SHUFFLE, the repeat settings become the same object as the
            // shuffle settings. Otherwise they are filled from the signed-in user, with the role
            // as mode.
            if (localJSONObject1.getInt("role") == PlaybackState.PlayMode.SHUFFLE) {
                manager.room.setRepeatSettings(manager.room.getShuffleSettings());
            } else {
                localAutoplayMode = manager.room.getRepeatSettings();
                localAutoplayMode.setId(UserManager.getInstance().getUserId());
                localAutoplayMode.setUrl(UserManager.getInstance().getAvatar());
                localAutoplayMode.setTitle(UserManager.getInstance().getFirstName());
                localAutoplayMode.setMode(localJSONObject1.getInt("role"));
                manager.room.setRepeatSettings(localAutoplayMode);
            }

            // play_status is optional. Without an operation key, the playing flag, current id,
            // elapsed time and interval keep the values a new PlaybackState has.
            if ((ImageUrlUtil.hasValue(localJSONObject1, "play_status")) && (localJSONObject1.getJSONObject("play_status").has("operation"))) {
                localJSONObject1 = localJSONObject1.getJSONObject("play_status");
                // Operation 0, the value RoomMusicManager sends as OP_PLAY, sets the flag that
                // findCurrentEntry and AutoNextCallback require. The current id, elapsed time and
                // interval then drive AutoNextCallback's offset calculation.
                manager.room.setShuffle(localJSONObject1.getInt("operation") == 0);
                manager.room.setErrorMessage(localJSONObject1.getString("current"));
                manager.room.setElapsedTime(localJSONObject1.getInt("elapsed_time"));
                manager.room.setTotalTime(localJSONObject1.getInt("interval"));
            }

            // This must follow the assignments above, because checkAutoNext reloads the playlist
            // and AutoNextCallback reads elapsed time, interval and current id from this new
            // state.
            RoomMusicManager.getInstance().checkAutoNext();
            manager.startVoice();
        } catch (Throwable localThrowable) {
            Log.e(RoomManager.TAG, localThrowable.getMessage(), localThrowable);
            manager.room = null;
            manager.notifyError(998, localThrowable.getMessage(), callback);
            return;
        }

        // This runs only when parsing succeeded; on a parse failure the listener receives just the
        // 998 error. With legacy false, the listener must also be a
        // RoomListener for the cast.
        if (callback != null)
            if (legacy)
                manager.notifyData(paramJSONObject, callback);
            else
                manager.notifyResult(paramJSONObject, (RoomManager.RoomListener) callback);
    }

    @Override
    public void onTimeout() {
        manager.notifyTimeout(callback);
    }

}
