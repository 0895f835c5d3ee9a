/*
 * Takes the fans list from a REST reply and rebuilds the panel's fan row from it. Cached and
 * network results follow the same steps: the array is stored on the panel, the container is
 * emptied and refilled with one tile per fan, and pageSize minus the fan count is handed to
 * addSofaTiles. An empty array hides the whole section instead, and a null result changes nothing.
 * Errors are ignored, so the last drawn list stays on screen.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class FansListCallback implements RestCallback.OnResponseCallback {
    FansListCallback(Anchor.FansSection panel) {
		this.panel = panel;
	}

	final Anchor.FansSection panel;

	public void onCache(Object result) {
        // Cached data is drawn with the same steps as network data.
        refreshFans((JSONArray) result);
    }

    public void showFans(JSONArray _fans) {
        if (_fans == null) return;
        //1. bus model
        panel.fans = _fans;

        int size = panel.pageSize ;
        if (panel.fans.length() > 0) {
            // For example, pageSize 8 with 3 fans passes 5 to addSofaTiles.
            int index = size - panel.fans.length();

            //2. hide and view
            panel.rootView.setVisibility(View.VISIBLE);

            //3. clear
            panel.fansContainer.removeAllViews();

            //4. add views
            for (int i = 0; i < panel.fans.length(); i++) {
                try {
                    // A malformed entry is logged and skipped; the remaining fans are still added.
                    panel.addFanTile(panel.fans.getJSONObject(i));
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
     * Performs the same steps as showFans, for results arriving from the cache.
     */
    public void refreshFans(JSONArray _fans) {
        if (_fans == null) return;
        //1. bus model
        panel.fans = _fans;

        int size = panel.pageSize;
        if (panel.fans.length() > 0) {
            int index = size - panel.fans.length();

            //2. hide and view
            panel.rootView.setVisibility(View.VISIBLE);

            //3. clear
            panel.fansContainer.removeAllViews();

            //4. add views
            for (int i = 0; i < panel.fans.length(); i++) {
                try {
                    panel.addFanTile(panel.fans.getJSONObject(i));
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
        showFans((JSONArray) result);
    }
}
