/*
 * Report-option dialog handler that dismisses the dialog on every click.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class OptionDismissListener implements DialogInterface.OnClickListener {
	final Anchor.TopicSection anchorItem;
	OptionDismissListener(Anchor.TopicSection anchorItem, String[] options, String topicId) {
		this.anchorItem = anchorItem;
		this.options = options;
		this.topicId = topicId;
	}
	private final String[] options;
	private final String topicId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every choice except the last opens the report reasons for the topic. With three options,
		// indexes 0 and 1 open them and index 2 only dismisses.
		if (which < options.length - 1) {
			anchorItem.showReportReasons(topicId);
		}
		dialog.dismiss();
	}
}
