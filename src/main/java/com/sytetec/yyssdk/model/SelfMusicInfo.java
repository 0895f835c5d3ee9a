/*
 * Holds one track's index, name, album, singer, duration, size, id and file path, each filled
 * through a setter; only the name, path and singer can be read back.
 */
package com.sytetec.yyssdk.model;

/**
 * One local mp3 track read from MediaStore by SelfMusicAdapter.
 */
public class SelfMusicInfo {
	private int musicIndex;
	private String musicName;
	private String musicAlubm;
	private String musicSinger;
	private int musicTime;
	private int musicSize;
	private int musicId;
	private String musicPath;

	/**
	 * Getters return null until the matching setter has been called.
	 */
	public String getMusicName() {
		return musicName;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public void setMusicAlubm(String musicAlubm) {
		this.musicAlubm = musicAlubm;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public void setMusicIndex(int musicIndex) {
		this.musicIndex = musicIndex;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}

	public void setMusicSize(int musicSize) {
		this.musicSize = musicSize;
	}

	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
	}
}
