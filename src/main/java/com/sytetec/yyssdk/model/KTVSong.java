/*
 * Serializable data holder for one song's listing: text fields for name, artist, origin, score, an
 * mp3 URL, a trce string and size, plus a hot value, two flags and sing and score counters. It has
 * no logic, and nothing links the values, so hasTrce can disagree with whether trce is set.
 */
package com.sytetec.yyssdk.model;

import java.io.Serializable;

public class KTVSong implements Serializable{

	/**
	 * Fixed at 1L so stored instances stay readable after compatible field changes; changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String artist;
	private String origin;
	/**
	 * Kept as a String, like size, and never parsed here, so callers must convert it themselves.
	 */
	private String score;
	private String mp3Url;
	private String trce;
	private String size;
	/**
	 * Unset int fields read as 0 and the boolean flags as false, so a default value cannot be told
	 * apart from a value the caller set.
	 */
	private int hotValue;
	private boolean hasTrce;
	private boolean hasGuide;
	private int singCount;
	private int scoreCount;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the artist
	 */
	public String getArtist() {
		return artist;
	}
	/**
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}
	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}
	/**
	 * @return the mp3Url
	 */
	public String getMp3Url() {
		return mp3Url;
	}
	/**
	 * @return the trce
	 */
	public String getTrce() {
		return trce;
	}
	
	public int getHotValue() {
		return hotValue;
	}
	public boolean isHasTrce() {
		return hasTrce;
	}
	public boolean isHasGuide() {
		return hasGuide;
	}
	public int getSingCount() {
		return singCount;
	}
	public int getScoreCount() {
		return scoreCount;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setMp3Url(String mp3Url) {
		this.mp3Url = mp3Url;
	}
	public void setTrce(String trce) {
		this.trce = trce;
	}
	public void setHotValue(int hotValue) {
		this.hotValue = hotValue;
	}
	public void setHasTrce(boolean hasTrce) {
		this.hasTrce = hasTrce;
	}
	public void setHasGuide(boolean hasGuide) {
		this.hasGuide = hasGuide;
	}
	public void setSingCount(int singCount) {
		this.singCount = singCount;
	}
	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}
	
	
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}
	
}
