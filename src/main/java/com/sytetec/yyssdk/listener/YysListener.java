/*
 * Callbacks for the end of a recording: an error message, a cancel, or the finished info.
 */
package com.sytetec.yyssdk.listener;

import com.sytetec.yyssdk.YysInfo;

/**
 * 混音录制
 */
public interface YysListener {
	void onYysError(String msg);

	void onYysCancel();

	void onYysFinish(YysInfo info);

}
