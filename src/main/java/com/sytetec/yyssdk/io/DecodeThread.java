package com.sytetec.yyssdk.io;

/**
 * Hands the music PCM that OpenSLESPlayer decodes on to the MixWrite, off the main thread.
 * setInterrupted(true) comes when the decoding has ended: the MixWrite then mixes silence for
 * the music once the queued blocks are used up.
 */
public class DecodeThread extends RecordThread {

	public void putDecord(byte[] data) {
		putDecord(data, 1f);
	}

	@Override
	void hand(MixWrite mixWrite, byte[] data, float volume) {
		mixWrite.putMusic(data);
	}

	@Override
	void end(MixWrite mixWrite) {
		mixWrite.endMusic();
	}
}
