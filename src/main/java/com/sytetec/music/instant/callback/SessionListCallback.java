/*
 * Reconciles the server's list of unexpired chat sessions with local state. An error body becomes
 * an error broadcast, and an empty array resets every local session. A non-empty array updates the
 * stored sessions, refreshes running ConversationTimers in InstantSessionCache, announces each
 * session's status, and resets local sessions the server no longer returned. The reconnect flag,
 * fixed at construction, picks between a per-opposite reconnect broadcast and a general
 * status-change broadcast. A conversationchange broadcast ends every reply that parses as an
 * array.
 */
package com.sytetec.music.instant.callback;

import android.text.TextUtils;

import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.timer.ConversationTimer;
import com.sytetec.music.model.ChatSession;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SessionListCallback extends RainbowManager.RequestCallback {

    final RainbowManager manager;

    /**
     * Selects, for each session, between the websocketreconnectexpiredsession action and the
     * sessionstatuschange action; it also appears in the timeout log.
     */
    private final boolean reconnect;

    SessionListCallback(RainbowManager outer, RainbowManager manager, boolean reconnect) {
        outer.super();
        this.manager = manager;
        this.reconnect = reconnect;
    }

    @Override
    public void onTimeout() {
        Logger.logDebug(RainbowManager.TAG, "getUnexpiredSessionList onTimeout, isReconect:" + reconnect);
        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.getunexpiredsessionlisterror", null);
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.logDebug(RainbowManager.TAG, "getUnexpiredSessionList onSuccess:" + response);
            try {
                // Error bodies are parsed as an object for errno and message; if either key is
                // missing, the outer catch prints and nothing is broadcast.
                if (manager.isErrorResponse(response)) {
                    JSONObject obj = new JSONObject(response);
                    int errno = obj.getInt("errno");
                    String msg = obj.getString("message");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("errno", errno);
                    data.put("message", msg);
                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.getunexpiredsessionlisterror", data);
                } else {
                    JSONArray arr = new JSONArray(response);
                    if (arr != null) {
                        if (arr.length() == 0) {
                            // An empty array means the server holds no unexpired sessions, so all
                            // local ones are reset rather than compared.
                            InstantDatabase.getInstance().resetInstantChatSessions();
                        } else if (arr.length() > 0) {
                            try {
                                // Snapshot of locally known opposites, taken before
                                // updateSessions; each opposite the server returns is removed from
                                // it below, leaving only the stale ones.
                                List<String> existedOppositeList = InstantDatabase.getInstance().getInstantChatOpposites();
                                List<ChatSession> sessionList = ChatSession.listFromJson(arr);
                                InstantDatabase.getInstance().updateSessions(sessionList);
                                for (int i = 0; i < sessionList.size(); i++) {
                                    ChatSession session = sessionList.get(i);
                                    if (session != null) {
                                        if (session != null) {
                                            String seq = InstantDatabase.getInstance().getSeq(session.getOpposite());
                                            // Cached timers are changed only when isSeqNewer
                                            // accepts the server seq against the stored one.
                                            boolean updatable = InstantDatabase.getInstance().isSeqNewer(seq, session.getSeq());
                                            if (updatable) {
                                                if (InstantSessionCache.getInstance().containsSession(session.getOpposite())) {
                                                    ConversationTimer timer = InstantSessionCache.getInstance().getSession(session.getOpposite());
                                                    if (timer != null) {
                                                        // setDuration only stores the status, and
                                                        // setStartTime then re-runs the timer's
                                                        // refreshState, so this order makes the new status
                                                        // and start time apply together.
                                                        timer.setDuration(session.getStatus());
                                                        timer.setStartTime(session.getStartTime());
                                                    }
                                                }
                                            }
                                        }
                                        // Removal happens even when the seq was not newer, so
                                        // every returned opposite is kept rather than reset.
                                        existedOppositeList.remove(session.getOpposite());
                                        HashMap<String, Object> data = new HashMap<String, Object>();
                                        data.put("opposite", session.getOpposite());
                                        data.put("sessionStatus", session.getStatus());
                                        data.put("startTime", session.getStartTime());
                                        // Every returned session is announced with opposite,
                                        // sessionStatus and startTime; the reconnect action name
                                        // ends with the opposite, so one conversation screen can
                                        // listen for it.
                                        if (reconnect) {
                                            InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.websocketreconnectexpiredsession" + session.getOpposite(), data);
                                        } else {
                                            InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.sessionstatuschange", data);
                                        }
                                    }
                                }
                                // Sessions known locally but no longer returned by the server
                                for (int i = 0; i < existedOppositeList.size(); i++) {
                                    InstantDatabase.getInstance().resetSession(existedOppositeList.get(i));
                                }
                            } catch (Exception e) {
                                // Failures inside the per-session work are swallowed here, so the
                                // conversationchange broadcast below still goes out.
                                e.printStackTrace();
                            }
                        }

                    }
                    InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
