package com.sytetec.yyssdk.ui;

import com.sytetec.yyssdk.listener.AudioPlayerListener;

/**
 * Keeps the listen button selected while the recording is played back; events may come on the
 * player's thread.
 */
class RecordAudioPlayerListener implements AudioPlayerListener {
	private final YYSSDKRecord owner;

	RecordAudioPlayerListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	private void select(final boolean playing) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.ibtn_listen_control.setSelected(playing);
			}
		});
	}

	@Override
	public void onProgress(long currentTime, long totalTime) {
	}

	@Override
	public void onComple() {
		select(false);
	}

	@Override
	public void onPlay() {
		select(true);
	}

	@Override
	public void onStop() {
		select(false);
	}

	@Override
	public void onError() {
		select(false);
	}
}
