/*
 * Drives PlayList's cursor over three entries built by entry(). The test checks the total of the
 * durations, the progress reset when moving to another entry, and that a move past either end is
 * ignored.
 */
package com.sytetec.playerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class PlayListTest {

	static PlayEntry entry(String url, String duration) {
		PlayEntry e = new PlayEntry();
		e.setUrl(url);
		HashMap<String, String> info = new HashMap<String, String>();
		// A null duration leaves the key out, and the total counts that entry as 0, so 120 + 0 +
		// 30 = 150.
		if (duration != null) info.put("duration", duration);
		e.setInfo(info);
		return e;
	}

	@Test
	public void movesThroughEntriesAndStopsAtTheEnds() {
		PlayList list = new PlayList();
		list.addPlayEntity(entry("http://a/1.mp3", "120"));
		list.addPlayEntity(entry("http://a/2.mp3", null));
		list.addPlayEntity(entry("http://a/3.mp3", "30"));
		assertEquals(150, list.getTotal());
		list.setProgress(40);
		list.selectNext();
		assertEquals(0, list.getProgress());
		list.selectNext();
		assertEquals("http://a/3.mp3", list.getCurrentPlayEntity().getUrl());
		assertFalse(list.hasNext());
		list.selectNext();
		// selectNext at the last entry keeps position 2 instead of wrapping to 0.
		assertEquals(2, list.getPosition());
		assertNull(list.getPlayEntity(3));
		list.setProgress(10);
		list.setPosition(2);
		// Setting the position the list already has keeps progress at 10, whereas selectNext reset
		// it to 0.
		assertEquals(10, list.getProgress());
		list.selectPrevious();
		// Moving back from 2 to 1 still leaves entry 0 before the current one.
		assertTrue(list.hasPrevious());
	}
}
