/*
 * Builds the room's playlist from the reply to the room reset request sent by
 * RoomMusicManager.fetchPlaylist. Each element of the "data" array becomes a PlayEntry whose id is
 * the xiami_id and whose url stays empty until RoomSongResolveCallback fills it. Its info map
 * holds cover, title, desc, id, xiami_id and duration as strings. The new list replaces the room's
 * playlist, an ACTION_GOT_PLAYLIST broadcast carries the room id, and the listener then gets the
 * raw reply.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaylistLoadCallback extends ApiResponseHandler {
    final RoomMusicManager owner;
    private final RoomManager.RoomListener callback;

    PlaylistLoadCallback(RoomMusicManager paramRoomMusicManager, RoomManager.RoomListener paramRoomListener) {
        this.owner = paramRoomMusicManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        if (callback != null) {
            callback.onError(paramInt, paramString);
        }
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        PlayEntry localPlayEntry;
        // Without "data", the old playlist stays, yet the broadcast and the listener below still
        // fire.
        if (paramJSONObject.has("data")) {
            try {
                PlayList localPlayList = new PlayList();
                JSONArray localJSONArray = paramJSONObject.getJSONArray("data");
                for (int i = 0; i < localJSONArray.length(); i++) {
                    JSONObject localJSONObject = localJSONArray.getJSONObject(i);

                    HashMap<String, String> localHashMap = new HashMap<String, String>();
                    localHashMap.put("cover", localJSONObject.getString("cover"));
                    localHashMap.put("title", localJSONObject.getString("name"));
                    localHashMap.put("desc", localJSONObject.getString("artist"));
                    localHashMap.put("id", localJSONObject.getString("id"));
                    localHashMap.put("xiami_id", localJSONObject.getString("xiami_id"));
                    localHashMap.put("duration", localJSONObject.getString("duration"));
                    localPlayEntry = new PlayEntry();
                    localPlayEntry.setId(localJSONObject.getString("xiami_id"));
                    localPlayEntry.setUrl("");
                    localPlayEntry.setInfo(localHashMap);

                    // The room's current-track id, the value playAtOffset stores through
                    // setErrorMessage, is matched against the server "id", not the xiami_id, to
                    // restore the position in the new list. If nothing matches, setPosition is
                    // never called.
                    if ((this.owner.getRoom().getErrorMessage() != null)
                            && (this.owner
                                    .getRoom()
                                    .getErrorMessage()
                                    .equals(localJSONObject.getString("id")))) {
                        localPlayList.setPosition(i);
                    }

                    localPlayList.addPlayEntity(localPlayEntry);
                }

                // The list is replaced only after the whole array parses. A missing field aborts
                // the loop and keeps the old playlist, while the broadcast below is still sent.
                this.owner.getRoom().setPlayList(localPlayList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> localHashMap = new HashMap<String, Object>();
        // The room's track id serves as the room id receivers use to ignore broadcasts for other
        // rooms.
        localHashMap.put("room_id", this.owner.getRoom().getTrackId());
        InstantBroadcastUtil.sendBroadcast2(RoomMusicManager.ACTION_GOT_PLAYLIST, localHashMap);

        if (this.callback != null)
            this.callback.onResult(paramJSONObject);
    }

    @Override
    public void onTimeout() {
        if (this.callback != null) {
            this.callback.onError(999, "Request Timeout");
        }
    }

}
