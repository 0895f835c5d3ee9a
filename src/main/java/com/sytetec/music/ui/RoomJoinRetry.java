/*
 * Retries joining the room after a delay, unless the room screen is already finishing.
 */
package com.sytetec.music.ui;

class RoomJoinRetry implements Runnable {
    final RoomJoinCallback callback;

    RoomJoinRetry(RoomJoinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.room.isFinishing()) return;
        callback.room.joinRoom();
    }
}
