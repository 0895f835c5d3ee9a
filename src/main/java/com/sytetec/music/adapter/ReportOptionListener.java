/*
 * Listener for the first report dialog: picking any report_opt item except the last opens the
 * reasons dialog for the same id, and the last item only closes the dialog.
 */
package com.sytetec.music.adapter;

import android.content.DialogInterface;

class ReportOptionListener implements DialogInterface.OnClickListener {

	final AlbumPagerAdapter pager;

	private final String[] options;

	private final String id;

	ReportOptionListener(AlbumPagerAdapter pager, String[] items, String reportId) {
		this.pager = pager;
		this.options = items;
		this.id = reportId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which < options.length - 1) {
			pager.showReportReasons(id);
		}
		// Dismissed on every choice, so the options dialog always closes.
		dialog.dismiss();
	}
}
