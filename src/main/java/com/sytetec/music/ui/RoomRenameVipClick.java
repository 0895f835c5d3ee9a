/*
 * Dialog button handler that opens the PayMoney screen from RoomRename through UriRouter.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.UriRouter;

class RoomRenameVipClick implements DialogInterface.OnClickListener {

	final RoomRename roomRename;

	RoomRenameVipClick(RoomRename roomRename) {
		this.roomRename = roomRename;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UriRouter.getInstance().startActivity(this.roomRename, new Intent(this.roomRename, PayMoney.class));
	}

}
