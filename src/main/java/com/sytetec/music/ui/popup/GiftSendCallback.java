/*
 * Handles the REST reply to a gift sent by PresentPopupWindow.sendGiftRest. On a result of 1, it
 * deducts cost times the popup's giftCount from the stored score and refreshes the balance label.
 * It then saves any session and message in the reply to InstantDatabase, sends conversation-change
 * broadcasts, and shows the gift animation dialog. Any other result shows the server's error text,
 * and a network error shows a generic failure toast. The loading dialog opened by sendGiftRest is
 * closed on both the success and the error callback.
 */
package com.sytetec.music.ui.popup;

import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.model.ChatSession;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.model.MMessage;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class GiftSendCallback implements RestCallback.OnResponseCallback {
    private final JSONObject giftInfo;
    final PresentPopupWindow presentPopup;

    GiftSendCallback(PresentPopupWindow presentPopup, JSONObject giftInfo) {
        this.presentPopup = presentPopup;
        this.giftInfo = giftInfo;
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject)data);
    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject)data);
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        CustomToast.createToast(presentPopup.activity, R.string.send_gift_fail, Toast.LENGTH_SHORT).show();
    }

    public void handleCache(JSONObject result) {
    }

    public void handleResponse(JSONObject response) {
        LoadingDialog.dismiss();
        if (response != null && response.has("result")) {
            try {
                if (response.getInt("result") == 1) {
                    // The balance is kept as a string. For example, a score of 500 with cost 20
                    // and giftCount 3 leaves 440, which is written back to UserManager and shown
                    // in moneyText.
                    int balance = Integer.parseInt(UserManager.getInstance().getScore());
                    balance -= giftInfo.getInt("cost") * presentPopup.giftCount;
                    UserManager.getInstance().setScore(new StringBuilder(String.valueOf(balance)).toString());
                    presentPopup.moneyText.setText(new StringBuilder(String.valueOf(balance)).toString());
                    String sessionStr;
                    JSONObject sessionStatus = null;
					// The session arrives as a JSON string nested in the reply. If it is missing
					// or empty, no session is saved and sessionStatus stays null for the dialog.
					if (response.has("session") && !TextUtils.isEmpty((sessionStr = response.getString("session")))) {
                        sessionStatus = new JSONObject(sessionStr);
                        if (sessionStatus.has("opposite")) {
                            ChatSession session = new ChatSession(sessionStatus);
                            // The conversation lookup and both broadcasts happen only when
                            // saveSession reports success.
                            if (InstantDatabase.getInstance().saveSession(session)) {
                                MConversation conversation = InstantDatabase.getInstance().getConversation(
                                        sessionStatus.getString("opposite")
                                );
                                if (conversation != null) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("sessionStatus", conversation.getSessionStatus());
                                    map.put("startTime", conversation.getStartTime());
                                    // The action string ends with the opposite party's id, which
                                    // ties this status broadcast to that conversation.
                                    InstantBroadcastUtil.sendBroadcast2(
                                            "com.sytetec.music.instant.br.wspush.sessionstatus" + sessionStatus.getString("opposite"),
                                            map
                                    );
                                }
                                InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
                            }
                        }
                    }
                    // Stays null when the reply carries no message, and is passed on to the dialog
                    // and detail listener as it is.
                    JSONObject messageInfo = null;
                    if (response.has("message")) {
                        String msgStr = response.getString("message");
                        if (!TextUtils.isEmpty(msgStr)) {
                            messageInfo = new JSONObject(msgStr);
                            // Only a message with an id is saved. On a successful save, the
                            // conversation is updated and the list-change broadcast is sent.
                            if (messageInfo.has("id")) {
                                MMessage message = new MMessage(messageInfo);
                                if(message != null && InstantDatabase.getInstance().saveMessage(message)) {
                                    InstantDatabase.getInstance().updateConversation(message);
                                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
                                }
                            }
                        }
                    }
                    // Runs after the balance, session and message steps, passing whatever session
                    // and message objects were parsed, null included.
                    presentPopup.showGiftDialog(giftInfo, messageInfo, sessionStatus);
                } else {
                    CustomToast.createToast(presentPopup.activity, response.getString("error"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
