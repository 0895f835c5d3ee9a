package com.sytetec.yyssdk.ui;

import android.os.AsyncTask;

import com.sytetec.yyssdk.media.OpenSLESPlayer;

/**
 * Releases a music player off the main thread; record() waits while release is set.
 */
class PlayerReleaseTask extends AsyncTask<OpenSLESPlayer, Void, Void> {
	private final YYSSDKRecord owner;

	PlayerReleaseTask(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		owner.release = true;
	}

	@Override
	protected Void doInBackground(OpenSLESPlayer... players) {
		players[0].releasePlayer();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		owner.release = false;
	}
}
