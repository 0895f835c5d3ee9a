/*
 * Callbacks told of buffering, play, pause, stop, completion, progress and errors.
 */
package com.sytetec.playerservice.listener;

public interface PlayerListener {
	void onBuffer();

	void onPlay();

	void onPause();

	void onStop();

	void onComple();

	void onProgress(int position, int duration);

	void onError();
}
