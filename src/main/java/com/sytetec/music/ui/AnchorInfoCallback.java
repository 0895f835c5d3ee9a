/*
 * Receives the anchor's profile JSON from a REST call and spreads it across the Anchor screen. It
 * stores the object in anchor.anchorInfo, sets the title from "first_name", and has ten sections
 * bind the same object before the pull view is told the refresh finished. Cached and fresh replies
 * run the same steps, except that only a fresh reply is saved as a contact through
 * InstantMessageManager. Errors are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class AnchorInfoCallback implements RestCallback.OnResponseCallback {
    final Anchor anchor;

    AnchorInfoCallback(Anchor anchor) {
        this.anchor = anchor;
    }

    public void handleInfoSuccess(JSONObject response) {
        anchor.anchorInfo = response;
        try {
            // The catch is for any Exception, so a missing "first_name" or a null response leaves
            // only the title unchanged and the binding below still runs.
            anchor.setTitleText(anchor.anchorInfo.getString("first_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        anchor.infoSection.hideLoadingIndicator();
        anchor.infoSection.bindInfo(anchor.anchorInfo);
        anchor.statSection.bindInfo(anchor.anchorInfo);
        anchor.roomSection.bindInfo(anchor.anchorInfo);
        anchor.interestSection.bindInfo(anchor.anchorInfo);
        anchor.topicSection.bindInfo(anchor.anchorInfo);
        anchor.albumSection.bindInfo(anchor.anchorInfo);
        anchor.fansSection.bindInfo(anchor.anchorInfo);
        anchor.idolSection.bindInfo(anchor.anchorInfo);
        anchor.presentSection.bindInfo(anchor.anchorInfo);
        anchor.actionSection.bindInfo(anchor.anchorInfo);
        // Only the fresh path saves the contact, so cached data never reaches
        // InstantMessageManager.
        InstantMessageManager.getInstance().saveContact(anchor.anchorInfo);
        // Called last, after every section is bound, so the refresh indicator stays until the
        // screen shows the new data.
        anchor.pullView.onRefreshComplete();
    }

    public void handleInfoCache(JSONObject result) {
        anchor.anchorInfo = result;
        try {
            anchor.setTitleText(anchor.anchorInfo.getString("first_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        anchor.infoSection.hideLoadingIndicator();
        anchor.infoSection.bindInfo(anchor.anchorInfo);
        anchor.statSection.bindInfo(anchor.anchorInfo);
        anchor.roomSection.bindInfo(anchor.anchorInfo);
        anchor.interestSection.bindInfo(anchor.anchorInfo);
        anchor.topicSection.bindInfo(anchor.anchorInfo);
        anchor.albumSection.bindInfo(anchor.anchorInfo);
        anchor.fansSection.bindInfo(anchor.anchorInfo);
        anchor.idolSection.bindInfo(anchor.anchorInfo);
        anchor.presentSection.bindInfo(anchor.anchorInfo);
        anchor.actionSection.bindInfo(anchor.anchorInfo);
        anchor.pullView.onRefreshComplete();
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleInfoCache((JSONObject)cacheStr);
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onSuccess(Object result) {
        this.handleInfoSuccess((JSONObject)result);
    }
}
