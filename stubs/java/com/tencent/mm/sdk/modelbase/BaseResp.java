// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp): read back
// from the extras the stand-in WXAPIFactory puts on the intent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {
	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
	}
}
