// Stand-in for the Qiniu Android SDK 6.x upload reply (com.qiniu.rs.UploadCallRet): the key the
// upload host stored the file under.
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {
	private String key;

	UploadCallRet(CallRet ret) {
		super(ret.statusCode, ret.response);
		try {
			key = new JSONObject(response).optString("key", null);
		} catch (JSONException e) {
			key = null;
		}
	}

	public String getKey() {
		return key;
	}
}
