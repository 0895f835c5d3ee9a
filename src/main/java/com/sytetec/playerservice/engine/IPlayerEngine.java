/*
 * Playback control contract: open a playlist, play, pause, stop, seek and set volume, with a
 * listener told of state changes.
 */
package com.sytetec.playerservice.engine;

import com.sytetec.playerservice.PlayList;
import com.sytetec.playerservice.listener.PlayerListener;

public interface IPlayerEngine {
	
	
	void pause();
	void play();
	void openPlayList(PlayList playList);
	boolean isPlay();
	void setPlayerListener(PlayerListener playerListener);
	PlayList getPlayList();
	void setVolume(int volume);
	void stop();
	void updatePosition(int position);
	
}
