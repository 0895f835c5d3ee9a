/*
 * Handles the reply to UserManager's server-time request. On success it stores server_time_offset
 * in the manager's preferences: the device clock in seconds minus server_time. A reply without
 * server_time, an unreadable value, an error or a cache hit all leave the stored offset unchanged.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ServerTimeCallback implements RestCallback.OnResponseCallback {

    final UserManager manager;

    ServerTimeCallback(UserManager manager) {
        this.manager = manager;
    }

    public void saveServerTimeOffset(JSONObject response) {
        if (response.has("server_time")) {
            try {
                long serverTime = response.getLong("server_time");
                // For example, a device at 1000 s and a server at 990 give an offset of 10.
                // isNotExpired later subtracts this to recover server time.
                this.manager.prefs.edit().putLong("server_time_offset", System.currentTimeMillis() / 1000L - serverTime).commit();
            } catch (JSONException e) {
            }
        }
    }

    public void handleCacheResponse(JSONObject response) {
    }

    public void onCache(Object response) {
        handleCacheResponse((JSONObject) response);
    }

    public void onError(String error) {
    }

    public void onSuccess(Object response) {
        saveServerTimeOffset((JSONObject) response);
    }
}
