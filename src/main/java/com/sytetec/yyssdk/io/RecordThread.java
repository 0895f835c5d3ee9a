package com.sytetec.yyssdk.io;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands the microphone blocks from RecordManager's read loop on to the MixWrite, so that loop
 * never waits for the mix. setInterrupted(true) ends the thread once the queue is empty.
 */
public class RecordThread extends Thread {
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private MixWrite mMixWrite;
	private volatile boolean interrupted;

	public void setMixWrite(MixWrite mixWrite) {
		mMixWrite = mixWrite;
	}

	/**
	 * The recorder reads into the same buffer again, so the block is copied. volume is the music's
	 * share in the mix.
	 */
	public void putDecord(byte[] data, float volume) {
		queue.add(new Object[] { data.clone(), volume });
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	void hand(MixWrite mixWrite, byte[] data, float volume) {
		mixWrite.putRecord(data, volume);
	}

	void end(MixWrite mixWrite) {
	}

	@Override
	public void run() {
		try {
			while (!interrupted || !queue.isEmpty()) {
				Object[] block = queue.poll(100, TimeUnit.MILLISECONDS);
				if (block != null && mMixWrite != null) {
					hand(mMixWrite, (byte[]) block[0], (Float) block[1]);
				}
			}
			if (mMixWrite != null) {
				end(mMixWrite);
			}
		} catch (InterruptedException e) {
			// replaced by a new thread
		}
	}
}
