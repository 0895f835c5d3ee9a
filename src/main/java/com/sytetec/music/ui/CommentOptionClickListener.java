/*
 * Option dialog handler for a comment: index 0 deletes it through list.deleteLine, index 1 reports
 * it through list.reportLine, and other indexes are ignored.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class CommentOptionClickListener implements DialogInterface.OnClickListener {
	final CommentList list;
	CommentOptionClickListener(CommentList list, String commentId) {
		this.list = list;
		this.commentId = commentId;
	}
	private final String commentId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:// delete
			list.deleteLine(commentId);
			break;
		case 1:// report
			list.reportLine(commentId);
			break;
		default:
			break;
		}
	}
}
