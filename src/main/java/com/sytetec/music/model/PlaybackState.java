/*
 * Mutable snapshot of the player: the current track's metadata, its play list and queue position,
 * repeat and shuffle settings, and progress counters. Nothing here checks or derives values, and
 * each field changes only through its setter, so callers must keep related fields such as
 * queueIndex and playList consistent themselves. The constructor and field initializers give a
 * usable default: an empty PlayList, two fresh PlayMode objects, shuffle off, auto-play on and
 * zero times.
 */
package com.sytetec.music.model;

import com.sytetec.playerservice.PlayList;

public class PlaybackState {

	String trackId;
	String trackTitle;
	int duration;
	String artistName;
	String coverUrl;
	String lyricUrl;
	String errorMessage;

	PlayList playList;
	int queueIndex;

	PlayMode repeatSettings = new PlayMode();
	PlayMode shuffleSettings = new PlayMode();
	/**
	 * Unlike the repeat and shuffle settings, this starts null and stays null until
	 * setPendingSettings is called, so readers of getPendingSettings must handle null.
	 */
	PlayMode pendingSettings;

	boolean shuffle = false;
	boolean playing;
	int position;

	int elapsedTime = 0;
	int totalTime = 0;

	boolean autoPlay = true;

	/**
	 * Creates the play list up front so getPlayList returns non-null unless setPlayList is later
	 * given null.
	 */
	public PlaybackState() {
		playList = new PlayList();
	}

	/**
	 * Play-mode settings that also carry MediaItem's title, URL and id; mode is meant to hold one
	 * of the four codes below, though setMode accepts any int.
	 */
	public static class PlayMode extends MediaItem {

		public static int SEQUENTIAL = 0;
		public static int SINGLE = 1;
		public static int LOOP = 2;
		public static int SHUFFLE = 3;

		/**
		 * Defaults to 0, which equals SEQUENTIAL while the constants keep their initial values.
		 */
		int mode;
		boolean repeatEnabled;
		boolean randomEnabled;

		public void setMode(int mode) {
			this.mode = mode;
		}

		public void setRepeatEnabled(boolean repeatEnabled) {
			this.repeatEnabled = repeatEnabled;
		}

		public void setRandomEnabled(boolean randomEnabled) {
			this.randomEnabled = randomEnabled;
		}

	}

	public String getTrackId() {
		return trackId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setShuffleSettings(PlayMode shuffleSettings) {
		this.shuffleSettings = shuffleSettings;
	}

	public void setPlayList(PlayList playList) {
		this.playList = playList;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setQueueIndex(int queueIndex) {
		this.queueIndex = queueIndex;
	}

	public void setRepeatSettings(PlayMode repeatSettings) {
		this.repeatSettings = repeatSettings;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public PlayMode getRepeatSettings() {
		return repeatSettings;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPendingSettings(PlayMode pendingSettings) {
		this.pendingSettings = pendingSettings;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlayList getPlayList() {
		return playList;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public PlayMode getShuffleSettings() {
		return shuffleSettings;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isPlaying() {
		return playing;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public PlayMode getPendingSettings() {
		return pendingSettings;
	}

}
