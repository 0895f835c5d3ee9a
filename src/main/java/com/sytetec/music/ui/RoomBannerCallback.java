/*
 * Releases the gift effect queue once a chat banner finishes: it clears busy, then processes the
 * next item.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.room.RoomChatFragment;

class RoomBannerCallback implements RoomChatFragment.DoneCallback {
    final Room.GiftEffectQueue owner;

    RoomBannerCallback(Room.GiftEffectQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        owner.busy = false;
        owner.processNext();
    }
}
