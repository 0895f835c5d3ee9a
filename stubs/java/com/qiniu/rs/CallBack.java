// Stand-in for the Qiniu Android SDK 6.x upload callback (com.qiniu.rs.CallBack).
package com.qiniu.rs;

import com.qiniu.resumableio.SliceUploadTask.Block;

public abstract class CallBack {
	public abstract void onProcess(long current, long total);

	public void onBlockSuccess(Block block) {
	}

	public abstract void onSuccess(UploadCallRet ret);

	public abstract void onFailure(CallRet ret);
}
