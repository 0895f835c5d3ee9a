/*
 * Handles taps in the hot hall header view. The "more" layout records an event and opens the room
 * list. The shortcut layout opens the user's own room when the user has one. Both routes start the
 * activity through UriRouter with the header view's context.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.listener.OnLazyClickListener;

import org.json.JSONException;

class HotHallClickListener extends OnLazyClickListener {

    final HotHall.HeaderView section;

    HotHallClickListener(HotHall.HeaderView section) {
        this.section = section;
    }

    @Override
    public void onClickView(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.layout_room_more:
                EventTracker.getInstance().trackEventInApp("OpenRoonList");
                UriRouter.getInstance().startActivity(section.context, new Intent(section.context, RoomList.class));
                break;
            case R.id.layout_shortcut:
                // Without a room the tap does nothing. If the room object lacks an "id" string,
                // the failure is logged and no activity starts.
                if (UserManager.getInstance().hasRoom()) {
                    try {
                        i = new Intent();
                        i.setClass(section.context, Room.class);
                        i.putExtra("room_id", UserManager.getInstance().getRoom().getString("id"));
                        UriRouter.getInstance().startActivity(section.context, i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
