/*
 * Serializable track record holding an id, a stream URL and a free-form string map of display
 * data. PlayList reads the map's "duration" key to build its total.
 */
package com.sytetec.playerservice;

import java.io.Serializable;
import java.util.HashMap;

public class PlayEntry implements Serializable {

	private static final long serialVersionUID = -347828114247032372L;

	String id;
	
	String url;
	
	HashMap<String, String> info;
	
	
	public String getId() {
		return id;
	}

	public HashMap<String, String> getInfo() {
		return info;
	}

	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfo(HashMap<String, String> info) {
		this.info = info;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	

}
