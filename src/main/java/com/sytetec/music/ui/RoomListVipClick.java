/*
 * Dialog button handler that opens the Vip screen from RoomList through UriRouter, with no extras.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.UriRouter;

class RoomListVipClick implements DialogInterface.OnClickListener {

	final RoomList roomList;

	RoomListVipClick(RoomList roomList) {
		this.roomList = roomList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UriRouter.getInstance().startActivity(
				this.roomList,
				new Intent(this.roomList, Vip.class));
	}

}
