/*
 * Handles a fetchSpeakers response for one requested page. Page 1 empties the three user groups
 * first, and later pages append. Each user is filed by "role", the pull view's refresh or
 * load-more indicator is ended, and the fragment's page counter is advanced.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.api.RoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 加载用户列表回调
 *******************************************************/
class RefreshCallback implements RoomManager.RoomListener {

    final ListenFragment fragment;
    /**
     * Fixed at request time, so it reflects the page asked for even if the fragment's counter has
     * moved since.
     */
    private final  int page;

    RefreshCallback(ListenFragment listenfragment, int page) {
        this.fragment = listenfragment;
        this.page = page;
    }

    @Override
    public void onResult(JSONObject result) {
        if (result.has("data")) {
            try {
                JSONArray list = result.getJSONArray("data");
                // Page 1 is a refresh, so old entries are dropped before the new ones are added.
                if (page == 1) {
                    fragment.normalUsers.clear();
                    fragment.guardians.clear();
                    fragment.admins.clear();
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jo = list.getJSONObject(i);
                    // Role 0 is normal, 1 guardian and 2 admin, and any other role is skipped. A
                    // missing role throws and stops the loop, leaving the entries added so far.
                    switch (jo.getInt("role")) {
                        case 0:
                            fragment.normalUsers.add(jo);
                            break;
                        case 1:
                            fragment.guardians.add(jo);
                            break;
                        case 2:
                            fragment.admins.add(jo);
                            break;
                    }
                }
                // The empty layout is updated only on page 1, since appending cannot empty the
                // list.
                if (page == 1) {
                    if (fragment.pullView != null)
                        fragment.pullView.onRefreshComplete();
                    if (fragment.normalUsers.size() == 0 && fragment.guardians.size() == 0 && fragment.admins.size() == 0) {
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.emptyLayout.setVisibility(View.GONE);
                    }
                } else
                    fragment.pullView.onLoadMoreComplete();

                fragment.pullView.setHasMore(!(result == null
                        || result.length() != fragment.pageSize));
                // Advances after every page that returned data, including page 1.
                fragment.page++;
                fragment.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no "data" key, ends the indicator and stops offering more pages; the lists keep
            // their entries.
            if (page == 1) {
                if (fragment.pullView != null)
                    fragment.pullView.onRefreshComplete();
            } else
                fragment.pullView.onLoadMoreComplete();
            fragment.pullView.setHasMore(false);
        }
    }

    @Override
    public void onError(int errNo, String errMsg) {
        // On error only the indicator is ended; the lists and page are unchanged.
        if (page == 1) {
            if (fragment.pullView != null)
                fragment.pullView.onRefreshComplete();
        } else
            fragment.pullView.onLoadMoreComplete();
    }
}
