package com.sytetec.music.ui;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener {

	final LocalRecord record;

	DialogCancelListener2(LocalRecord record) {
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel rather than dismiss, so any cancel listener on the dialog also runs.
		dialog.cancel();
	}

}
