/*
 * Handles the two header buttons of the on-air section. The shortcut button opens the user's own
 * room, and the more button opens the full room list, both through UriRouter with the section's
 * context.
 */
package com.sytetec.music.ui.room;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.RoomList;
import com.sytetec.utils.listener.OnLazyClickListener;

import org.json.JSONException;

class RoomClickListener extends OnLazyClickListener {
	final HotHallFragment.OnAirFragment owner;

	RoomClickListener(HotHallFragment.OnAirFragment roomHeader) {
		owner = roomHeader;
	}

	@Override
	public void onClickView(View button) {
		switch (button.getId()) {
			case R.id.layout_shortcut:
				// 快捷进入直播间
				if (UserManager.getInstance().hasRoom()) {
					try {
						Intent intent = new Intent();
						intent.setClass(owner.context, Room.class);
						// The room's "id" is sent as the room_id extra. If it is missing, the
						// JSONException is printed and no screen opens.
						intent.putExtra("room_id", UserManager.getInstance().getRoom()
								.getString("id"));
						UriRouter.getInstance().startActivity(owner.context, intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.layout_room_more:
				UriRouter.getInstance().startActivity(owner.context,
						new Intent(owner.context, RoomList.class));
				break;
		}
	}
}
