/*
 * Encodes an audio file to MP3 on a background thread through one native call that writes to the
 * temp MP3 path from Env. Each encode overload starts a new thread and replaces the stored
 * reference. The native side reports progress by calling encodeProgress. The thread reports done
 * with the output path once the native call returns.
 */
package com.sytetec.yyssdk.manager;

import com.sytetec.yyssdk.common.Env;

public class MP3LameManager {
	public static final int CHANNEL_IN_MONO = 3;
	public static final int CHANNEL_IN_STEREO = 1;
	static MP3LameManager mMP3LameManager;
	LameEncodeListener mLameEncodeListener;
	LameEncodeThread mLameEncodeThread;

	private MP3LameManager() {
	}

	class LameEncodeThread extends Thread {
		String input;
		int inSampler;
		int outSampler;
		int channels = 1;

		public LameEncodeThread(String input, int inSampler, int outSampler) {
			this(input, inSampler, outSampler, 1);
		}

		public LameEncodeThread(String input, int inSampler, int outSampler,
				int channels) {
			this.input = input;
			this.inSampler = inSampler;
			this.outSampler = outSampler;
			this.channels = channels;
		}

		public void run() {
			super.run();
			String output = Env.get().getEMp3Temp();
			encodeNative(input, output, inSampler, outSampler, this.channels);
			// Done is reported as soon as encodeNative returns, and error() is not called anywhere
			// in this class.
			if (mLameEncodeListener != null) {
				mLameEncodeListener.done(output);
			}
		}
	}

	public static MP3LameManager get() {
		if (mMP3LameManager == null) {
			mMP3LameManager = new MP3LameManager();
		}
		return mMP3LameManager;
	}

	public interface LameEncodeListener {
		void progress(int progress);

		void done(String path);

		void error();
	}

	/**
	 * Uses 44100 Hz for both input and output, and the two-argument overload also defaults to one
	 * channel.
	 */
	public void encode(String path) {
		mLameEncodeThread = new LameEncodeThread(path, 44100, 44100);
		mLameEncodeThread.start();
	}

	public void encode(String path, int audioSampleRate, int mp3SampleRate) {
		mLameEncodeThread = new LameEncodeThread(path, audioSampleRate,
				mp3SampleRate);
		mLameEncodeThread.start();
	}

	public void encode(String path, int audioSampleRate, int mp3SampleRate,
			int channels) {
		mLameEncodeThread = new LameEncodeThread(path, audioSampleRate,
				mp3SampleRate, channels);
		mLameEncodeThread.start();
	}

	public void setListener(LameEncodeListener listener) {
		mLameEncodeListener = listener;
	}

	// Called from native code while encoding
	private void encodeProgress(long size, long offset) {
		// Percent of the input processed: offset 500 of size 2000 gives 25. A size of zero is
		// skipped to avoid a division by zero.
		if (mLameEncodeListener != null && size > 0) {
			mLameEncodeListener.progress((int) (offset * 100 / size));
		}
	}

	private native void encodeNative(String inputPath, String mp3Path,
			int sampleRate, int mp3SampleRate, int channels);
}
