/*
 * Resets the tab pager's labels to the room's current tab titles when run.
 */
package com.sytetec.music.ui;

class RoomLabelsRefresher implements Runnable {
    final Room room;

    RoomLabelsRefresher(Room room) {
        this.room = room;
    }

    @Override
    public void run() {
        room.tabPager.resetLabels(room.tabTitles);
    }
}
