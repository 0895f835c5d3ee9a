/*
 * Audio player callbacks with one more callback added for release.
 */
package com.sytetec.yyssdk.listener;

public interface OpenSLESPlayerListener extends AudioPlayerListener {
	void onRelease();
}
