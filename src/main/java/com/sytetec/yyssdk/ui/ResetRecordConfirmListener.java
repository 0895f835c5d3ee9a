/*
 * On any click of its dialog, calls the owning record screen's reset(); which button was pressed
 * is not checked.
 */
package com.sytetec.yyssdk.ui;

import android.content.DialogInterface;

class ResetRecordConfirmListener implements DialogInterface.OnClickListener {
	private final YYSSDKRecord owner;

	ResetRecordConfirmListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.reset();
	}
}
