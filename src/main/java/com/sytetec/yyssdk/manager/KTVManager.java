/*
 * Builds KTVSong objects from JSON, fetches a song's media URLs on a background thread, and opens
 * the KTV screen by reflection. getSongResources fills the song's origin, music, lyric and score
 * fields from the API reply. It then hands the song to the single shared listener's onSelect, and
 * a JSON error goes to onError. startKtv loads the activity class named by Env, so it only works
 * when that class is on the classpath.
 */
package com.sytetec.yyssdk.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sytetec.yyssdk.api.YysSDKApi;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.model.KTVSong;

import org.json.JSONException;
import org.json.JSONObject;

public class KTVManager {

	static KTVManager instance;

	private KTVManager() {
	}

	public static KTVManager get() {
		if (instance == null) {
			instance = new KTVManager();
		}
		return instance;
	}

	KTVListener mKTVListener;

	public KTVListener getKTVListener() {
		return mKTVListener;
	}

	/**
	 * Missing required keys throw JSONException. song_count and sing_count are optional and both
	 * set the sing count, and sing_count wins when both are present.
	 */
	public KTVSong getSelectSong(JSONObject jo) throws JSONException {
		KTVSong song = new KTVSong();
		song.setArtist(jo.getString("artist"));
		song.setHasTrce(jo.getBoolean("has_lrc"));
		song.setName(jo.getString("name"));
		song.setSize(jo.getString("size"));
		song.setHasGuide(jo.getBoolean("has_guide"));
		song.setScoreCount(jo.getInt("score_count"));
		song.setHotValue(jo.getInt("hot_value"));
		if (jo.has("song_count")) {
			song.setSingCount(jo.getInt("song_count"));
		}
		if (jo.has("sing_count")) {
			song.setSingCount(jo.getInt("sing_count"));
		}
		return song;
	}

	public void getSongResources(final KTVSong song, final int id) {
		new Thread() {
			public void run() {
				super.run();
				try {
					JSONObject jo = YysSDKApi.ktvRs(id + "");
					// A null reply ends the thread without firing either callback.
					if (jo != null) {
						song.setOrigin(jo.getString("origin"));
						song.setMp3Url(jo.getString("music"));
						song.setTrce(jo.getString("lrc"));
						song.setScore(jo.getString("score"));
						if (mKTVListener != null) {
							mKTVListener.onSelect(song);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mKTVListener != null) {
						mKTVListener.onError("Get Song Resources Error!");
					}
				}
			}
		}.start();
	}

	public void setKTVListener(KTVListener ktvListener) {
		mKTVListener = ktvListener;
	}

	public void startKtv(KTVSong song, int level) {
		try {
			Intent intent = new Intent();
			Class<?> classType = Class.forName(Env.get().getKtvCla());
			intent.setClass(Env.get().getContext(), classType);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ktvSong", song);
			intent.putExtras(bundle);
			intent.putExtra("id", level);
			intent.setAction("com.sytetec.yyssdk.action.ktv");
			Env.get().getContext().startActivity(intent);
		} catch (Exception e) {
			// Every exception lands here, including a missing context or activity launch failure,
			// and it is only logged, never rethrown.
			Log.e("YysSDK", "Class [" + Env.get().getKtvCla()
					+ "] not found, please make sure you imported [yyssdkktv.jar] !!!", e);
		}
	}

	public interface KTVListener {

		void onError(String msg);

		void onSelect(KTVSong song2);
	}

}
