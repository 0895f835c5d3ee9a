/*
 * Handles the confirm button of a microphone permission dialog: it reads
 * getRecordPremissionDefineHelp() from YysSDK and, when that is non-empty, opens it with an
 * ACTION_VIEW intent from the owning activity.
 */
package com.sytetec.yyssdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sytetec.yyssdk.YysSDK;

/**
 * Opens the host's page on granting the microphone, if it set one.
 */
class RecordPermissionConfirmListener implements DialogInterface.OnClickListener {
	private final YYSSDKRecord owner;

	RecordPermissionConfirmListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String help = YysSDK.get().getRecordPremissionDefineHelp();
		// A null or empty value starts nothing.
		if (!TextUtils.isEmpty(help)) {
			owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(help)));
		}
	}
}
