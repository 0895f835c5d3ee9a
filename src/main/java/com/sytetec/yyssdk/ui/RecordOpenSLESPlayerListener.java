package com.sytetec.yyssdk.ui;

import com.sytetec.yyssdk.listener.OpenSLESPlayerListener;

/**
 * The music player paces a recording over music: the microphone is read only while the music
 * plays, the played time is the recorded time, and the end of the song pauses the recording.
 * Events come on the main thread.
 */
class RecordOpenSLESPlayerListener implements OpenSLESPlayerListener {
	private final YYSSDKRecord owner;
	private final RecordPositionListener position;

	RecordOpenSLESPlayerListener(YYSSDKRecord owner) {
		this.owner = owner;
		this.position = new RecordPositionListener(owner);
	}

	@Override
	public void onPlay() {
		if (owner.mState == YYSSDKRecord.STATE.RECORD) {
			owner.mRecordManager.setPause(false);
		}
	}

	@Override
	public void onProgress(long currentTime, long totalTime) {
		position.progress((int) (currentTime / 1000));
	}

	@Override
	public void onComple() {
		if (owner.mState == YYSSDKRecord.STATE.RECORD) {
			owner.stop();
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onRelease() {
	}
}
