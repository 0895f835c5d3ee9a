/*
 * Bridges Qiniu resumable-upload events to an UploadListener. Each finished block is appended to
 * the BlockStore, so a later upload of the same key can resume from it. Success deletes the store
 * and reports the key. Failure reports code -1 with the result text, and progress is forwarded
 * unchanged.
 */
package com.sytetec.music.api;

import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.sytetec.music.callback.UploadListener;

class UploadCallback extends CallBack {
	final UploadManager uploadManager;
	private final UploadManager.BlockStore blockStore;
	private final UploadListener listener;
	private final String key;

	UploadCallback(UploadManager uploadManager, UploadManager.BlockStore blockStore,
			UploadListener listener, String key) {
		this.uploadManager = uploadManager;
		this.blockStore = blockStore;
		this.listener = listener;
		this.key = key;
	}

	@Override
	public void onBlockSuccess(Block block) {
		blockStore.saveBlock(block);
	}

	@Override
	public void onFailure(CallRet ret) {
		listener.onError(-1, ret.toString());
	}

	@Override
	public void onProcess(long current, long total) {
		listener.onProgress(current, total);
	}

	@Override
	public void onSuccess(UploadCallRet ret) {
		blockStore.deleteStore();
		listener.onKey(key);
	}

}
