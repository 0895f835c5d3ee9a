/*
 * On any button of the dialog, shows the delete_task loading dialog and calls loadTopicSummary on
 * the topic section with the stored topic id.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;

class DeleteTaskClickListener implements DialogInterface.OnClickListener {
	final Anchor.TopicSection anchorItem;
	DeleteTaskClickListener(Anchor.TopicSection anchorItem, String topicId) {
		this.anchorItem = anchorItem;
		this.topicId = topicId;
	}
	private final String topicId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoadingDialog.show(anchorItem.anchor, R.string.delete_task);
		anchorItem.loadTopicSummary(topicId);
	}
}
