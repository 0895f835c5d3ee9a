package com.taldelor.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The sound of the voice channel: 8 kHz 16-bit mono PCM in 20 ms frames, captured from the
 * microphone while the user talks and played on the voice call stream.
 */
public class CoreManager {
	static final int SAMPLE_RATE = 8000;
	static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;
	private static CoreManager instance;
	private AudioTrack player;
	private volatile Thread capture;

	public static synchronized CoreManager getInstance(Context context) {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	/** Opens the player. */
	public synchronized void initialize() {
		if (player == null) {
			player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
							AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 10),
					AudioTrack.MODE_STREAM);
			player.play();
		}
	}

	public void play(byte[] pcm) {
		player.write(pcm, 0, pcm.length);
	}

	/** Hands each captured frame to frames until called with null. */
	public synchronized void record(Consumer<byte[]> frames) {
		if (frames == null) {
			capture = null;
		} else if (capture == null) {
			capture = new Thread(() -> capture(frames));
			capture.start();
		}
	}

	private void capture(Consumer<byte[]> frames) {
		Thread self = Thread.currentThread();
		AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 10));
		mic.startRecording();
		byte[] frame = new byte[FRAME_BYTES];
		int read;
		while (capture == self && (read = mic.read(frame, 0, frame.length)) > 0) {
			frames.accept(Arrays.copyOf(frame, read));
		}
		mic.stop();
		mic.release();
	}
}
