/*
 * Demo screen for the player service. Selecting the settings menu item builds a one-track PlayList
 * and starts PlayerService with it.
 */
package com.sytetec.playerservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sytetec.music.R;

import java.util.HashMap;

public class MainActivity extends android.support.v4.app.FragmentActivity {

	private void playMusic() {
		// The info map holds display text under "title" and "desc" but no "duration" key, so
		// addPlayEntity leaves the list's total at 0.
		HashMap<String, String> data2 = new HashMap<String, String>();
		data2.put("title", "\ufffd\ufffd\u00f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		data2.put("desc", "\ufffd\u04ba\u073a\ufffd...");

		PlayEntry entry1 = new PlayEntry();
		entry1.setId("1");
		entry1.setUrl("http://music.example/compound_voice_1411727430_1184406.mp3");
		entry1.setInfo(data2);

		PlayList list2 = new PlayList();
		list2.addPlayEntity(entry1);

		Intent intent2 = new Intent(this, PlayerService.class);
		// The action string and the "playlist" extra key match those in PlayerManager.play, which
		// sends a list the same way.
		intent2.setAction("ACTION_TORAY_MUSIC_PLAY");
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("playlist", list2);
		intent2.putExtras(bundle2);
		startService(intent2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// 播放音乐
		if (id == R.id.action_settings) {
			// Selecting the settings item starts playback; every other item falls through to the
			// default handling.
			playMusic();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
