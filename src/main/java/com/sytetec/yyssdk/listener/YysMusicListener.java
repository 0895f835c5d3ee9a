package com.sytetec.yyssdk.listener;

/**
 * 歌曲操作
 */
public interface YysMusicListener {
	// 选歌
	void onSelect();

}
