/*
 * Adds a "charm" object to each entry of a JSON array on a background thread, looking it up in
 * GiftGradeCache by the entry's "charm_value", then passes the array to the delegate's onSuccess
 * on the main thread. CharmListCallback starts it with a copy of a response array. The array is
 * changed in place, and the same instance is returned and delivered.
 */
package com.sytetec.music.api;

import android.os.AsyncTask;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CharmAttachTask extends AsyncTask<JSONArray, Void, JSONArray> {
    final CharmListCallback wrapper;
    private final RestCallback.OnResponseCallback delegate;

    CharmAttachTask(CharmListCallback wrapper, RestCallback.OnResponseCallback delegate) {
        this.wrapper = wrapper;
        this.delegate = delegate;
    }

    @Override
    protected JSONArray doInBackground(JSONArray... params) {
        return attachCharms(params);
    }

    /**
     * Entries that already hold "charm" are skipped. An entry that is not an object or lacks
     * "charm_value" throws JSONException, which is logged and skips only that entry. A null grade
     * leaves the entry unchanged. A null or empty array is returned as it came.
     */
    protected JSONArray attachCharms(JSONArray... params) {
        JSONArray array = params[0];
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject t = array.getJSONObject(i);
                    if (!t.has("charm")) {
                        JSONObject g = GiftGradeCache.getInstance().getCharmGrade(t.getLong("charm_value"));
                        if (!t.has("charm") && g != null) {
                            t.put("charm", g);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        deliverResult(result);
    }

    /**
     * Called from onPostExecute, so it runs on the main thread; with no delegate the result is
     * dropped.
     */
    protected void deliverResult(JSONArray result) {
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }

}
