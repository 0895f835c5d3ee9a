/*
 * Test screen with four buttons that drive a voice channel API: join a fixed channel, start
 * talking, stop talking and exit. onCreate initializes the API singleton with the app's key and
 * sets login info from UserManager before any button can be pressed, so joining relies on that
 * setup.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.LoginInfo;
import com.taldelor.api.voichannel.VoiChannelAPI;
import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Test extends BaseActivity implements OnClickListener {
	Button joinButton;
	Button startButton;
	Button stopButton;
	Button exitButton;
	Timer timer;
	String channelToken = "eyJjaGFubmVsSWQiOiIyMCIsInJvb21JZCI6MTYzNzk4LCJzZXJ2ZXJJZCI6NzQwNCwidHlwZSI6MX0=";

	String channelName = "channelName";
	List<Map<String, Object>> channelMembers = new ArrayList<Map<String, Object>>();
	String nickname = "";
	String userId = "";
	VoiChannelAPI voiApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		joinButton = (Button) findViewById(R.id.btn_join);
		startButton = (Button) findViewById(R.id.btn_start);
		stopButton = (Button) findViewById(R.id.btn_stop);
		exitButton = (Button) findViewById(R.id.btn_exit);
		joinButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		voiApi = VoiChannelAPI.getInstance();
		voiApi.init(this, App.getApp().getQinjiaAppKey());
		nickname = UserManager.getInstance().getFirstName();
		userId = UserManager.getInstance().getUsername();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setNickname(nickname);
		loginInfo.setUserId(UserManager.getInstance().getUserId());
		// Login info is set up front because joinChannel passes only the channel token and name.
		voiApi.setLoginInfo(loginInfo);
	}

	private void startTalking() {
		voiApi.startTalking();
	}

	private void stopTalking() {
		voiApi.stopTalking();
		// Cancels and clears the timer only when one is set, so a second stop press skips this
		// step.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void joinChannel() {
		// The channel comes from the fixed token and name fields, not from user input.
		ChannelInfo channelInfo = new ChannelInfo(channelToken, channelName);
		voiApi.joinChannel(channelInfo);
	}

	public void exitChannel() {
		voiApi.exitChannel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join:
			joinChannel();
			break;
		case R.id.btn_start:
			startTalking();
			break;
		case R.id.btn_stop:
			stopTalking();
			break;
		case R.id.btn_exit:
			exitChannel();
			break;
		default:
			break;
		}

	}

}
