/*
 * Captures microphone audio as 16-bit stereo PCM at 8000 Hz, streams it into a QueueFileWriter,
 * and reports volume, elapsed time and remaining time to a RecordListener. startRecording creates
 * the AudioRecord on demand, starts it, opens a new writer for the given path and launches a
 * RecordRunnable thread. That thread runs recordLoop until the volatile recording flag is cleared.
 * stopRecording clears the flag, stops and releases the AudioRecord, and interrupts the writer;
 * recordLoop calls it itself once the elapsed time passes maxDurationMs. Callers share the one
 * instance returned by getInstance.
 */
package com.sytetec.music.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Process;

import java.util.Arrays;

import com.sytetec.music.io.QueueFileWriter;
import com.sytetec.yyssdk.utils.ArrayUtil;

public class AudioRecorder {
	private static AudioRecorder instance;
	private AudioRecord audioRecord = null;
	private int bufferSize = 0;
	private RecordListener listener;
	private long maxDurationMs = 60000;
	/**
	 * Written by stopRecording, possibly from the caller's thread, and read by the recording
	 * thread, so volatile makes the stop visible to the loop.
	 */
	private volatile boolean recording = false;
	private long elapsedMs  = 0;
	private QueueFileWriter encoder;

	private AudioRecorder() {
	}

	public synchronized static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	/**
	 * The level is the peak absolute sample divided by 32768, giving 0 to 1; a peak of 16384 gives
	 * 0.5. Math.abs works on the int promotion, so -32768 gives 1.0. The samples are only scanned
	 * when a listener is set.
	 */
	private void notifyVolume(byte[] buffer) {
		// 取最大值
		int iMax = 0;
		if (null != listener) {
			for (short bav : ArrayUtil.byte2short(buffer)) {
				if (iMax < Math.abs(bav)) {
					iMax = Math.abs(bav);
				}
			}
			// 通知界面音量
			listener.onVolumeChanged(iMax / 32768.0F);
		}
	}

	/**
	 * Runs on the RecordRunnable thread. Elapsed time is derived from the running byte total
	 * rather than from a clock, so it follows exactly what was captured.
	 */
	private synchronized void recordLoop() {
		// 专属循环录音的buffer
		byte[] buffer = new byte[bufferSize];
		// 总共录下来的字节数
		long totalReadByte = 0;
		elapsedMs = 0;
		while (recording) {
			// The field is copied to a local so that a concurrent stopRecording, which nulls it,
			// cannot null it between the check and the read.
			AudioRecord record = audioRecord;
			if (record == null) {
				continue;
			}
			// 读取录音数据
			int bufferReadResult = record.read(buffer, 0, bufferSize);
			// -3 is AudioRecord.ERROR_INVALID_OPERATION; that read and an empty read are skipped
			// without counting any bytes.
			if (-3 == bufferReadResult)
				continue;
			if (bufferReadResult == 0) {
				continue;
			}
			
			totalReadByte += bufferReadResult;
			// The previous value is kept so that onMaxDurationReached reports the last time that
			// was still within the limit.
			long last = elapsedMs;
			elapsedMs = bytesToMillis(totalReadByte);
			long remainedMs = maxDurationMs - elapsedMs;
			// Once over the limit, remaining time is clamped to 0 and stopRecording clears the
			// flag, so this is the last pass; this chunk is still reported and written.
			if (remainedMs < 0) {
				remainedMs = 0;
				stopRecording();
				if (listener != null) {
					listener.onMaxDurationReached(last);
				}
			}
			if (listener != null) {
				listener.onProgress(elapsedMs, remainedMs);
			}
			// 判断声音大小，并通知界面
			byte[] data = bufferReadResult > 0 && bufferReadResult < buffer.length
					? Arrays.copyOf(buffer, bufferReadResult) : buffer;
			notifyVolume(data);
			encoder.write(data);
		}
	}

	private boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns 1 when started, 0 when already recording, -2 when the AudioRecord could not be
	 * initialized, and -1 when external storage is not mounted.
	 */
	public int startRecording(String path) {
		if (isStorageMounted()) {
			int result = 1;
			if(recording){
				result = 0;
			}else{
				if (audioRecord == null) {
					initRecorder();
				}
				if (audioRecord != null
						&& audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
					if (audioRecord != null
							&& audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
						audioRecord.startRecording();
					recording = true;
					// Each start creates a new writer for path and a new thread that feeds it.
					encoder = new QueueFileWriter(path);
					encoder.start();
					new Thread(new RecordRunnable(path)).start();
				} else {
					result = -2;
				}
			}
			return result;
		} else {
			return -1;
		}
	}
	
	/**
	 * Raises the thread to urgent-audio priority before entering the loop, so that reads keep pace
	 * with the hardware.
	 */
	class RecordRunnable implements Runnable{
		String filePath;
		
		public RecordRunnable(String path) {
			this.filePath = path;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			recordLoop();
		}
	}
	
	/**
	 * 256000 bits per second is 8000 Hz times 16 bits times 2 channels. For example, 32000 bytes
	 * gives 32000*8*1000/256000 = 1000 ms, and the default 60000 ms limit is about 1,920,000
	 * bytes.
	 */
	protected long bytesToMillis(long bytes){
		return bytes*8*1000/256000;
	}

	public void setListener(RecordListener l) {
		listener = l;
	}

	/**
	 * The minimum buffer size serves both as the AudioRecord buffer and as the read chunk in
	 * recordLoop. A recorder that fails to initialize is released and nulled, so startRecording
	 * returns -2.
	 */
	protected void initRecorder() {
		bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		if (audioRecord != null
				&& audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * The recorder is only stopped while recording. Nulling it makes the next startRecording build
	 * a fresh one. The writer is interrupted even when nothing was recording.
	 */
	public void stopRecording() {
		if (audioRecord != null) {
			if (recording) {
				recording = false;
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
		if (encoder != null) {
			encoder.interrupt();
		}
	}

	/**
	 * Every callback is invoked on the recording thread, not on the caller's thread.
	 */
	public interface RecordListener {
		void onVolumeChanged(float level);

		void onProgress(long elapsedMs, long remainedMs);
		
		void onMaxDurationReached(long elapsedMs);
	}
}
