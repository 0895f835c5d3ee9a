/*
 * Opens the Room screen for a single room item when it is tapped. The room id comes from the
 * item's room JSON and is sent as the room_id extra, and the root view's context is used to start
 * the activity.
 */
package com.sytetec.music.ui.room;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Room;
import com.sytetec.utils.listener.OnLazyClickListener;

import org.json.JSONException;

class RoomItemClickListener extends OnLazyClickListener {
	final HotHallFragment.OnAirFragment.RoomItem owner;

	RoomItemClickListener(HotHallFragment.OnAirFragment.RoomItem roomItem) {
		owner = roomItem;
	}

	@Override
	public void onClickView(View button) {
		try {
			// If the room has no "id", the exception is printed and the tap opens nothing.
			String room_id = owner.room.getString("id");
			Intent intent = new Intent(owner.root.getContext(), Room.class);
			intent.putExtra("room_id", room_id);
			UriRouter.getInstance().startActivity(owner.root.getContext(), intent);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
