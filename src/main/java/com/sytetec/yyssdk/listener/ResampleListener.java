package com.sytetec.yyssdk.listener;

/**
 * 重采样
 */
public interface ResampleListener {

	// 成功
	void done(String path);

	// 失败
	void error(int code);
}
