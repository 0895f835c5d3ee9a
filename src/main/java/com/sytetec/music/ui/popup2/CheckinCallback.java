/*
 * Handles the server reply to the check-in request that is sent after sharing. When the reply has
 * valid set to true, it adds the returned cost to the user's stored score and broadcasts a
 * money-change action and a check-in-done action. It then shows a TaskDoneDialog with the coin
 * count, unless the activity is finishing. On error it closes the loading indicator and shows one
 * of two failure toasts.
 */
package com.sytetec.music.ui.popup2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CheckinCallback implements RestCallback.OnResponseCallback<JSONObject>{
    final CheckinDialog dialog;
    CheckinCallback(CheckinDialog dialog){
        this.dialog = dialog;
    }

    /**
     * Reached through onSuccess. A reply with no valid key, or with valid set to false, only
     * closes the loading indicator.
     */
    public void handleResult(JSONObject result) {
        LoadingDialog.dismiss();
        try {
            if (result.has("valid")) {
                boolean valid = result.getBoolean("valid");
                if (valid) {
                    int get_coins = result.getInt("cost");
                    //status change
                    String score = String.valueOf(Integer.parseInt(UserManager.getInstance().getScore()) + get_coins);
                    UserManager.getInstance().setScore(score);
                    Intent intent = new Intent();
                    intent.setAction("com.sytetec.music.action.moneychange");
                    dialog.context.sendBroadcast(intent);
                    //checkin
                    Intent in = new Intent();
                    in.setAction("com.sytetec.music.action.taskcheckindone");
                    dialog.context.sendBroadcast(in);
                    // The dialog's context is cast to Activity, and the reward popup is skipped
                    // when that activity is finishing.
                    if (!((Activity) dialog.context).isFinishing()) {
                        // This local variable hides the field of the same name, so this.dialog is
                        // needed to reach the check-in dialog's context.
                        TaskDoneDialog dialog = new TaskDoneDialog(this.dialog.getContext());
                        dialog.setTitleRes(R.string.share_done);
                        dialog.setCoins(get_coins);
                        dialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleCache(JSONObject result) {
    }

    @Override
    public void onCache(JSONObject result) {
        handleCache(result);
    }

    @Override
    public void onError(String msg) {
        // The error text is parsed as JSON. A detail key selects the check-in tip toast. An empty
        // message, text that is not JSON, or a reply without detail falls through to the generic
        // failure toast.
        LoadingDialog.dismiss();
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject result = new JSONObject(msg);
                if (result.has("detail")) {
                    CustomToast.createToast(dialog.getContext(), R.string.checkin_error_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        CustomToast.createToast(dialog.getContext(), R.string.check_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject result) {
        handleResult(result);
    }

}
