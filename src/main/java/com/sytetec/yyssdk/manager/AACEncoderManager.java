/*
 * Encodes a PCM file to AAC on a background thread through native open, encode and close calls.
 * encode(path, rate) stores the rate on the singleton and starts a thread that streams the file in
 * 4096-byte chunks to the native encoder. Output goes to the temp path from Env. The single
 * listener gets progress percentages, then done with that path or error. The listener is read at
 * each report, so it must be set before encode to receive every event.
 */
package com.sytetec.yyssdk.manager;

import com.sytetec.yyssdk.common.Env;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class AACEncoderManager {
	private int bitrate = 128000;
	private int channels = 2;
	private int sampleRate = 44100;
	private int bitsPerSample = 16;
	static AACEncoderManager mAACEncoderManager;
	/**
	 * Holds only the most recent thread, and a second encode call replaces the reference without
	 * stopping the first.
	 */
	ACCEncodeThread mACCEncodeThread;
	ACCEncodeListener mACCEncodeListener;

	private AACEncoderManager() {
	}

	class ACCEncodeThread extends Thread {
		private String path;
		private int bitrate;
		private int channels;
		private int sampleRate;
		private int bitsPerSample;

		public ACCEncodeThread(String path, int bitrate, int channels,
				int sampleRate, int bitsPerSample) {
			this.path = path;
			this.bitrate = bitrate;
			this.channels = channels;
			this.sampleRate = sampleRate;
			this.bitsPerSample = bitsPerSample;
		}

		public void run() {
			super.run();
			File currentFile = new File(path);
			if (currentFile.exists()) {
				long fileSize = currentFile.length();
				FileInputStream fis = null;
				long currentSize = 0L;
				String aacPath = Env.get().getAacTemp();
				try {
					// The encoder is opened before the first read, so every encode call below has
					// an open encoder.
					open(bitrate, channels, sampleRate, bitsPerSample, aacPath);
					fis = new FileInputStream(currentFile);
					byte[] buffer = new byte[4096];
					int bufferSize = 0;
					while ((bufferSize = fis.read(buffer)) != -1) {
						// A short last read is copied to its exact length, so the native side
						// never gets the stale bytes past bufferSize.
						encode(bufferSize == buffer.length ? buffer : Arrays.copyOf(buffer, bufferSize));
						currentSize += bufferSize;
						// Percent of bytes read: 2048 of 8192 gives 25. The fileSize check avoids
						// a division by zero on an empty file.
						if (mACCEncodeListener != null && fileSize > 0) {
							mACCEncodeListener
									.progress((int) (currentSize * 100 / fileSize));
						}
					}
					if (mACCEncodeListener != null) {
						mACCEncodeListener.done(aacPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mACCEncodeListener != null) {
						mACCEncodeListener.error();
					}
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e2) {
						}
					}
					// The native encoder is closed even when reading throws. Such failures are
					// printed and reported through error(), as is a missing input file.
					close();
				}
			} else {
				if (mACCEncodeListener != null) {
					mACCEncodeListener.error();
				}
			}
		}
	}

	public static AACEncoderManager get() {
		if (mAACEncoderManager == null) {
			mAACEncoderManager = new AACEncoderManager();
		}
		return mAACEncoderManager;
	}

	public interface ACCEncodeListener {
		void progress(int progress);

		void done(String path);

		void error();
	}

	public void encode(String path, int sampleRate) {
		// Bitrate, channels and bits per sample keep their field values of 128000, 2 and 16, and
		// only the rate changes per call.
		this.sampleRate = sampleRate;
		mACCEncodeThread = new ACCEncodeThread(path, bitrate, channels,
				this.sampleRate, bitsPerSample);
		mACCEncodeThread.start();
	}

	public void setListener(ACCEncodeListener listener) {
		mACCEncodeListener = listener;
	}

	private native void open(int bitrate, int channels, int SampleRate,
			int bitsPerSample, String pcm);

	private native void encode(byte[] data);

	private native void close();
}
