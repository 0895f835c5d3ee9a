/*
 * Listens to the MP3 encoder for Record. A finished encode stores its output path on the owner,
 * and an encoder error is posted to the UI thread.
 */
package com.sytetec.music.ui;

import com.sytetec.yyssdk.manager.MP3LameManager;

class RecordLameListener implements MP3LameManager.LameEncodeListener {

	final Record owner;

	RecordLameListener(Record owner) {
		this.owner = owner;
	}

	@Override
	public void progress(int p) {
	}

	@Override
	public void error() {
		owner.runOnUiThread(new RecordLameErrorRunnable(this));
	}

	@Override
	public void done(String path) {
		owner.recordPath = path;
	}

}
