/*
 * Starts a search from the keyboard's search action, but only when validateInput passes, and shows
 * the loading view first.
 */
package com.sytetec.music.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InterestSearchListener implements TextView.OnEditorActionListener {

	final Interest interest;

	InterestSearchListener(Interest interest) {
		this.interest = interest;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (interest.validateInput()) {
				interest.layoutLoading.setVisibility(View.VISIBLE);
				String keyword = interest.searchInput.getText().toString();
				interest.search(keyword);
			}
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

}
