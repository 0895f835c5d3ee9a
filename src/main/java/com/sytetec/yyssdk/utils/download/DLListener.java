package com.sytetec.yyssdk.utils.download;

/**
 * Events of one DLEngine download; they come on the engine's own threads.
 */
public interface DLListener {
	void onDownloadPercent(String key, String url, long percent);

	void onDownloadFinish(String key);

	/**
	 * code is the HTTP status that stopped the download, or -1 for a failed connection or write.
	 */
	void onDownloadError(String key, int code);

	void onDownloadCancel(String key);
}
