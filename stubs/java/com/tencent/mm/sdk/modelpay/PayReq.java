// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq): the fields of
// an order the merchant's server prepared and signed. Sent through IWXAPI.sendReq, which the
// stand-in answers as a cancel (no payment is made).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	public int getType() {
		return 5;
	}
}
