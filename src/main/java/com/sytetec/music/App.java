/*
 * Application subclass that publishes itself as a static singleton and, in onCreate, initializes
 * the app's managers and third-party SDKs with keys read from manifest meta-data or returned by
 * native methods. The static initializer loads the native "yys" library before any instance
 * exists, so the native getters can be called from onCreate on. Helpers such as getDeviceId_2,
 * isGPSOPen and isWiFiActive reach system services through getApp(), so they work only after
 * onCreate has assigned the singleton. setActiveStat tracks foreground state and broadcasts each
 * change.
 */
package com.sytetec.music;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.networkbench.agent.impl.NBSAppAgent;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.PrefsManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.LocationCache;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.push.PushManager;
import com.sytetec.yyssdk.YysSDK;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class App extends Application {

	/**
	 * Assigned only in onCreate, so static callers that run before the platform creates the
	 * Application get null.
	 */
	static App app;

	public static App getApp() {
		return app;
	}

	/**
	 * Starts false, so a first setActiveStat(false) returns early and sends no broadcast.
	 */
	private boolean isActiveStat = false;

	public String getApnsKey() {
		return getMeta("APNS_KEY");
	}

	public String getApnsSecret() {
		return getMeta("APNS_SECRET");
	}

	/**
	 * Always false, so onCreate turns off both the YysSDK and the MobclickAgent debug switches.
	 */
	public boolean getApplicationDebug() {
		return false;
	}

	public String getChannel() {
		return getMeta("UMENG_CHANNEL");
	}

	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) App.getApp()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String getDeviceInfo() {
		return "android " + Build.MODEL + " "
				+ Build.VERSION.RELEASE;
	}

	static {
		System.loadLibrary("yys");
	}

	public native String getKey();

	public native String getPartner();

	public String getQinjiaAppKey() {
		return getMeta("QINJIA_APP_KEY");
	}

	public native String getSecret();

	public native String getSeller();

	public String getSmssdkKey() {
		return getMeta("SMSSDK_KEY");
	}

	public String getSmssdkSecret() {
		return getMeta("SMSSDK_SECRET");
	}

	public String getVersionName() {
		// Falls back to an empty string when the package's own info cannot be found.
		String versionName = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public boolean isActiveStat() {
		return isActiveStat;
	}

	public boolean isGPSOPen() {
		LocationManager mLocationManager = (LocationManager) App.getApp()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsOpen = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsOpen;
	}

	public boolean isWiFiActive() {
		WifiManager mWifiManager = (WifiManager) App.getApp()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// A null connection info counts as address 0, and address 0 is treated as not connected,
		// so Wi-Fi that is switched on but has no address reports false.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		return mWifiManager.isWifiEnabled() && ipAddress != 0;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the manager setup below, since PrefsManager.init receives getApp(),
        // which stays null until this assignment.
        app = this;
        ScreenAdapter.getInstance().setContext(app);
        SMSSDK.initSDK(app, getSmssdkKey(), getSmssdkSecret());
        PrefsManager.getInstance().init(getApp());
        UserManager.getInstance().recordFirstOpenTime();
        PushManager.getInstance().setContext(getApplicationContext());
        // getKey and getSecret are native methods backed by the library loaded in the static
        // initializer.
        YysSDK.get().init(app, getKey(), getSecret());
        YysSDK.get().setDebug(getApplicationDebug());
        GiftGradeCache.getInstance().refresh();
        ShareSDK.initSDK(app);
        OnlineParamsManager.getInstance().syncParams();

        // umeng settings
        MobclickAgent.setDebugMode(getApplicationDebug());

        // tingyun settings
        String tingyunKey = getMeta("TINGYUN_APP_KEY");
        NBSAppAgent.setLicenseKey(tingyunKey).withLocationServiceEnabled(true).start(this);

        LocationCache.getInstance().getAllLocations();
    }

    public void setActiveStat(boolean stat) {
        // Repeated calls with the current value return early, so a broadcast goes out only on a
        // real transition; starting from false, calls with true, true, false send two broadcasts,
        // stat=true and then stat=false.
        if (isActiveStat == stat) {
            return;
        }
        isActiveStat = stat;
        if (!isActiveStat) {
            Logger.logDebug("App", "front->back");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("stat", false);
            InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.appactivestat", map);
        } else if (isActiveStat) {
            Logger.logDebug("App", "back->front");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("stat", true);
            InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.appactivestat", map);
        }
    }

    void resetFileTimestamp() {
        new File("").setLastModified(0);
    }

    private String getMeta(String key) {
        // Returns "" only when the package lookup fails; otherwise it returns the Bundle value,
        // which is null for a key the manifest does not declare.
        String value = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

}
