/*
 * Holds the share details chosen by Topic until the server returns a sound share URL, then hands
 * them to ShareManager.shareWithImage. Only the first element of the reply is used. Errors and
 * cached replies do nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ShareManager;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShareSoundCallback implements RestCallback.OnResponseCallback {
    final Topic topic;
    private final boolean isPublic;
    private final String title;
    private final String description;
    private final long soundId;
    private final String shareChannel;

    ShareSoundCallback(Topic myTopic, boolean isPublic, String title, String description, long sound_id, String shareChannel) {
        topic = myTopic;
        this.isPublic = isPublic;
        this.title = title;
        this.description = description;
        this.soundId = sound_id;
        this.shareChannel = shareChannel;
    }

    public void handleShareUrl(JSONArray array) {
        // An empty array means no share happens. The array must not be null, because its length is
        // read first.
        if (array.length() > 0) {
            try {
                JSONObject sound = array.getJSONObject(0);
                String sound_share_url = sound.getString("sound_share_url");
                // The owning Topic builds the topic link from soundId and the message text from
                // title and description.
                ShareManager.getInstance().shareWithImage(isPublic, title, topic.buildWeixinContent(title, description), topic.getTopicUrl(soundId), shareChannel, sound_share_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleCache(JSONArray cache) {
    }

    @Override
    public void onCache(Object cache) {
        handleCache((JSONArray) cache);
    }

    @Override
    public void onError(String result) {
    }

    @Override
    public void onSuccess(Object response) {
        handleShareUrl((JSONArray) response);
    }
}
