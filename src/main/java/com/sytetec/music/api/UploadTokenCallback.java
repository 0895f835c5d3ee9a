package com.sytetec.music.api;

import android.net.Uri;

import com.qiniu.rs.PutExtra;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the upload-token reply from ApiClient into a resumable upload of the key and uri captured
 * at construction, or into listener.onError.
 */
class UploadTokenCallback implements RestCallback.OnResponseCallback<JSONObject> {
	final UploadManager uploadManager;
	private final String key;
	private final Uri uri;
	private final UploadListener listener;

	UploadTokenCallback(UploadManager uploadManager, String key, Uri uri,
			UploadListener listener) {
		this.uploadManager = uploadManager;
		this.key = key;
		this.uri = uri;
		this.listener = listener;
	}

	@Override
	public void onCache(JSONObject result) {

	}

	/**
	 * Request failures also use code -1, so the listener cannot tell them apart from a rejected
	 * token by the code alone.
	 */
	@Override
	public void onError(String error) {
		listener.onError(-1, error);
	}

	@Override
	public void onSuccess(JSONObject result) {
		try {
			int ret = result.getInt("result");
			// Only result 1 starts the upload. Any other value, or a missing field, is
			// reported to the listener as an error.
			if (ret == 1) {
				String token = result.getString("token");
				PutExtra extra = new PutExtra();
				uploadManager.resumableUpload(token, key, uri, extra, listener);
			} else {
				listener.onError(-1, "upload token request returned result " + ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError(-1, e.getMessage());
		}
	}

}
