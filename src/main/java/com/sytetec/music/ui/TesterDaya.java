/*
 * Test screen that, on creation, asks RoomManager to join room "12" with a null second argument
 * and to fetch admins, each with its own listener, then wires button1 to a click listener.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.widget.Button;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;

public class TesterDaya extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_daya);
		RoomManager.getInstance().joinRoom("12", null,
				new TesterJoinRoomListener(this));
		RoomManager.getInstance().fetchAdmins(
				new TesterMusicListListener(this));
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new TesterClickListener(this));

	}

}
