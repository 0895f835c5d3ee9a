/*
 * UI-thread task posted by VerifyEventHandler. It closes the loading dialog and shows the server's
 * error detail as a toast on the handler's activity.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class VerifyErrorToast implements Runnable {

	final VerifyEventHandler handler;
	private final String errorMsg;

	VerifyErrorToast(VerifyEventHandler handler, String errorMsg) {
		this.handler = handler;
		this.errorMsg = errorMsg;
	}

	@Override
	public void run() {
		LoadingDialog.dismiss();
		CustomToast.createToast(this.handler.activity, this.errorMsg,
				Toast.LENGTH_SHORT).show();
	}

}
