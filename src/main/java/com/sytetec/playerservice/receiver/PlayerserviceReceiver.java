/*
 * Receives player broadcasts, parses their "info" extra into a JSON object and passes it, with the
 * context, to one of six abstract callbacks chosen by the intent action. Subclasses implement the
 * callbacks, and no error action is mapped.
 */
package com.sytetec.playerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayerserviceReceiver extends BroadcastReceiver {

	public abstract void onPlay(Context context,JSONObject object);

	public abstract void onPause(Context context,JSONObject object);

	public abstract void onStop(Context context,JSONObject object);

	public abstract void onBuffer(Context context,JSONObject object);

	public abstract void onProgress(Context context,JSONObject object,int position,
			int duration);

	public abstract void onComplete(Context context,JSONObject object);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String e = intent.getStringExtra("info");
		JSONObject object=null;
		if(e != null){
			try {
				object=new JSONObject(e);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// A missing or unparseable info extra ends here, so no callback runs for that broadcast.
		if(object == null) return;
		// Actions are compared exactly, and any unlisted action is ignored.
		if(action.equals("ACTION_TORAY_MUSIC_PLAY")){
			onPlay(context,object);
		}else if(action.equals("ACTION_TORAY_MUSIC_PAUSE")){
			onPause(context, object);
		}else if(action.equals("ACTION_TORAY_MUSIC_BUFFER")){
			onBuffer(context,object);
		}else if(action.equals("ACTION_TORAY_MUSIC_STOP")){
			onStop(context,object);
		}else if(action.equals("ACTION_TORAY_MUSIC_PROGRESS")){
			// Position and duration travel as separate int extras and default to 0 when absent.
			onProgress(context, object, intent.getIntExtra("position", 0), intent.getIntExtra("duration", 0));
		}else if(action.equals("ACTION_TORAY_MUSIC_COMPLETE")){
			onComplete(context,object);
		}
	}

}
