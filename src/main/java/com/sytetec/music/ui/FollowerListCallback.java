/*
 * Takes the idol list from a REST reply and rebuilds the panel's idol row from it. Cached and
 * network results follow the same steps: the array is stored on the panel, the container is
 * emptied and refilled with one tile per idol, and pageSize minus the idol count is handed to
 * addSofaTiles. An empty array hides the whole section instead, and a null result changes nothing.
 * Errors are ignored, so the last drawn list stays on screen.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class FollowerListCallback implements RestCallback.OnResponseCallback {
    FollowerListCallback(Anchor.IdolSection panel) {
		this.panel = panel;
	}

	final Anchor.IdolSection panel;

	public void onCache(Object result) {
        // Cached data is drawn with the same steps as network data.
        refreshFollowers((JSONArray) result);
    }

    public void showFollowers(JSONArray _idols) {
        if (_idols == null) return;
        //1. bus model
        panel.idols = _idols;

        int size = panel.pageSize;
        if (panel.idols.length() > 0) {
            // For example, pageSize 8 with 3 idols passes 5 to addSofaTiles.
            int index = size - panel.idols.length();

            //2. hide and view
            panel.rootView.setVisibility(View.VISIBLE);

            //3. clear
            panel.idolContainer.removeAllViews();

            //4. add views
            for (int i = 0; i < panel.idols.length(); i++) {
                try {
                    // A malformed entry is logged and skipped; the remaining idols are still
                    // added.
                    panel.addIdolTile(panel.idols.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //5. add sofa
            panel.addSofaTiles(index);
        } else {
            panel.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the same steps as showFollowers, for results arriving from the cache.
     */
    public void refreshFollowers(JSONArray _idols) {
        if (_idols == null) return;
        //1. bus model
        panel.idols = _idols;

        int size = panel.pageSize;
        if (panel.idols.length() > 0) {
            int index = size - panel.idols.length();

            //2. hide and view
            panel.rootView.setVisibility(View.VISIBLE);

            //3. clear
            panel.idolContainer.removeAllViews();

            //4. add views
            for (int i = 0; i < panel.idols.length(); i++) {
                try {
                    panel.addIdolTile(panel.idols.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //5. add sofa
            panel.addSofaTiles(index);
        } else {
            panel.rootView.setVisibility(View.GONE);
        }
    }

    public void onError(String error) {
    }

    public void onSuccess(Object result) {
        showFollowers((JSONArray) result);
    }
}
