/*
 * On any button, shows a loading dialog and requests a code for phoneInput's number. It goes
 * through SMSSDK with "86" when SmsManager is ready, and through SmsManager.sendCode otherwise.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import cn.smssdk.SMSSDK;

import com.sytetec.music.R;
import com.sytetec.music.api.SmsManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

class SmsCodeDialogListener implements DialogInterface.OnClickListener {

	final Login login;

	SmsCodeDialogListener(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoadingDialog.show(login, R.string.req_hold_tips);
		if (SmsManager.getInstance().isReady()) {
			SMSSDK.getVerificationCode("86", login.phoneInput.getText());
		} else {
			SmsManager.getInstance().sendCode(login.phoneInput.getText());
		}
	}
}
