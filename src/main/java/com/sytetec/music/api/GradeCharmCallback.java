/*
 * Receives the charm-grade response requested by GiftGradeCache.fetchCharmGrades and commits it as
 * a JSON string under grade_charm in the cache's preferences. Cached data and errors are ignored,
 * so a failed request leaves the earlier stored list in place.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class GradeCharmCallback implements RestCallback.OnResponseCallback {
    final GiftGradeCache owner;

    GradeCharmCallback(GiftGradeCache giftGradeCache) {
        owner = giftGradeCache;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCache(Object data) {
        ignoreCachedCharmGrades((JSONArray) data);
    }

    public void ignoreCachedCharmGrades(JSONArray value) {
    }

    @Override
    public void onSuccess(Object data) {
        saveCharmGrades((JSONArray) data);
    }

    public void saveCharmGrades(JSONArray value) {
        if (value != null) {
            owner.prefs.edit().putString("grade_charm", value.toString())
                    .commit();
        }
    }
}
