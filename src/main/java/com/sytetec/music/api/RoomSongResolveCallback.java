/*
 * Completes RoomMusicManager.playAtOffset. When the song lookup returns, the entry gets the song's
 * listen-file URL and is played alone as a one-entry PlayList through PlayerManager. Without a
 * listen file, nothing plays and no one is told.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.playerservice.PlayEntry;
import com.sytetec.playerservice.PlayList;
import com.sytetec.playerservice.PlayerManager;
import com.xiami.sdk.OnlineSong;
import com.xiami.sdk.callback.OnlineSongCallback;

class RoomSongResolveCallback implements OnlineSongCallback {
    final RoomMusicManager owner;
    private final PlayEntry entry;

    RoomSongResolveCallback(RoomMusicManager manager, PlayEntry entry) {
        this.owner = manager;
        this.entry = entry;
    }

    /**
     * The status code is not checked; only the presence of a listen file decides.
     */
    public void onSongLoaded(int paramInt, OnlineSong paramOnlineSong) {
        if (paramOnlineSong.getListenFile() != null) {
            try {
                PlayList pl = new PlayList();
                this.entry.setUrl(paramOnlineSong.getListenFile());
                pl.addPlayEntity(this.entry);
                PlayerManager.get().play(App.getApp(), pl);
            } catch (Exception localException) {
                // Playback failures are only logged.
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(int status, OnlineSong entry) {
        onSongLoaded(status, (OnlineSong) entry);
    }
}
