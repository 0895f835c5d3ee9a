/*
 * Captures microphone audio with a single AudioRecord on a background thread and passes each
 * buffer, with the current audioVolume, to a RecordThread bound to a MixWrite. setMixWrite must
 * run before startRecordAndFile, because the read loop hands its buffers to the RecordThread that
 * setMixWrite creates. Pause and resume use the lock object: setPause(false) and stopRecordAndFile
 * notify it to wake a waiting loop. stopRecordAndFile also releases the recorder and resets the
 * volumes and the position counter. Position notifications add up to a seconds count for an
 * OnRecordPositionListener, and read failures are posted to the OnRecordListener on the main
 * thread.
 */
package com.sytetec.yyssdk.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytetec.yyssdk.io.MixWrite;
import com.sytetec.yyssdk.io.RecordThread;

/**
 * 录音管理器
 * 
 */
public class RecordManager {
	/** 录音器 **/
	private AudioRecord mAudioRecord;
	private static RecordManager mInstance = null;
	/**
	 * Candidate rates for findAudioRecord, tried from highest to lowest.
	 */
	private static int[] mSampleRates = new int[] { 44100, 32000, 22050, 16000,
			11025, 8000 };
	/** 默认采样率 **/
	public static final int AUDIO_SAMPLE_RATE = 44100;
	/** 录音器无法创建（同 startRecordAndFile 的 -3）/ 读取失败，多为录音权限被拒 **/
	public static final int RECORD_STATE_CLASS_DOUBLE_PREMISSON = -3;
	/**
	 * Posted from the read loop when read returns ERROR_INVALID_OPERATION or 0; the loop then
	 * ends.
	 */
	public static final int RECORD_STATE_INIT_DOUBLE_PREMISSON = -4;

	/** 最小缓冲区 **/
	private int bufferSizeInBytes = 0;
	/**
	 * isRecord is the read loop's run condition, and isPause makes the loop wait on lock.
	 */
	private boolean isRecord = false;
	private boolean isPause = false;
	private RecordThread mRecordThread;
	/**
	 * Monitor for the pause wait; stopRecordAndFile stops and releases the recorder while holding
	 * it.
	 */
	private final Object lock = new Object();
	private MixWrite mMixWrite;
	/**
	 * recordVolume is only tested for 0, which mutes the buffer, while audioVolume is passed with
	 * each buffer to the RecordThread.
	 */
	private float recordVolume = 1.0f;
	private float audioVolume = 1.0f;
	private OnPreparedListener mOnPreparedListener;
	private OnRecordListener mOnRecordListener;

	private RecordManager() {

	}

	/** 获取管理器实例 **/
	public static synchronized RecordManager getInstance() {
		if (mInstance == null) {
			mInstance = new RecordManager();
		}
		return mInstance;
	}

	/** 判断是否有外部存储设备sdcard **/
	public static boolean isSdcardExit() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/** 将short []转换成byte[] **/
	public static final byte[] short2Byte(short[] sData) {
		// Writes each sample high byte first, advancing j twice per sample: 0x1234 becomes 0x12,
		// 0x34.
		int shortArrsize = sData.length;
		byte[] bData = new byte[shortArrsize * 2];
		for (int i = 0, j = 0; i < shortArrsize; i++, j++) {
			bData[j] = (byte) (sData[i] >>> 8);
			bData[++j] = (byte) (sData[i] >>> 0);
		}
		return bData;
	}

	/** 将byte[]转换成short[] **/
	public static final short[] Byte2short(byte[] bData) {
		// Reads each pair low byte first and masks the low byte, so only the high byte carries the
		// sign: the bytes 0x34, 0x12 give 0x1234. An odd trailing byte is ignored.
		int bDataSize = bData.length / 2;
		short[] sData = new short[bDataSize];
		for (int i = 0, j = 0; i < bDataSize; i++, j++) {
			sData[j] = (short) ((bData[2 * i] & 0xff) | (bData[2 * i + 1] << 8));
		}
		return sData;
	}

