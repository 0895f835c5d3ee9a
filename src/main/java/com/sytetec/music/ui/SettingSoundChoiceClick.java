/*
 * Dialog item handler that stores the clicked index through UserManager.setWifiPlay, the value
 * TopicRefreshTask reads to decide on auto-play. It then dismisses the dialog.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.UserManager;

class SettingSoundChoiceClick implements DialogInterface.OnClickListener {

	final Setting.FunctionHolder functionHolder;

	SettingSoundChoiceClick(Setting.FunctionHolder functionHolder) {
		this.functionHolder = functionHolder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserManager.getInstance().setWifiPlay(which);
		dialog.dismiss();
	}

}
