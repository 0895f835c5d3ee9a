/*
 * Stores the present-group list requested by GiftGradeCache.fetchPresentGroupList under
 * present_group_list. Both success and error clear the owner's presentGroupLoading flag, so a
 * later getPresentGroupList call can fetch again. Cached data is ignored.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class PresentGroupListCallback implements RestCallback.OnResponseCallback {
    final GiftGradeCache owner;

    PresentGroupListCallback(GiftGradeCache giftGradeCache) {
        owner = giftGradeCache;
    }

    @Override
    public void onError(String error) {
        owner.presentGroupLoading = false;
    }

    @Override
    public void onCache(Object data) {
        ignoreCachedPresentGroupList((JSONArray) data);
    }

    public void ignoreCachedPresentGroupList(JSONArray value) {
    }

    @Override
    public void onSuccess(Object data) {
        savePresentGroupList((JSONArray) data);
    }

    public void savePresentGroupList(JSONArray value) {
        // The flag is cleared before the null check, so a null body still frees the guard even
        // though nothing is written.
        owner.presentGroupLoading = false;
        if (value != null) {
            owner.prefs.edit().putString("present_group_list", value.toString())
                    .commit();
        }
    }
}
