// Stand-in for the AMap location SDK 1.x manager (com.amap.api.location.LocationManagerProxy):
// hands requests on to android.location.LocationManager ("lbs", AMap's network location, is the
// network provider; a negative interval asks for one fix). Each fix becomes an AMapLocation whose
// province and city come from the platform Geocoder and whose ad code comes from the app's own
// region table (lbs_location in lbs.db), where they can be found; it reaches the listener on the
// main thread.
package com.amap.api.location;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener relay = new LocationListener() {
			public void onLocationChanged(Location location) {
				final LocationListener self = this;
				final AMapLocation fix = new AMapLocation(location);
				new Thread(() -> {
					fillRegion(fix);
					handler.post(() -> {
						if (relays.get(listener) == self) {
							listener.onLocationChanged(fix);
						}
					});
				}).start();
			}
		};
		relays.put(listener, relay);
		if (minTime < 0) {
			manager.requestSingleUpdate(name, relay, Looper.getMainLooper());
		} else {
			manager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destroy() {
		for (LocationListener relay : relays.values()) {
			manager.removeUpdates(relay);
		}
		relays.clear();
	}

	private void fillRegion(AMapLocation fix) {
		try {
			if (Geocoder.isPresent()) {
				List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					fix.setProvince(found.get(0).getAdminArea());
					fix.setCity(found.get(0).getLocality());
				}
			}
			File regions = context.getDatabasePath("lbs.db");
			if (regions.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(regions.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				try {
					String code = regionCode(db, fix.getCity());
					fix.setAdCode(code != null ? code : regionCode(db, fix.getProvince()));
				} finally {
					db.close();
				}
			}
		} catch (IOException | SQLiteException e) {
			// No geocoder answer or no region table: the fix goes on without region fields.
		}
	}

	private static String regionCode(SQLiteDatabase db, String name) {
		if (name == null) {
			return null;
		}
		Cursor c = db.rawQuery("select code from lbs_location where name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
