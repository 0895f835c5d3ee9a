/*
 * Handles the response to posting a comment from a CommentInput. On success the new comment object
 * becomes the first entry of a rebuilt list.comments, followed by the earlier comments in order,
 * and the input is reset. Failures only show toasts. Cached responses are ignored.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentSendCallback implements RestCallback.OnResponseCallback {
	final CommentList.CommentInput editor;
	CommentSendCallback(CommentList.CommentInput editor) {
		this.editor = editor;
	}

	@Override
	public void onCache(Object obj) {
		handleCache((JSONObject) obj);
	}

	@Override
	public void onError(String msg) {
		// An empty message gives the generic fail toast. JSON with errno 5110 gives the
		// prohibit_word toast. Any other errno, or an unparseable message, gives the generic fail toast.
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject json = new JSONObject(msg);
				if (json.has("errno")) {
					int errno = json.getInt("errno");
					if (errno == 5110) {
						CustomToast.createToast(editor.list, R.string.prohibit_word, Toast.LENGTH_LONG).show();
					} else {
						CustomToast.createToast(editor.list, R.string.line_fail, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomToast.createToast(editor.list, R.string.line_fail, Toast.LENGTH_SHORT).show();
			}
		} else {
			CustomToast.createToast(editor.list, R.string.line_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(Object obj) {
		onSent((JSONObject) obj);
	}

	/**
	 * A null body is ignored: no toast is shown and the input keeps its text.
	 */
	public void onSent(JSONObject obj) {
		if (obj != null) {
			EventTracker.getInstance().trackEventInApp("TouchSendLine");
			// draft is reset together with the text, so CommentKeyListener sees an empty draft on
			// the next key release.
			editor.replyUser = null;
			editor.inputField.setHint(R.string.title_comment);
			editor.inputField.setText("");
			editor.draft = "";
			// Prepends the new comment: with 5 comments loaded, the rebuilt array holds 6, with
			// the sent one at index 0.
			JSONArray newList = new JSONArray();
			newList.put(obj);
			if (editor.list.comments != null) {
				for (int i = 0; i < editor.list.comments.length(); i++) {
					try {
						newList.put(editor.list.comments.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The list now holds at least the sent comment, so the pull view is shown without a
			// check.
			editor.list.emptyView.setVisibility(View.GONE);
			editor.list.pullView.setVisibility(View.VISIBLE);
			editor.list.comments = newList;
			editor.list.adapter.setComments(editor.list.comments);
			editor.list.adapter.notifyDataSetChanged();
		}
	}

	public void handleCache(JSONObject obj) {
	}
}
