// Stand-in for the Qiniu Android SDK 6.x reply (com.qiniu.rs.CallRet): HTTP status (-1 when the
// upload host could not be reached) and the body or error text.
package com.qiniu.rs;

public class CallRet {
	final int statusCode;
	final String response;

	CallRet(int statusCode, String response) {
		this.statusCode = statusCode;
		this.response = response;
	}

	@Override
	public String toString() {
		return statusCode + " " + response;
	}
}
