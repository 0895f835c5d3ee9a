package com.sytetec.yyssdk.listener;

/**
 * 录音事件接口
 */
public interface OnEventListener {
	// 重置
	void onReset();

	// 录制完成
	void onRecord();

	// 录制并试听
	void onRecordListen();

	// 试听
	void onListen();

	// 保存录音
	void onSave();

	// 发布
	void onPublish();

	// 选歌
	void onListSelect(String name);

	// 添加伴奏
	void onAddAccompany();

}
