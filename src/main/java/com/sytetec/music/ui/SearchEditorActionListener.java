/*
 * Runs a search when the keyboard's search action fires and checkInput passes. The input text
 * becomes Search.keyword. Page 1 of anchors or of rooms is then requested, depending on
 * anchorMode, and the loading and list layouts are shown.
 */
package com.sytetec.music.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONArray;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final Search search;

	SearchEditorActionListener(Search search) {
		this.search = search;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			boolean isValid = this.search.checkInput();
			if (isValid) {
				this.search.keyword = this.search.inputEdit.getText()
						.toString();
				if (this.search.anchorMode) {
					// The anchor adapter is emptied first, so that old results are not shown while
					// page 1 loads.
					this.search.anchorAdapter.setData(new JSONArray());
					this.search.anchorAdapter.notifyDataSetChanged();
					this.search.loadingLayout.setVisibility(View.VISIBLE);
					this.search.listLayout.setVisibility(View.VISIBLE);
					this.search.searchAnchors(this.search.keyword, 1);
				} else {
					this.search.searchRooms(this.search.keyword, 1);
					this.search.loadingLayout.setVisibility(View.VISIBLE);
					this.search.listLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// Returning false lets the default editor-action handling run as well.
		return false;
	}

}
