package com.sytetec.yyssdk.ui;

import com.sytetec.yyssdk.common.Env;

/**
 * Plays the recording back once the mix has written everything recorded so far.
 */
class PlayWaitThread extends Thread {
	private final YYSSDKRecord owner;

	PlayWaitThread(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			while (!owner.mRecordManager.isPrepared()) {
				sleep(100);
			}
		} catch (InterruptedException e) {
			return;
		}
		owner.mAudioPlayer.setFilePath(Env.get().getMixAudio());
		owner.mAudioPlayer.play();
	}
}
