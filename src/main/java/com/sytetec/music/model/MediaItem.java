/*
 * Plain mutable holder for a title, URL and id, each read and written only through its own getter
 * and setter.
 */
package com.sytetec.music.model;

public class MediaItem {

	String title;
	String url;
	String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
