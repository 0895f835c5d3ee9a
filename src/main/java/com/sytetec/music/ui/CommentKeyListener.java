/*
 * On each key release, records the comment draft and drops a pending reply target.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sytetec.music.R;

class CommentKeyListener implements View.OnKeyListener {
	final CommentList.CommentInput editor;
	CommentKeyListener(CommentList.CommentInput editor) {
		this.editor = editor;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			// The draft is checked before it is refreshed, so a release while the field was
			// already empty, such as backspace on empty text, clears replyUser and restores the
			// default hint.
			if (TextUtils.isEmpty(editor.draft)) {
				if (editor.replyUser != null) {
					editor.replyUser = null;
					editor.inputField.setHint(R.string.title_comment);
				}
			}
			editor.draft = editor.inputField.getText().toString();
			break;
		default:
			break;
		}
		return false;
	}
}
