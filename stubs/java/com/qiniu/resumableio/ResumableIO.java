// Stand-in for the Qiniu Android SDK 6.x resumable upload (com.qiniu.resumableio.ResumableIO):
// starts the upload of the file at uri under key (see UploadTaskExecutor). The stand-in sends the
// whole file in one request, so it makes no blocks and has none to resume from.
package com.qiniu.resumableio;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.Authorizer;
import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadTaskExecutor;

import java.util.List;

public class ResumableIO {

	public static UploadTaskExecutor putFile(Context context, Authorizer auth, String key, Uri uri, PutExtra extra,
			List<Block> blocks, CallBack callback) {
		return new UploadTaskExecutor(context, auth.getUploadToken(), key, uri, callback);
	}
}
