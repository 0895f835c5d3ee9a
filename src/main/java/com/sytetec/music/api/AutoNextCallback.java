/*
 * Resyncs local playback with the room after a playlist reload. RoomMusicManager.checkAutoNext
 * passes this listener to fetchPlaylist, and PlaylistLoadCallback calls onResult once the new
 * playlist is stored in the room. The room's elapsed time and interval are compared against track
 * durations to pick a track and a start offset, which go to playAtOffset.
 */
package com.sytetec.music.api;

import com.sytetec.playerservice.PlayEntry;

import org.json.JSONObject;

class AutoNextCallback implements RoomManager.RoomListener {
    final RoomMusicManager owner;

    AutoNextCallback(RoomMusicManager parent) {
        this.owner = parent;
    }

    @Override
    public void onError(int paramInt, String paramString) {
    }

    @Override
    public void onResult(JSONObject paramJSONObject) {
        try {
            // Null unless the room's playing flag is set and its current id matches a playlist
            // entry, so in that case nothing is resynced.
            PlayEntry localEntry = this.owner.findCurrentEntry();
            if (localEntry != null) {
                int duration = Integer.parseInt((String) localEntry.getInfo().get("duration"));
                if (duration > 0) {
                    int total_time = this.owner.getRoom().getTotalTime();
                    int elapsed_time = this.owner.getRoom().getElapsedTime();
                    // Example: duration 200, elapsed 50, interval 30. Since 30 < 150, the same
                    // track resumes at 80 seconds.
                    if (total_time < duration - elapsed_time) {
                        this.owner.playAtOffset(this.owner.getRoom().getPlayList().getPosition(), total_time + elapsed_time);
                    } else {
                        if (total_time > this.owner.getRoom().getPlayList().getTotal())
                            total_time %= this.owner.getRoom().getPlayList().getTotal();

                        // Walk forward through the playlist until the remaining time falls inside a track
                        int total = total_time + elapsed_time;
                        int position = this.owner.getRoom().getPlayList().getPosition();
                        // Example: position 0, durations 200 and 180, elapsed 50, interval 200.
                        // Total 250 minus 200 leaves 50, and 50 minus 180 gives -130, so track 1
                        // starts at |180 - 130| = 50 seconds. Past the end, the index wraps to 0.
                        while (true) {
                            duration = Integer.parseInt((String) this.owner.getRoom().getPlayList().getPlayEntity(position).getInfo()
                                    .get("duration"));
                            total -= duration;
                            if (total < 0) {
                                this.owner.getRoom().getPlayList().setPosition(position);
                                this.owner.playAtOffset(position, Math.abs(duration + total));
                                break;
                            }
                            position++;
                            if (position == this.owner.getRoom().getPlayList().size())
                                position = 0;
                        }
                    }
                }
            }
        } catch (Exception localException) {
            // Any parse or lookup failure, such as a non-numeric duration, is only logged.
            localException.printStackTrace();
        }
    }

}
