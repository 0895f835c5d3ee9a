/*
 * Receives an upload's key, its byte progress, completion with the file key, or an error code and
 * message.
 */
package com.sytetec.music.callback;

import com.qiniu.rs.UploadTaskExecutor;

public interface UploadListener {

	void onComplete(UploadTaskExecutor dupl, final String fileKey);

	void onKey(String key);

	void onProgress(long current, long total);

	void onError(int errorCode, String error);

}
