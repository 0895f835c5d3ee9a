/*
 * RoomManager listener for a gift sent over the room connection by PresentPopupWindow.sendGiftWs.
 * A result carrying data deducts cost times giftCount from the stored score, updates the balance
 * label, and hands the gift and that data object to the popup's OnGiftSentListener. It then closes
 * the popup. A reply without data only closes the loading dialog, and an error also shows a
 * failure toast.
 */
package com.sytetec.music.ui.popup;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

class GiftSendWsCallback implements RoomManager.RoomListener {
    final PresentPopupWindow presentPopup;
    private final JSONObject giftInfo;

    GiftSendWsCallback(PresentPopupWindow presentPopup, JSONObject giftInfo) {
        this.presentPopup = presentPopup;
        this.giftInfo = giftInfo;
    }

    @Override
    public void onError(int code, String msg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(presentPopup.activity, R.string.send_gift_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(JSONObject result) {
        System.out.println("=============sendGiftByWs============" + result);
        LoadingDialog.dismiss();
        if (result.has("data")) {
            try {
                int balance = Integer.parseInt(UserManager.getInstance().getScore());
                // Same deduction as the REST path: cost 10 with giftCount 5 takes 50 off the
                // balance.
                balance -= giftInfo.getInt("cost") * presentPopup.giftCount;
                UserManager.getInstance().setScore(new StringBuilder(String.valueOf(balance)).toString());
                presentPopup.moneyText.setText(new StringBuilder(String.valueOf(balance)).toString());
                JSONObject giftDetail = result.getJSONObject("data");

                if (presentPopup.listener != null) {
                	presentPopup.listener.onGiftSent(giftInfo, giftDetail);
                }
                // Unlike the REST path, no animation dialog is shown; the gift sheet itself is
                // closed.
                presentPopup.dismiss();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