	/**
	 * Runs on the audio thread until isRecord is false. While paused, it blocks on lock until
	 * setPause(false) or stop notifies it. It then restarts the recorder if it is not recording. A
	 * read error or a zero-length read reports RECORD_STATE_INIT_DOUBLE_PREMISSON on the main thread
	 * and ends the loop. Either way, the
	 * record thread is flagged interrupted.
	 */
	private synchronized void writeDateTOFile() {

		// The method is synchronized on this manager, so a second loop thread started while one is
		// running waits on the monitor until the first returns. Each read fills at most one buffer
		// of bufferSizeInBytes.
		byte[] audiodata = new byte[bufferSizeInBytes];
		int readsize = 0;
		while (isRecord == true) {
			if (isPause) {
				synchronized (lock) {
					try {
						// The condition is checked again after each wake-up, so a spurious wake-up
						// keeps waiting and a stop ends the wait.
						while (isPause && isRecord) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mAudioRecord != null
							&& mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						mAudioRecord.startRecording();
					}
				}
			}
			// Stop wakes a paused loop and sets the recorder to null, so this check must come
			// before read. The read goes through a local copy without holding lock, so stop can
			// still stop a blocked read; a read cut short by stop is dropped by the check after it.
			AudioRecord record = mAudioRecord;
			if (!isRecord || record == null) {
				break;
			}
			readsize = record.read(audiodata, 0, bufferSizeInBytes);
			if (!isRecord) {
				break;
			}
			if (AudioRecord.ERROR_INVALID_OPERATION != readsize
					&& readsize != 0) {
				// 当音量为0时，直接发送空数据
				if (recordVolume == 0) {
					// A new zeroed array replaces the data just read, so silence is passed on; the
					// next read then fills this new array.
					audiodata = new byte[bufferSizeInBytes];
				}
				mRecordThread.putDecord(audiodata, audioVolume);

			} else {
				if (mOnRecordListener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							mOnRecordListener.onRecordState(RECORD_STATE_INIT_DOUBLE_PREMISSON);
						}
					});
				}
				break;
			}
		}
		if (mRecordThread != null) {
			mRecordThread.setInterrupted(true);
		}
	}

	/** 录音进程 */
	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);// 设置线程的优先级
			writeDateTOFile();// 往外传输录音数据
		}
	}

	long totalByteSize = 0;
	OnRecordPositionListener mOnRecordPositionListener;

	/**
	 * Builds the recorder at a fixed 44100 Hz, stereo and 16-bit, using the minimum buffer size,
	 * which is also the size of each read in the loop.
	 */
	protected void creatAudioRecord() {
		bufferSizeInBytes = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSizeInBytes);
	}

	/**
	 * 获取 AudioRecord采样信息
	 */
	public AudioRecord findAudioRecord() {
		// Tries each rate from highest to lowest, 8-bit before 16-bit and mono before stereo. It
		// returns the first recorder that reports STATE_INITIALIZED, or null if none does. It
		// overwrites bufferSizeInBytes as it goes and does not set mAudioRecord.
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] {
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						bufferSizeInBytes = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);
						if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(
									AudioSource.MIC, rate, channelConfig,
									audioFormat, bufferSizeInBytes);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;

	}

	/**
	 * Resets both volumes to full without touching the recorder.
	 */
	public void init() {
		recordVolume = 1.0f;
		audioVolume = 1.0f;
	}

	/** 设置录音开始或停止 **/
	public void setRecord(boolean isRecord) {
		// Only writes the flag. Clearing it ends the read loop after its current read, without
		// stopping or releasing the recorder.
		this.isRecord = isRecord;
	}

	/**
	 * Asks for a callback every bufferSizeInBytes frames, since AudioRecord counts the
	 * notification period in frames. Each callback adds the period to totalByteSize and reports
	 * totalByteSize / 44100 as whole seconds: with a period of 3584, the thirteenth callback
	 * reaches 46592, which reports 1 second. Exceptions in the callback are swallowed.
	 */
	void initRecord() {
		mAudioRecord.setPositionNotificationPeriod(bufferSizeInBytes);
		mAudioRecord
				.setRecordPositionUpdateListener(new OnRecordPositionUpdateListener() {

					@Override
					public void onMarkerReached(AudioRecord recorder) {
						Log.v("onMarkerReached",
								"" + recorder.getPositionNotificationPeriod());

					}

					@Override
					public void onPeriodicNotification(AudioRecord recorder) {
						try {
							totalByteSize += recorder
									.getPositionNotificationPeriod();
							int seconds = (int) (totalByteSize / AUDIO_SAMPLE_RATE);

							if (mOnRecordPositionListener != null) {
								mOnRecordPositionListener.progress(seconds);
							}
						} catch (Exception e) {

						}

					}
				});
	}

	public boolean isPause() {
		return isPause;
	}

	public void setOnPreparedListener(
			OnPreparedListener onRecordPreparedListener) {
		this.mOnPreparedListener = onRecordPreparedListener;
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.mOnRecordListener = onRecordListener;
	}

	/** 设置录音暂停或继续 **/
	public void setPause(boolean isPause) {
		// The MixWrite receives the pause flag before the loop sees it. Only resuming notifies; a
		// pause takes effect when the loop next checks isPause, so a read already in progress
		// completes.
		synchronized (lock) {
			if (mMixWrite != null) {
				mMixWrite.setPrepared(isPause);
			}
			this.isPause = isPause;
			if (!isPause) {
				lock.notify();
			}
		}
	}

	/** 调用此方法开始录音并写文件 **/
	public int startRecordAndFile(boolean isStartRecord) {
		// Nothing is created or started unless external storage is mounted. The recorder is built
		// once and reused, and a failed build is discarded so that the next call tries again. With
		// isStartRecord false the recorder is not started here, but the loop thread still starts.
		int result = -1;
		if (isSdcardExit()) {
			if (isRecord == true) {
				result = -2;// 已经在录音
			} else {
				if (mAudioRecord == null) {
					creatAudioRecord();
					if (mAudioRecord == null
							|| mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
						result = -3; // 没有可用录音设备
						mAudioRecord = null;
						return result;
					} else {
						initRecord();
					}
				}
				if (isStartRecord && mAudioRecord != null
						&& mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.startRecording();
				}
				// The flag is set before the thread starts, so the loop's while condition holds
				// when it is first checked.
				isRecord = true;
				new Thread(new AudioRecordThread()).start();
			}
		}
		return result;
	}

	/** 停止录音 **/
	public void stopRecordAndFile() {
		// Acts only while recording. Clearing the flags first makes the loop exit. The recorder is
		// then stopped, released and nulled under lock, and the notify wakes a paused loop, which
		// finds isRecord false and ends.
		if (mAudioRecord != null && isRecord) {
			isRecord = false;
			isPause = false;
			audioVolume = 1.0f;
			recordVolume = 1.0f;
			totalByteSize = 0;
			synchronized (lock) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
				lock.notify();
			}
		}
	}

	/** 返回录音状态 **/
	public boolean isRecord() {
		return isRecord;
	}

	/**
	 * Divides length samples starting at offset by 4 in place with an arithmetic shift, rounding
	 * toward negative infinity: 1000 becomes 250 and -5 becomes -2. Returns the same array.
	 */
	short[] calc1(short[] data, int offset, int length) {
		for (int i = 0; i < length; i++) {
			data[i + offset] = (short) (data[i + offset] >> 2);
		}
		return data;
	}

	/**
	 * Interrupts any previous RecordThread and starts a fresh one bound to mixWrite. It then hands
	 * the MixWrite the current prepared listener, so setOnPreparedListener must be called before
	 * this to reach it.
	 */
	public void setMixWrite(MixWrite mixWrite) {
		mMixWrite = mixWrite;
		if (mRecordThread != null) {
			mRecordThread.interrupt();
			mRecordThread = null;
		}
		mRecordThread = new RecordThread();
		mRecordThread.setMixWrite(mixWrite);
		mRecordThread.start();
		if (mMixWrite != null)
			mMixWrite.setOnPreparedListener(mOnPreparedListener);
	}

	public void setRecordVolume(float volume) {
		recordVolume = volume;
	}

	public void setAudioVolume(float volume) {
		audioVolume = volume;
	}

	public boolean isPrepared() {
		// True when there is no MixWrite; otherwise the inverse of the MixWrite's wait state.
		return mMixWrite == null ? true : !mMixWrite.isWait();
	}

	public void setOnRecordPositionListener(
			OnRecordPositionListener onRecordPositionListener) {
		mOnRecordPositionListener = onRecordPositionListener;
	}

	public interface OnRecordPositionListener {
		public void progress(int seconds);
	}

	public interface OnPreparedListener {
		public void onPrepared(RecordManager recordManager);
	}

	public interface OnRecordListener {
		public void onStart();

		public void onStop();

		public boolean onRecordState(int state);

		public void onFinish();
	}
}
