/*
 * Records 8 kHz stereo 16-bit PCM from the microphone and streams each buffer to a
 * RollingFileWriter on a background thread. start2 prepares the AudioRecord and launches
 * RecordTask, which starts the writer and runs recordLoop. The loop reports progress and peak
 * volume, and calls stop on a failed or empty read, an all-zero buffer, or once elapsed time
 * passes maxDuration.
 */
package com.sytetec.music.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Process;

import com.sytetec.music.io.RollingFileWriter;
import com.sytetec.yyssdk.utils.ArrayUtil;

public class VoiceRecorder {
	private static VoiceRecorder instance;
	private AudioRecord audioRecord;
	private int bufferSize = 0;
	private volatile boolean recording = false;
	private final Object recorderLock = new Object();
	private RollingFileWriter encoderThread;
	/**
	 * Compared with bytesToDuration's result, which is milliseconds for this format.
	 */
	private long maxDuration = 60000000;
	private long elapsed = 0;
	private RecordListener listener;

	private VoiceRecorder() {
	}

	public static synchronized VoiceRecorder getInstance() {
		if (instance == null) {
			instance = new VoiceRecorder();
		}
		return instance;
	}

	public interface RecordListener {
		void onProgress(long elapsed, long remaining);

		void onElapsed(long elapsed);

		void onSilence(int remaining);

		void onVolume(float volume);
	}

	/**
	 * Peak absolute sample scaled to 0..1: a peak of 16384 gives 0.5, and -32768 gives exactly 1.0
	 * because abs runs on the int value.
	 */
	private void notifyVolume(byte[] buffer) {
		int result = 0;
		if (listener != null) {
			for (short s : ArrayUtil.byte2short(buffer)) {
				if (result < Math.abs(s)) {
					result = Math.abs(s);
				}
			}
			float volume = (float) result / 32768f;
			listener.onVolume(volume);
		}
	}

	private synchronized void recordLoop() {
		byte[] buffer = new byte[bufferSize];
		this.elapsed = 0;
		long currentBytes = 0;
		while (recording) {
			int numberRead;
			// Reading under recorderLock means stop cannot release the recorder in the middle of a
			// read; it waits for the read to finish.
			synchronized (recorderLock) {
				if (!recording || audioRecord == null) {
					break;
				}
				numberRead = audioRecord.read(buffer, 0, bufferSize);
			}
			if (AudioRecord.ERROR_INVALID_OPERATION == numberRead
					|| 0 == numberRead) {
				if (listener != null) {
					listener.onSilence(0);
				}
				stop();
				break;
			}
			short[] buffer_short = ArrayUtil.byte2short(buffer);
			boolean isBlankPCM = true;
			for (short i : buffer_short) {
				if (i != 0) {
					isBlankPCM = false;
					break;
				}
			}
			if (isBlankPCM) {
				if (listener != null) {
					// Blank PCM Signal detected;
					listener.onSilence(0);
				}
				stop();
				break;
			}
			long tPreviousElapsed = this.elapsed;
			currentBytes += numberRead;
			this.elapsed = bytesToDuration(currentBytes);
			long remaining = this.maxDuration - this.elapsed;
			// Past the limit, recording stops and onElapsed gets the last elapsed value still
			// within it; this final buffer is still reported with remaining 0 and written.
			if (remaining < 0) {
				stop();
				if (listener != null) {
					listener.onElapsed(tPreviousElapsed);
				}
				remaining = 0;
			}
			if (listener != null) {
				listener.onProgress(this.elapsed, remaining);
			}
			notifyVolume(buffer);
			encoderThread.write(buffer);
		}

	}

	private boolean isStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Returns -1 when external storage is not mounted, 0 if already recording, -2 if the recorder
	 * failed to initialize, and 1 once the thread is started.
	 */
	public int start2(String filePath) {
		if (isStorageMounted()) {
			if (recording) {
				return 0;
			}
			if (audioRecord == null) {
				initRecorder();
			}
			if (audioRecord != null
					&& audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				if (audioRecord != null
						&& audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.startRecording();
				}
				// Set before the thread starts, so a second start2 call returns 0 at once.
				recording = true;
				Thread recordingThread = new Thread(new RecordTask(filePath));
				recordingThread.start();

				return 1;
			} else {

				return -2;
			}
		} else {
			return -1;
		}
	}

	class RecordTask implements Runnable {
		String path;

		public RecordTask(String filePath) {
			super();
			this.path = filePath;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			encoderThread = new RollingFileWriter(path);
			encoderThread.start();
			recordLoop();
		}
	}

	/**
	 * 8000 Hz stereo 16-bit PCM is 32000 bytes a second, and bytes*8000/256000 equals bytes/32, so
	 * 32000 bytes gives 1000 ms.
	 */
	protected long bytesToDuration(long bytes) {
		return (bytes * 8l * 1000l / (256 * 1000));
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	protected void initRecorder() {
		bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		if (audioRecord != null
				&& audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
		}
	}

	/**
	 * Only the first call while recording stops and releases the recorder; nulling it makes the
	 * next start2 build a new one. The writer is interrupted on every call.
	 */
	public void stop() {
		synchronized (recorderLock) {
			if (audioRecord != null && recording) {
				recording = false;
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
		if (encoderThread != null) {
			encoderThread.interrupt();
		}
	}
}
