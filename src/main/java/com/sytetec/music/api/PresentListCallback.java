/*
 * Stores the present list requested by GiftGradeCache.fetchPresentList under present_list. Success
 * and error both reset presentListLoading, so the guard never stays set after a reply. Cached data
 * is ignored.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class PresentListCallback implements RestCallback.OnResponseCallback {
    final GiftGradeCache owner;

    PresentListCallback(GiftGradeCache giftGradeCache) {
        owner = giftGradeCache;
    }

    @Override
    public void onError(String error) {
        owner.presentListLoading = false;
    }

    @Override
    public void onCache(Object data) {
        ignoreCachedPresentList((JSONArray) data);
    }

    public void ignoreCachedPresentList(JSONArray value) {
    }

    @Override
    public void onSuccess(Object data) {
        savePresentList((JSONArray) data);
    }

    public void savePresentList(JSONArray value) {
        // Cleared first so that a null result still lets the next getPresentList call start a new
        // fetch.
        owner.presentListLoading = false;
        if (value != null) {
            owner.prefs.edit().putString("present_list", value.toString())
                    .commit();
        }
    }
}
