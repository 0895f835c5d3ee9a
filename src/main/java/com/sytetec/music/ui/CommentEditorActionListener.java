/*
 * When the keyboard's send action fires and checkInput passes, sends the text typed in a
 * CommentInput as a comment.
 */
package com.sytetec.music.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CommentEditorActionListener implements TextView.OnEditorActionListener {
	final CommentList.CommentInput editor;
	CommentEditorActionListener(CommentList.CommentInput editor) {
		this.editor = editor;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			if (editor.checkInput()) {
				String content = editor.inputField.getText().toString();
				editor.sendComment(content);
			}
		}
		// Returning false lets the default handling of the action continue.
		return false;
	}
}
