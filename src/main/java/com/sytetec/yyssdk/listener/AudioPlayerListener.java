package com.sytetec.yyssdk.listener;

/**
 * 音乐播放回调
 */
public interface AudioPlayerListener {
	// 播放进度
	void onProgress(long currentTime, long totalTime);

	// 播放完成
	void onComple();

	// 开始播放
	void onPlay();

	// 停止播放
	void onStop();

	/**
	 * Reports failure with no error code or message.
	 */
	void onError();
}
