package com.sytetec.yyssdk.io;

import android.os.Handler;
import android.os.Looper;

import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.manager.RecordManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Writes the recording to Env.getMixAudio() as 16-bit little-endian PCM in the recorder's format
 * (44.1 kHz stereo). With music, each microphone block is added to as many bytes of the decoded
 * music, scaled by the volume given with the block and clipped to 16 bits; a block waits until its
 * music has been decoded or the music has ended. The file is written block by block, so it can be
 * read while this thread lives; interrupt() ends it.
 */
public class MixWrite extends Thread {
	private final boolean withMusic;
	private int skip;
	private final LinkedList<Object[]> records = new LinkedList<Object[]>();
	private final LinkedList<byte[]> music = new LinkedList<byte[]>();
	private int musicBytes, musicPos;
	private boolean musicEnd, paused, failed;
	private RecordManager.OnPreparedListener mOnPreparedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * skip: bytes of microphone sound dropped at the start (input latency).
	 */
	public MixWrite(boolean withMusic, int skip) {
		this.withMusic = withMusic;
		this.skip = skip;
	}

	public synchronized void putRecord(byte[] data, float volume) {
		int n = Math.min(skip, data.length);
		skip -= n;
		if (n < data.length && !failed) {
			records.add(new Object[] { n == 0 ? data : Arrays.copyOfRange(data, n, data.length), volume });
			notifyAll();
		}
	}

	public synchronized void putMusic(byte[] data) {
		if (failed) {
			return;
		}
		music.add(data);
		musicBytes += data.length;
		notifyAll();
	}

	public synchronized void endMusic() {
		musicEnd = true;
		notifyAll();
	}

	/**
	 * Set while the recording is paused: once the blocks recorded until then are written, the
	 * listener's onPrepared runs on the main thread.
	 */
	public synchronized void setPrepared(boolean paused) {
		this.paused = paused;
	}

	/**
	 * True while paused with recorded blocks still to be written.
	 */
	public synchronized boolean isWait() {
		return paused && !records.isEmpty();
	}

	public void setOnPreparedListener(RecordManager.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void run() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(Env.get().getMixAudio());
			while (true) {
				byte[] block, tune;
				float volume;
				boolean prepared;
				synchronized (this) {
					while (records.isEmpty() || withMusic && !musicEnd
							&& musicBytes < ((byte[]) records.getFirst()[0]).length) {
						wait();
					}
					Object[] record = records.removeFirst();
					block = (byte[]) record[0];
					volume = (Float) record[1];
					tune = withMusic ? takeMusic(block.length) : null;
					prepared = paused && records.isEmpty();
				}
				out.write(mix(block, tune, volume));
				if (prepared && mOnPreparedListener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mOnPreparedListener.onPrepared(RecordManager.getInstance());
						}
					});
				}
			}
		} catch (InterruptedException e) {
			// released
		} catch (IOException e) {
			e.printStackTrace();
			boolean prepared;
			synchronized (this) {
				failed = true;
				prepared = paused;
				records.clear();
				music.clear();
				musicBytes = 0;
			}
			if (prepared && mOnPreparedListener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mOnPreparedListener.onPrepared(RecordManager.getInstance());
					}
				});
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The next n bytes of music, padded with silence once the music has ended.
	 */
	private byte[] takeMusic(int n) {
		byte[] tune = new byte[n];
		for (int i = 0; i < n && !music.isEmpty();) {
			byte[] head = music.getFirst();
			int c = Math.min(n - i, head.length - musicPos);
			System.arraycopy(head, musicPos, tune, i, c);
			i += c;
			musicPos += c;
			musicBytes -= c;
			if (musicPos == head.length) {
				music.removeFirst();
				musicPos = 0;
			}
		}
		return tune;
	}

	static byte[] mix(byte[] voice, byte[] tune, float volume) {
		if (tune == null) {
			return voice;
		}
		for (int i = 0; i + 1 < voice.length; i += 2) {
			int v = (short) ((voice[i] & 0xFF) | (voice[i + 1] << 8))
					+ (int) ((short) ((tune[i] & 0xFF) | (tune[i + 1] << 8)) * volume);
			v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
			voice[i] = (byte) v;
			voice[i + 1] = (byte) (v >> 8);
		}
		return voice;
	}
}
