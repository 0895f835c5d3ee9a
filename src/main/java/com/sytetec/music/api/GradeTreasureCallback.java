/*
 * Receives the treasure-grade response requested by GiftGradeCache.fetchTreasureGrades and commits
 * it as a JSON string under grade_treasure, where getTreasureGrade reads it. Cached data and
 * errors are ignored, so a failed request keeps the previously stored list.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class GradeTreasureCallback implements RestCallback.OnResponseCallback {
    final GiftGradeCache owner;

    GradeTreasureCallback(GiftGradeCache giftGradeCache) {
        owner = giftGradeCache;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCache(Object data) {
        ignoreCachedTreasureGrades((JSONArray) data);
    }

    public void ignoreCachedTreasureGrades(JSONArray value) {
    }

    @Override
    public void onSuccess(Object data) {
        saveTreasureGrades((JSONArray) data);
    }

    public void saveTreasureGrades(JSONArray value) {
        if (value != null) {
            owner.prefs.edit().putString("grade_treasure", value.toString())
                    .commit();
        }
    }
}
