// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): there is no share or sign-in service
// behind it, so every platform it hands out fails its calls (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
