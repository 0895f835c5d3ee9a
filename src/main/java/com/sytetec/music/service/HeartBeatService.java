/*
 * Background service that repeats a 15-second countdown for as long as it runs and calls
 * sendHeartBeat at the end of each cycle. onCreate starts the timer and registers a receiver, and
 * onDestroy tears both down. Sending the heart-beat-receiver broadcast makes the service stop
 * itself, which leads to onDestroy and so ends the cycle.
 */
package com.sytetec.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.NetworkUtil;

public class HeartBeatService extends Service {

	private static final String TAG = HeartBeatService.class.getSimpleName();

	private HeartBeatTimer timer;
	private StopServiceReceiver stopReceiver;

	private void sendHeartBeat() {
		NetworkUtil.hasConnectedNetwork(this.getApplicationContext());
	}

	private void registerStopReceiver() {
		stopReceiver = new StopServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.instant.br.heartbeatreceiver");
		registerReceiver(stopReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug(TAG, "HeartBeatService started!!!!!");

		// 15 000 ms in total with 1 000 ms ticks; onTick does nothing, so only the finish matters.
		timer = new HeartBeatTimer(15 * 1000, 1000);
		timer.start();

		this.registerStopReceiver();
	}

	@Override
	public void onDestroy() {
		Logger.logDebug(TAG, "HeartBeatService stoped!!!!!");
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			timer = null;
		}
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, which registers the receiver once per
		// service instance.
		unregisterReceiver(stopReceiver);
	}

	class StopServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sytetec.music.instant.br.heartbeatreceiver".equals(intent.getAction())) {
				stopSelf();
			}
		}

	}

	class HeartBeatTimer extends CountDownTimer {

		public HeartBeatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// Beat once per period, then restart the countdown for the next one
		@Override
		public void onFinish() {
			sendHeartBeat();
			timer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
