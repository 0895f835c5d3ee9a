/*
 * Java side of a native audio player: native methods decode and play, and native code reports
 * events through postEventFromNative, which posts them to a Handler. The handler forwards play,
 * release and completion to the listener and feeds decoded byte arrays to a DecodeThread bound to
 * the MixWrite. On play it also starts a task that polls the native played time and duration every
 * 500 ms. The first play() runs the native stream loop on a low-priority thread, and later calls
 * use the native replay.
 */
package com.sytetec.yyssdk.media;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.sytetec.yyssdk.io.DecodeThread;
import com.sytetec.yyssdk.io.MixWrite;
import com.sytetec.yyssdk.listener.OpenSLESPlayerListener;

public class OpenSLESPlayer {
	
	/**
	 * Used when no size is given; the constructor rejects sizes at or below QUEUE_BUFFER_SIZE_MIN,
	 * so equal to 262144 also fails.
	 */
	private static final int QUEUE_BUFFER_SIZE_DEFAULT = 524288;
	private static final int QUEUE_BUFFER_SIZE_MIN = 262144;
	
	private static final int PLAYSTATE_STOPPED = 1;
    private static final int PLAYSTATE_PAUSED = 2;
    private static final int PLAYSTATE_PLAYING = 3;

	private MixWrite mMixWrite;
	private PlayThread mPlayThread;
	private DecodeThread mDecodeThread;

	private static final int ONPROGRESS = 1;
	private static final int ONERROR = 2;
	private static final int ONCOMPLE = 3;
	private static final int ONSTOP = 4;
	private static final int ONPLAY = 5;
	private static final int ONDECODE = 6;
	private static final int ONDECODEFINISH = 7;
	private static final int ONSLEEP = 8;
	private static final int ONRELEASE = 9;
	OpenSLESPlayerListener mOpenSLESPlayerListener;

	private native void initPlayer(int outputBufferSize);
	public native void decodePause(int is_channel);

	public native void replay();

	public native void pause();

	public native void stop();

	public native void setVolume(float value);

	public native void audioRelease();

	public native int isComple();

	public native float getPlayedLongTime();
	
	public native int getPlayedTime();

	public native int getDuration();

	public native boolean isPlaying();

	public native void setOutPutPath(String outputPath);

	public native void setStreamPath(String streamPath);

	private native void playStream();

	public OpenSLESPlayer() {
		this(QUEUE_BUFFER_SIZE_DEFAULT);
	}
	
	public OpenSLESPlayer(int playBufferSize) {
		if (playBufferSize <= QUEUE_BUFFER_SIZE_MIN) {
			throw new IllegalArgumentException("outputBufferSize too small, min = " + QUEUE_BUFFER_SIZE_MIN);
		}
		// The Handler exists before initPlayer so native events can be posted. The no-argument
		// Handler binds to the constructing thread's Looper.
		mHandler = new MyHandler();
		initPlayer(playBufferSize);
	}
	
	/**
	 * After release() clears mPlayThread, the next call starts a fresh native stream instead of
	 * calling replay.
	 */
	public void play() {
		if (mPlayThread == null) {
			mPlayThread = new PlayThread();
			mPlayThread.start();
		} else {
			replay();
		}
	}
	
	public void releasePlayer() {
		release();
		audioRelease();
	}

	private class PlayThread extends Thread {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			playStream();
		}
	}
	
	public boolean isPlay(){
		return false;		
	}

	public void setListener(OpenSLESPlayerListener opensslplayerlistener) {
		this.mOpenSLESPlayerListener = opensslplayerlistener;
	}

	/**
	 * Replaces any running DecodeThread with a new one bound to mixWrite, interrupting the old one
	 * first.
	 */
	public void setMixWrite(MixWrite mixWrite) {
		this.mMixWrite = mixWrite;
		if (mDecodeThread != null) {
			mDecodeThread.interrupt();
			mDecodeThread = null;
		}
		mDecodeThread = new DecodeThread();
		mDecodeThread.setMixWrite(mixWrite);
		mDecodeThread.start();
	}

	Handler mHandler;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes without a case here, such as ONERROR or ONSTOP, are ignored.
			switch (msg.what) {
			case ONPLAY:
				// Removing first keeps only one copy of the polling task scheduled even if ONPLAY
				// repeats.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.post(mUpdateTimeTask);
				if (mOpenSLESPlayerListener != null) {
					mOpenSLESPlayerListener.onPlay();
				}
				break;
			case ONRELEASE:
				if (mOpenSLESPlayerListener != null) {
					mOpenSLESPlayerListener.onRelease();
				}
				break;
			case ONCOMPLE:
				// Drops the play thread so a later play() starts a new stream.
				release();
				if (mOpenSLESPlayerListener != null) {
					mOpenSLESPlayerListener.onComple();
				}
				break;
			case ONDECODE:
				if (mDecodeThread != null) {
					mDecodeThread.putDecord((byte[]) msg.obj);
				}
				break;
			case ONDECODEFINISH:
				if (mDecodeThread != null) {
					mDecodeThread.setInterrupted(true);
				}
				break;
			}
		}
	}

	private void decodeSleep() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) { 
		} 
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mOpenSLESPlayerListener != null) {
				int time = getPlayedTime();
				int duration = getDuration();
				if(isComple() == 0)
				{
					mOpenSLESPlayerListener.onComple();
					mHandler.removeCallbacks(this);
				} else if(isPlaying()){
					mHandler.postDelayed(this, 500);
					if (time != 0) {
						mOpenSLESPlayerListener.onProgress(time, duration);
					}
				}
			}
		}
	};
	
	private void release() {
		if (mPlayThread != null) {
			mPlayThread.interrupt();
			mPlayThread = null;
		}
	}
	
	// Called from native code; ONSLEEP blocks the calling thread instead of posting
	private void postEventFromNative(int what, Object arg) {
		if (what == ONSLEEP) {
			decodeSleep();
	    } else {
			if (mHandler != null) {
				// arg becomes msg.obj, which the ONDECODE case casts to a byte array.
				Message message = mHandler.obtainMessage(what, arg);
				mHandler.sendMessage(message);
			}
		}
	}
}
