/*
 * Listens to the MP3 encoder for Record2. A finished encode stores its output path on the owner,
 * and an encoder error is posted to the UI thread.
 */
package com.sytetec.music.ui;

import com.sytetec.yyssdk.manager.MP3LameManager;

class Record2LameListener implements MP3LameManager.LameEncodeListener {

	final Record2 owner;

	Record2LameListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void progress(int p) {
	}

	@Override
	public void error() {
		owner.runOnUiThread(new Record2LameErrorRunnable(this));
	}

	@Override
	public void done(String path) {
		owner.recordPath = path;
	}

}
