/*
 * Base activity that gets the device location from the AMap location service and keeps the app's
 * stored location in step with it. onResume starts location updates once per instance, and onPause
 * stops them and destroys the manager. Each fix is normalised and cached through LocationManager2.
 * When it falls in a different province from the user's saved area code, a confirm dialog appears.
 * Confirming saves the location and calls syncUserLocation to send it to the server.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;

public class LocationActivity extends BaseActivity implements
		AMapLocationListener {

	/**
	 * Null while no updates are requested; startLocation creates it and stopLocation clears it.
	 */
	private LocationManagerProxy locationManager;
	/**
	 * Set on the first onResume and never reset, so after onPause stops updates, a later onResume
	 * on the same instance does not restart them.
	 */
	boolean locationStarted = false;

	void showChangeLocationDialog(AMapLocation aMapLocation) {
		showConfirmDialog(getString(R.string.dialog_title_default),
				String.format(
						getString(R.string.dialog_change_location_message),
						LocationManager2.getInstance().stripAdminSuffix(
								aMapLocation.getProvince())),
				getString(R.string.dialog_change_location_btn),
				getString(R.string.dialog_change_location_btn_cancel),
				new ChangeLocationConfirmListener(this, aMapLocation),
				new DismissDialogListener(this));
	}

	/**
	 * The old province is read before setLocation overwrites the cache, since the comparison below
	 * needs the previous value.
	 */
	void updateLocation(AMapLocation aMapLocation) {
		String oldLoc = LocationManager2.getInstance().getProvinceName();
		LocationManager2.getInstance().setLocation(aMapLocation);// 缓存城市
		// Broadcasts go out only when the online parameter allows automatic updates and the
		// province name has changed.
		if (OnlineParamsManager.getInstance().isAutoUpdateLocation())
			if (!aMapLocation.getProvince().equals(oldLoc)) {
				// 刷新首页
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.action.updatelocation_home", null);
				// 刷新排行榜
				InstantBroadcastUtil
						.sendBroadcast2(
								"com.sytetec.music.action.updatelocation_rank",
								null);
				// 刷新大厅
				InstantBroadcastUtil.sendBroadcast2(
						"com.sytetec.music.action.updatelocation_hothall",
				null);
			}
	}

	void startLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Guarded by the null check so that repeated calls do not register a second request.
			locationManager.requestLocationData("lbs", -1L, -1.0F, this);
		}
	}

	// 更新服务器位置
	void syncUserLocation(AMapLocation aMapLocation) {
		// The sync runs only for a logged-in user and a non-empty area code; latitude and
		// longitude are sent as decimal strings.
		if (UserManager.getInstance().isLoggedIn())
			if (aMapLocation.getAdCode() != null
					&& !"".equals(aMapLocation.getAdCode())) {
				ApiClient.getInstance().updateLocation(
						aMapLocation.getAdCode(),
						(new StringBuilder()).append(
								aMapLocation.getLatitude()).toString(),
						(new StringBuilder()).append(
								aMapLocation.getLongitude()).toString(),
						new SyncLocationCallback(this));
			}
	}

	void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Cleared in every case so that a later startLocation builds a new manager.
		locationManager = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onLocationChanged(android.location.Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		Log.i("GPS", (new StringBuilder()).append("Got GPS location : ")
				.append(aMapLocation.getProvince()).append(" ")
				.append(aMapLocation.getCity()).append(" ")
				.append(aMapLocation.getAdCode()).append(" ")
				.append(App.getApp().isGPSOPen()).toString());
		// With GPS on but no area code, the fix gets area code 000000 and the oversea string as
		// province and city, so the non-empty check below still accepts it.
		if (App.getApp().isGPSOPen() && TextUtils.isEmpty(aMapLocation.getAdCode())){
			aMapLocation.setAdCode("000000");
			aMapLocation.setProvince(App.getApp().getString(R.string.oversea));
			aMapLocation.setCity(App.getApp().getString(R.string.oversea));
		}
		if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
			// The dialog is shown only when the user has a saved area code in a different
			// province; the cache update below runs for every fix with an area code.
			if (!TextUtils.isEmpty(UserManager.getInstance().getAreaCode())
					&& !LocationManager2.getInstance().isSameProvince(
							aMapLocation.getAdCode(),
							UserManager.getInstance().getAreaCode())) 
				showChangeLocationDialog(aMapLocation);
			updateLocation(aMapLocation);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!locationStarted) {
			locationStarted = true;
			startLocation();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
