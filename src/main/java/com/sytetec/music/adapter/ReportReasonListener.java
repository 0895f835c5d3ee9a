/*
 * Listener for the second report dialog: picking any report_reason entry except the last submits a
 * report with that entry's text as the reason. For example, item 0 of four sends options[0], while
 * item 3 only closes the dialog.
 */
package com.sytetec.music.adapter;

import android.content.DialogInterface;

class ReportReasonListener implements DialogInterface.OnClickListener {

	final AlbumPagerAdapter pager;

	private final String[] options;

	private final String id;

	ReportReasonListener(AlbumPagerAdapter pager, String[] items, String reportId) {
		this.pager = pager;
		this.options = items;
		this.id = reportId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which < options.length - 1) {
			pager.submitReport(id, options[which]);
		}
		dialog.dismiss();
	}
}
