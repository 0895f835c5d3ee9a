package com.sytetec.music.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the comment draft in step with text typed without key events (soft keyboards), so that
 * CommentKeyListener drops the reply target once the field has been emptied.
 */
class CommentTextWatcher implements TextWatcher {
	final CommentList.CommentInput editor;

	CommentTextWatcher(CommentList.CommentInput editor) {
		this.editor = editor;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		editor.draft = s.toString();
	}
}
