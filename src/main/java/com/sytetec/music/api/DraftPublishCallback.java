/*
 * Handles the server reply to publishing one topic draft, and is built by DraftUploadThread with
 * the draft, its topic JSON and its listener. A success posts onDraftDone, deletes the stored
 * draft, shows a notification, broadcasts a draft-count change and toasts the title. An error
 * posts onDraftFailed, may show a toast, and then calls abortDraft. Cache replies are ignored.
 */
package com.sytetec.music.api;

import android.content.Intent;
import android.text.TextUtils;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.model.TopicDraft;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class DraftPublishCallback implements RestCallback.OnResponseCallback {

    private final JSONObject draftJson;
    private final UploadManager2.UploadListener callback;
    private final TopicDraft draft;
    final DraftUploadThread uploadThread;

    DraftPublishCallback(DraftUploadThread uploadThread, TopicDraft draft, JSONObject draftJson, UploadManager2.UploadListener callback) {
        this.uploadThread = uploadThread;
        this.draft = draft;
        this.draftJson = draftJson;
        this.callback = callback;
    }

    public void handlePublishSuccess(JSONObject response) {
        // A reply without "user" counts as neither success nor failure: the listener is not told
        // and the draft stays stored.
        if (response != null && response.has("user")) {
            if (this.callback != null) {
                uploadThread.manager.handler.post(new DraftSuccessRunnable(this, this.callback, this.draft));
            }
            // The success runnable is only queued at this point, so the listener may run after the
            // draft record has already been deleted.
            InstantDatabase.getInstance().deleteTopicDraft(draft.getId() + "");
            uploadThread.manager.showPublishNotification(App.getApp(), response);
            App.getApp().sendBroadcast(new Intent("com.sytetec.music.action.changetopicdraftcount"));

            try {
                // If the title is missing, only the toast is skipped, because the steps above have
                // already run.
                CustomToast.createToast(App.getApp(), "说说:《" + this.draftJson.getString("title") + "》发布成功了\n快回个人主页听听效果吧", 0).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void handleCacheResponse(JSONObject response) {
    }

    public void onCache(Object response) {
        this.handleCacheResponse((JSONObject)response);
    }

    public void onError(String error) {
        // The failure is posted before the error is parsed, so a registered listener is told even
        // when the error text is not JSON.
        if (this.callback != null) {
            uploadThread.manager.handler.post(new DraftFailureRunnable(this, this.callback, this.draft));
        }
        if(!TextUtils.isEmpty(error)) {
            try {
                JSONObject errorJson = new JSONObject(error);
                // Only errno 5110 shows the prohibit_word toast. Other codes and non-JSON error
                // text show nothing.
                if(errorJson.has("errno") && errorJson.getInt("errno") == 5110) {
                    CustomToast.createToast(App.getApp(), R.string.prohibit_word, 1).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on every error, whether or not a listener exists or the error text parsed.
        uploadThread.manager.abortDraft(App.getApp(), this.draft);
    }

    public void onSuccess(Object response) {
        this.handlePublishSuccess((JSONObject)response);
    }
}
