package com.sytetec.yyssdk.listener;

import com.sytetec.yyssdk.model.KTVSong;

/**
 * 歌曲操作
 */
public interface YysSongSelectListener {
	// 选歌
	void onSelectSong(KTVSong song);

	// 拼接歌曲数据完成
	void onSelectFinish(KTVSong song);

	// 失败
	void onSelectError(String msg);

}
