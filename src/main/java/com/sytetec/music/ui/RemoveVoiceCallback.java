/*
 * Completes the voice-sign removal request. Success closes the loading dialog, hides the voice
 * layout and stops playback; an error closes the dialog and shows a failure toast. Cached replies
 * are ignored.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class RemoveVoiceCallback implements RestCallback.OnResponseCallback {
    RemoveVoiceCallback(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onCache(Object result) {
        onCacheResult((JSONObject) result);
    }

    public void onCacheResult(JSONObject result) {
        //do NOTHING
    }

    public void onVoiceRemoved(JSONObject result) {
        // Both reply paths dismiss the loading dialog before anything else.
        LoadingDialog.dismiss();
        panel.voiceLayout.setVisibility(View.GONE);
        panel.stopVoice();
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        CustomToast.createToast(panel.context, R.string.remove_voice_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        onVoiceRemoved((JSONObject) result);
    }
}
