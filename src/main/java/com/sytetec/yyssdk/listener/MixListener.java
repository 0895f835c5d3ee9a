package com.sytetec.yyssdk.listener;

/**
 * 混音接口
 */
public interface MixListener {

	// 成功
	void done(String path);

	// 失败
	void error(int code);
}
