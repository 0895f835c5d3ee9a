/*
 * Ordered, serializable play queue that is sent to PlayerService inside an intent bundle. It keeps
 * a cursor (position), the progress within the current track, and a running duration total. Moving
 * the cursor to a different track resets progress to 0.
 */
package com.sytetec.playerservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayList implements Serializable {

	private static final long serialVersionUID = -5334312967629312728L;

	List<PlayEntry> playlist;
	
	int position;
	
	int progress;

	int total;

	public PlayList() {
		super();
		playlist = new ArrayList<PlayEntry>();
		position = 0;
		total = 0;
	}

	public void addPlayEntity(PlayEntry entity) {
		playlist.add(entity);
		// Needs non-null info, because getInfo() is dereferenced for every entry. A duration that
		// is not an integer string throws NumberFormatException. For example, durations "180" and
		// "200" give a total of 380.
		if(entity.getInfo().containsKey("duration") && entity.getInfo().get("duration")!=null){
			total += Integer.parseInt(entity.getInfo().get("duration"));
		}
	}

	public PlayEntry getCurrentPlayEntity() {
		// Assumes position lies within the list; setPosition does not bound it.
		return (isEmpty() ? null : playlist.get(position));
	}

	public PlayEntry getPlayEntity(int position) {
		// Only the upper bound is checked: an index at or past size gives null, and a negative
		// index throws.
		return (playlist.size() > position ? playlist.get(position) : null);
	}
	
	public void setPlayEntity(int position,PlayEntry entity){
		playlist.set(position, entity);
	}

	public int getPosition() {
		return position;
	}

	public int getProgress() {
		return progress;
	}
	
	public int getTotal() {
		return total;
	}

	public boolean hasNext() {
		return (!isEmpty() && (position < (playlist.size() - 1)));
	}

	public boolean hasPrevious() {
		return (!isEmpty() && (position > 0));
	}

	public boolean isEmpty() {
		return playlist.size() == 0;
	}

	public void selectNext() {
		if (!isEmpty() && (position < (playlist.size() - 1))) {
			position++;
			progress = 0;
		}
	}

	public void selectPrevious() {
		if (!isEmpty() && (position > 0)) {
			position--;
			progress = 0;
		}
	}

	public void setPosition(int position) {
		// Progress resets only when the position actually changes, so selecting the current track
		// again keeps its progress.
		if(this.position != position){
			progress = 0;			
		}
		this.position = position;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int size() {
		return playlist.size();
	}
}
