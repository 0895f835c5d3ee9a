package com.sytetec.yyssdk.ui;

import com.sytetec.yyssdk.manager.RecordManager;
import com.sytetec.yyssdk.utils.Util;

/**
 * Shows the recorded seconds and pauses the recording at RECORD_MAX_LENGTH. It may be called on
 * any thread.
 */
class RecordPositionListener implements RecordManager.OnRecordPositionListener {
	private final YYSSDKRecord owner;

	RecordPositionListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void progress(final int seconds) {
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (owner.mState != YYSSDKRecord.STATE.RECORD) {
					return;
				}
				owner.seconds = seconds;
				owner.tv_progress.setText(Util.parseSec2Min(seconds));
				if (seconds >= YYSSDKRecord.RECORD_MAX_LENGTH) {
					owner.stop();
				}
			}
		});
	}
}
