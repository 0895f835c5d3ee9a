/*
 * Holds one item's audio, image and title strings and an integer duration. The constructor sets
 * them and the getters read them; code in the same package can also write the fields.
 */
package com.sytetec.yyssdk;

public class YysInfo {
	String audio;
	String image;
	String title;
	int duration;
	public YysInfo(String audio, String image, String title, int duration) {
		this.audio = audio;
		this.image = image;
		this.title = title;
		this.duration = duration;
	}
	public String getAudio() {
		return audio;
	}
	public int getDuration() {
		return duration;
	}
	public String getImage() {
		return image;
	}
	public String getTitle() {
		return title;
	}
	
	
}
