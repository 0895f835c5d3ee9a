/*
 * Applies an unread result to the home screen. The "result" integer decides whether the me tab
 * shows its unread mark, and it is also passed to the third pager fragment's setFollowNew. Cache
 * results and errors are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.room.MeFragment;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UnreadCountCallback implements RestCallback.OnResponseCallback {
    final Home home;

    UnreadCountCallback(Home home) {
        this.home = home;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        if (response != null && response.has("result")) {
            try {
                // Nothing happens until the view pager and its adapter exist, and responses
                // without "result" are ignored.
                if (home.viewPager != null && home.viewPager.getAdapter() != null) {
                    MeFragment me = home.pagerAdapter.getThirdFragment();
                    int count = response.getInt("result");
                    // Only a count of exactly 1 shows the mark. A count of 3, for example, hides
                    // it while the fragment still receives 3.
                    if (count == 1) {
                        home.meTab.showUnread();
                    } else {
                        home.meTab.hideUnread();
                    }
                    if (me != null) {
                        me.setFollowNew(count);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject) data);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject) data);
    }
}
