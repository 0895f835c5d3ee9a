/*
 * Handles the response to deleting a comment from a CommentList, dismissing the loading dialog on
 * error and on success. A result of 1 rebuilds list.comments without the deleted id, switches
 * between the empty view and the pull view, and refreshes the adapter. Any other outcome shows the
 * cancel-fail toast. Cached responses are ignored.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentDeleteCallback implements RestCallback.OnResponseCallback {
	final CommentList list;
	private final String commentId;
	CommentDeleteCallback(CommentList list, String commentId) {
		this.list = list;
		this.commentId = commentId;
	}

	@Override
	public void onCache(Object obj) {
		handleCache((JSONObject) obj);
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(list, R.string.do_line_cancel_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object obj) {
		onCancelled((JSONObject) obj);
	}

	public void onCancelled(JSONObject obj) {
		LoadingDialog.dismiss();
		boolean success = false;
		if (obj != null) {
			try {
				if (obj.has("result")) {
					int result = obj.getInt("result");
					// A result other than 1, a missing result key or a null comments array leaves
					// success false and the list untouched.
					if (result == 1 && list.comments != null) {
						JSONArray newList = new JSONArray();
						for (int i = 0; i < list.comments.length(); i++) {
							JSONObject temp = list.comments.getJSONObject(i);
							// Every entry with a matching id is removed, duplicates included. An
							// entry without a string id throws and aborts the rebuild before
							// list.comments is replaced.
							if (!temp.getString("id").equals(commentId)) {
								newList.put(temp);
							}
						}
						list.comments = newList;
						if (list.comments.length() == 0) {
							list.emptyView.setVisibility(View.VISIBLE);
							list.pullView.setVisibility(View.GONE);
						} else {
							list.emptyView.setVisibility(View.GONE);
							list.pullView.setVisibility(View.VISIBLE);
						}
						list.adapter.setComments(list.comments);
						list.adapter.notifyDataSetChanged();
						success = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A JSON parse failure also leaves success false, so it ends in the same toast.
		if (!success) {
			CustomToast.createToast(list, R.string.do_line_cancel_fail, Toast.LENGTH_SHORT).show();
		}
	}

	public void handleCache(JSONObject obj) {
	}
}
