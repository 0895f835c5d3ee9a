/*
 * Report-reason dialog handler: any choice except the last sends reportTopic with the chosen
 * option's text, and the dialog is dismissed in every case.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class OptionSelectListener implements DialogInterface.OnClickListener {
	final Anchor.TopicSection anchorItem;
	OptionSelectListener(Anchor.TopicSection anchorItem, String[] options, String topicId) {
		this.anchorItem = anchorItem;
		this.options = options;
		this.topicId = topicId;
	}
	private final String[] options;
	private final String topicId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The last option, such as index 2 of three, only closes the dialog.
		if (which < options.length - 1) {
			anchorItem.reportTopic(topicId, options[which]);
		}
		dialog.dismiss();
	}
}
