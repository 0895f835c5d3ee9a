/*
 * Option dialog handler for a comment: index 0 reports it through list.reportLine, and every other
 * index does nothing.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class CommentDeleteOptionListener implements DialogInterface.OnClickListener {
	final CommentList list;
	CommentDeleteOptionListener(CommentList list, String commentId) {
		this.list = list;
		this.commentId = commentId;
	}
	private final String commentId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:// report
			list.reportLine(commentId);
			break;
		default:
			break;
		}
	}
}
