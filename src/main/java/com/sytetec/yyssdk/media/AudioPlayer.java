/*
 * Plays a raw 44.1 kHz 16-bit stereo PCM file through a streaming AudioTrack, fed by a worker
 * thread that reads fixed-size chunks. play() creates the track and starts AudioThread. pause()
 * and play() toggle the track and a volatile flag that the thread polls. seekTo() records a
 * millisecond target and releases the track, so the ending thread restarts playback from that
 * offset. Progress comes from the track's periodic notifications, and completion comes from the
 * thread when the file runs out.
 */
package com.sytetec.yyssdk.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.util.Log;

import com.sytetec.yyssdk.listener.AudioPlayerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AudioPlayer {

	private static final int AUDIO_SAMPLE_RATE = 44100;

	/**
	 * Set to the platform minimum buffer size in create(). It serves as the track buffer and as
	 * the read chunk, and seek offsets are rounded down to a multiple of it.
	 */
	int mPrimePlaySize = 0;
	/**
	 * Measured in frames; 44100 gives one progress callback per second of audio.
	 * setNotificationPeriod only affects tracks created later.
	 */
	int mNotificationPeriod = AUDIO_SAMPLE_RATE;
	String filePath;
	long duration;
	AudioTrack mAudioTrack;
	Thread mThread = null;
	boolean isReady;
	boolean isTimeReady;
	Object mutex = new Object();
	AudioPlayerListener mAudioPlayerListener;
	/**
	 * Millisecond offset the current pass started from. It is added to progress reports and reset
	 * on completion or reset().
	 */
	long seekTo = 0;
	boolean isWaitSeek;
	boolean isSeek;
	volatile boolean isPause;

	public AudioPlayer() {

	}

	private void create() {
		int minBufSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);

		mPrimePlaySize = minBufSize;

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, minBufSize,
				AudioTrack.MODE_STREAM);

		mAudioTrack.setPositionNotificationPeriod(mNotificationPeriod);
		mAudioTrack
				.setPlaybackPositionUpdateListener(new OnPlaybackPositionUpdateListener() {

					@Override
					public void onPeriodicNotification(AudioTrack at) {
						if (mAudioPlayerListener != null && at != null
								&& at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
							int playMilis = at.getPlaybackHeadPosition();
							// Example: a head position of 88200 frames after a seek to 5000 ms
							// reports 88200*1000/44100+5000 = 7000 ms.
							long currentTime = playMilis * 1000L / AUDIO_SAMPLE_RATE + seekTo;
							mAudioPlayerListener.onProgress(currentTime,
									duration);
						}
					}

					@Override
					public void onMarkerReached(AudioTrack track) {

					}

				});

	}

	/**
	 * Also interrupts and drops the worker thread, so the next play() builds both anew. Clearing
	 * isPause lets a seek resume even while paused.
	 */
	private synchronized void release() {
		if (mAudioTrack != null) {
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.stop();
			}
			mAudioTrack.flush();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		isTimeReady = false;
		isPause = false;
	}

	/**
	 * Reads the whole file into an array sized to its length with one read call. It returns null
	 * if the file is missing, cannot be opened, or the read throws.
	 */
	public byte[] getPCMData() {
		byte[] in = null;
		FileInputStream fis = null;
		byte[] data = null;
		File file = new File(filePath);
		if (file == null || !file.exists())
			return null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if (fis != null) {
			in = new byte[(int) file.length()];
			try {
				fis.read(in);
				data = in;
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return data;
	}

	public boolean isPlay() {
		return mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	public boolean isReady() {
		return isReady;
	}

	public synchronized void pause() {
		if (mAudioTrack != null
				&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.pause();
			if (mAudioPlayerListener != null) {
				mAudioPlayerListener.onStop();
			}
		}
		isPause = true;
	}

	/**
	 * The first branch starts a track and thread when none runs, and the thread then sends onPlay
	 * itself. The second branch resumes a paused track and clears isPause.
	 */
	public synchronized void play() {
		if (mThread == null) {
			if (mAudioTrack == null) {
				create();
			}
			mAudioTrack.play();
			mThread = new Thread(new AudioThread());
			mThread.start();
		}
		if (mAudioTrack != null
				&& mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.play();
			isPause = false;
			if (mAudioPlayerListener != null) {
				mAudioPlayerListener.onPlay();
			}
		}
	}

	/**
	 * Chunks that arrive while the track is absent or not playing are dropped. Write exceptions
	 * are only logged.
	 */
	public void playAudioTrack(byte[] data, int offset, int length) {
		if (data == null || data.length == 0)
			return;
		try {
			if (mAudioTrack != null
					&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.write(data, offset, length);
			}
		} catch (Exception e) {
            Log.i("playAudioTrack", "catch exception...");
		}
	}

	public void reset() {
		isReady = false;
		release();
		isWaitSeek = false;
		seekTo = 0;
	}

	/**
	 * Only the first seek before the restart releases the track. Later calls just update the
	 * target that the new thread reads.
	 */
	public synchronized void seekTo(long seekTo) {
		this.seekTo = seekTo;
		if (!isWaitSeek) {
			isWaitSeek = true;
			release();
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
		isReady = true;
	}

	public void setListener(AudioPlayerListener audioPlayerListener) {
		this.mAudioPlayerListener = audioPlayerListener;
	}

	public void setNotificationPeriod(int notificationPeriod) {
		this.mNotificationPeriod = notificationPeriod;
	}

	/**
	 * Interrupts without setting isWaitSeek, so the thread returns without onComple or release,
	 * and the AudioTrack is kept.
	 */
	public synchronized void stop() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		if (mAudioPlayerListener != null) {
			mAudioPlayerListener.onStop();
		}
	}

	class AudioThread implements Runnable {

		@Override
		public void run() {
			if (mAudioPlayerListener != null) {
				mAudioPlayerListener.onPlay();
			}
			InputStream input = null;
			try {
				Thread.sleep(0);
				byte[] byteData = new byte[mPrimePlaySize];
				File file = new File(filePath);
				if (!file.exists()) {
					release();
					return;
				}
				// 1411200 bits per second: 44.1 kHz, 16-bit, stereo PCM
				duration = (long) (file.length() * 8 / 1411200F * 1000);
				input = new FileInputStream(filePath);

				if (seekTo > 0) {
					if (seekTo >= duration) {
						release();
						return;
					}

					// There are 4 bytes per frame, so 1500 ms maps to 264600 bytes. With a
					// 10000-byte chunk this rounds down to 260000, and seekTo becomes 1473 ms,
					// matching the bytes actually skipped.
					long fileSeek = seekTo * AUDIO_SAMPLE_RATE * 4 / 1000;
					if (fileSeek > file.length()) {
						seekTo = 0;
						release();
						return;
					}
					fileSeek = fileSeek - (fileSeek % mPrimePlaySize);
					seekTo = (long) (8 * fileSeek / 1411200F * 1000);
					if (input.skip(fileSeek) != fileSeek) {
						seekTo = 0;
						release();
						return;
					}
				}
				// Early returns inside the try skip the restart and completion steps below, though
				// the finally still closes the stream.
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						// An interrupt from seekTo breaks the loop so the code below restarts
						// playback. Any other interrupt ends the thread at once.
						if (!isWaitSeek) {
							return;
						}
						break;
					}
					int readSize = input.read(byteData, 0, byteData.length);
					if (readSize == -1) {
						break;
					}
					playAudioTrack(byteData, 0, readSize);
					while (isPause) {
						Thread.sleep(200);
					}
				}

			} catch (Exception e) {
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}

			// isWaitSeek is cleared first so the new thread ends normally. Since release left
			// mThread null, play() starts over at seekTo.
			if (isWaitSeek) {
				isWaitSeek = false;
				play();
			} else {
				seekTo = 0;
				if (mAudioPlayerListener != null) {
					mAudioPlayerListener.onComple();
				}
				release();
			}
		}
	}
}
