package com.sytetec.yyssdk.ui;

import android.content.DialogInterface;

import com.sytetec.yyssdk.YysSDK;

/**
 * Leaving drops the recording: the host is told of the cancel.
 */
class RecordExitConfirmListener implements DialogInterface.OnClickListener {
	private final YYSSDKRecord owner;

	RecordExitConfirmListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (YysSDK.get().getYysListener() != null) {
			YysSDK.get().getYysListener().onYysCancel();
		}
		owner.release();
		owner.finish();
	}
}
