/*
 * Singleton holding the user's region: a map location fix, a province with its area code, and a
 * city with its own code. The province and area-code getters fill in lazily, first from the stored
 * location and then from the logged-in user's profile, but only when the online parameter for
 * automatic location updates is on; otherwise they fall back to a default. Names are returned with
 * administrative suffixes removed.
 */
package com.sytetec.music.api;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.sytetec.music.App;
import com.sytetec.utils.file.FileUtil;

import java.io.IOException;
import java.util.List;

public class LocationManager2 {
	AMapLocation location;
	String province;
	String adCode;
	String city;
	String cityAdCode;
	final String defaultRegion = "全国";
	static LocationManager2 instance;
	
	private LocationManager2() {}
	
	public static LocationManager2 getInstance() {
		if (instance == null) {
			instance = new LocationManager2();
		}
		return instance;
	}
	
	/**
	 * Removes each listed suffix wherever it occurs in the string, not only at the end, so the
	 * longer suffixes must come before the shorter one they contain or their leading characters
	 * would be left behind.
	 */
	public String stripAdminSuffix(String province) {
		if (province == null) {
			return null;
		}
		String[] sfx = new String[] {"省", "市", "回族自治区", "维吾尔自治区", "壮族自治区", "自治区", "特别行政区", "自治区"};
		for (String s : sfx) {
			province = province.replace(s, "");
		}
		return province;
	}
	
	public void setLocation(AMapLocation loc) {
		this.location = loc;
	}
	
	public void setAdCodeAndProvince(String adCode, String province) {
		// Ignores the update unless both values are present, so the province and its area code
		// always change together.
		if (adCode == null || province == null) {
			return;
		}
		this.province = province;
		this.adCode = adCode;
	}
	
	public List<String> readLocationList() {
		List<String> list = null;
		try {
			list = FileUtil.readAssetFile(App.getApp(), "location.sql");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void setCityInfo(String adcode, String city) {
		this.city = city;
		this.cityAdCode = adcode;
	}
	
	public AMapLocation getLocation() {
		return location;
	}
	
	public boolean isSameProvince(String adcode1, String adcode2) {
		if (TextUtils.isEmpty(adcode1) || TextUtils.isEmpty(adcode2)) {
			return false;
		}
		
		// Both codes must have at least two characters, and the match depends only on that prefix;
		// e.g. "110105" and "110000" count as the same province.
		String p1 = adcode1.substring(0, 2);
		String p2 = adcode2.substring(0, 2);
		return p1.equals(p2);
	}
	
	public String getProvinceName() {
		if (OnlineParamsManager.getInstance().isAutoUpdateLocation() && province == null && location != null) {
			province = location.getProvince();
		}
		
		if (province != null) {
			return stripAdminSuffix(province);
		} else if (OnlineParamsManager.getInstance().isAutoUpdateLocation() && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getProvince() != null) {
			province = UserManager.getInstance().getProvince();
			return stripAdminSuffix(province);
		}
		return defaultRegion;
	}
	
	public String getAdCode() {
		if (OnlineParamsManager.getInstance().isAutoUpdateLocation() && adCode == null && location != null) {
			adCode = location.getAdCode();
		}

		if (adCode != null) {
			return adCode;
		} else if (OnlineParamsManager.getInstance().isAutoUpdateLocation() && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getAreaCode() != null) {
			adCode = UserManager.getInstance().getAreaCode();
			return adCode;
		}
		return "";
	}
	
	public String getCityName() {
		if (city != null) {
			return stripAdminSuffix(city);
		} else {
			return defaultRegion;
		}
	}
	
	public String getCityAdCode() {
		return cityAdCode;
	}
}
