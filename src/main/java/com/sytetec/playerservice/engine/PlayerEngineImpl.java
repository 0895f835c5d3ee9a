/*
 * Plays a PlayList through one Android MediaPlayer that play builds lazily and prepares
 * asynchronously, and that stop tears down. Two flags let a play request made during preparation
 * start playback once the player is ready. Completion and errors advance by stopping, selecting
 * the next entry and calling play again, which rebuilds the player. While playing, a Handler task
 * reports position every 500 ms, and a WiFi lock is held from player creation until stop.
 */
package com.sytetec.playerservice.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.sytetec.playerservice.PlayList;
import com.sytetec.playerservice.listener.PlayerListener;

public class PlayerEngineImpl implements IPlayerEngine {

	int currentTime = 0;
	int currentDuration = 0;
	Context context;
	InternalMediaPlayer mMediaPlayer;
	PlayerListener playerListener;
	PlayList playList;
	WifiManager.WifiLock wifiLock;
	private int index = 0;
	/**
	 * Volume where 100 maps to full gain, kept so play can reapply it after each start.
	 */
	private int volume = 100;

	/**
	 * preparing is true from prepareAsync until onPrepared; playAfterPrepare records a play
	 * request made meanwhile, and pause clears it.
	 */
	class InternalMediaPlayer extends MediaPlayer {
		public boolean preparing = false;
		public boolean playAfterPrepare = false;

		private InternalMediaPlayer() {
		}
	}

	public PlayerEngineImpl(Context context) {
		this.context = context;
	}

	@Override
	public PlayList getPlayList() {
		return playList;
	}

	@Override
	public boolean isPlay() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	@Override
	public void openPlayList(PlayList playList) {
		this.playList = playList;
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.preparing) {
				mMediaPlayer.playAfterPrepare = false;
			} else {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mHandler.removeCallbacks(mUpdateTimeTask);
					if (playerListener != null) {
						playerListener.onPause();
					}
				}
			}
		}
	}

	@Override
	public void play() {
		try {
			// A player exists only between the first play and stop, so this branch builds and
			// prepares one for the current entry.
			if (mMediaPlayer == null) {
				if (playList == null) {
					return;
				}
				// 解决wifi休眠后歌曲暂停问题
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
						"mylock");
				Log.v("wifiLock.isHeld", "" + wifiLock.isHeld());
				if (wifiLock != null && !wifiLock.isHeld()) {
					wifiLock.acquire();
				}

				mMediaPlayer = new InternalMediaPlayer();
				mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);// 播放时保持CPU唤醒
				mMediaPlayer.setScreenOnWhilePlaying(true);// 播放时保持屏幕常亮
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(playList.getCurrentPlayEntity()
						.getUrl());
				mMediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// stop releases this player and nulls the field, so the play after
								// selectNext builds a fresh player for the next entry.
								if (playList != null && playList.hasNext()) {
									stop();
									playList.selectNext();
									play();
								} else {
									if (playerListener != null) {
										playerListener.onComple();
									}
								}
							}
						});

				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						try {
							mMediaPlayer.preparing = false;
							// Starts playback only if play was requested while preparing; play now
							// sees preparing false and takes the start branch.
							if (mMediaPlayer.playAfterPrepare) {
								mMediaPlayer.playAfterPrepare = false;
								play();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mMediaPlayer
						.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int percent) {

							}
						});

				mMediaPlayer.setOnInfoListener(new OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
				mMediaPlayer.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// On error the player is discarded; without a next entry the playlist is
						// cleared, so later play calls return early until a new list is opened.
						stop();
						if (playList != null && playList.hasNext()) {
							playList.selectNext();
							play();
						} else {
							openPlayList(null);
							if (playerListener != null) {
								playerListener.onError();
							}
						}
						return false;
					}
				});

				mMediaPlayer
						.setOnSeekCompleteListener(new OnSeekCompleteListener() {
							@Override
							public void onSeekComplete(MediaPlayer mp) {
								// Ends the buffering state that updatePosition reports before
								// seeking.
								if (playerListener != null) {
									playerListener.onPlay();
								}
							}
						});
				mMediaPlayer.preparing = true;
				mMediaPlayer.prepareAsync();
				if (playerListener != null) {
					playerListener.onBuffer();
				}
			}
		} catch (Exception e) {
			// Any setup failure, such as a bad data source, releases the partial player and WiFi
			// lock through stop and reports an error.
			e.printStackTrace();
			stop();
			if (playerListener != null) {
				playerListener.onError();
			}
			return;
		}
		// On a first call the player was just built with preparing true, so the else branch sets
		// playAfterPrepare and onPrepared calls play again to start.
		if (!mMediaPlayer.preparing) {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				setVolume(volume);
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.post(mUpdateTimeTask);
				if (playerListener != null) {
					playerListener.onPlay();
				}
			}
		} else {
			mMediaPlayer.playAfterPrepare = true;
		}
	}

	@Override
	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()
					&& playerListener != null) {
				currentTime = mMediaPlayer.getCurrentPosition();
				currentDuration = mMediaPlayer.getDuration();
				playerListener.onProgress(currentTime, currentDuration);
				// Reschedules itself only while playing with a listener set; otherwise the chain
				// ends until play posts it again.
				mHandler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Created at construction, so progress runs on the looper of the thread that built the engine.
	 */
	Handler mHandler = new Handler();

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// Maps the 0 to 100 scale to MediaPlayer gain, so 50 becomes 0.5 on both channels;
			// when not playing, only the stored value changes.
			mMediaPlayer.setVolume(volume / 100.0f, volume / 100.0f);
		}
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			try {
				// stop can throw when the player state does not allow it, such as while preparing;
				// the finally block releases resources either way.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
				try {
					if (mMediaPlayer != null) {
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				} catch (Exception e) {
				}
			}
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (playerListener != null) {
			playerListener.onStop();
		}
	}

	@Override
	public void updatePosition(int position) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			if (playerListener != null) {
				playerListener.onBuffer();
			}
			// position is in seconds and seekTo takes milliseconds, so 30 becomes 30000.
			mMediaPlayer.seekTo(position * 1000);
		}
	}
}
