// Stand-in for the Qiniu Android SDK 6.x credentials (com.qiniu.auth.Authorizer): the upload token.
package com.qiniu.auth;

public class Authorizer {
	private String uploadToken;

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}
}
