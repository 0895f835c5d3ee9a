/*
 * Forwards the reason picked in the report list dialog to the popup's listener, then closes the
 * dialog.
 */
package com.sytetec.music.ui.popup;

import android.content.DialogInterface;

class ReportClickListener implements android.content.DialogInterface.OnClickListener {

	final SharePopup parent;
	private final String[] reasons;

	ReportClickListener(SharePopup parent, String[] reasons) {
		this.parent = parent;
		this.reasons = reasons;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The last array item sends no callback and only closes the dialog.
		if (which < reasons.length - 1) {
			parent.listener.onReportSelected(reasons[which]);
		}
		dialog.dismiss();

	}

}
