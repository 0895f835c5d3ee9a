// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb): holds no account, since
// no authorization ever succeeds.
package cn.sharesdk.framework;

public class PlatformDb {

	public String get(String key) {
		return null;
	}

	public String exportData() {
		return "{}";
	}
}
