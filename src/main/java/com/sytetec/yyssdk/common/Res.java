/*
 * Looks up resource ids by name through reflection on the host app's generated R inner classes,
 * which are found from the context's package name. Res.get builds one instance from Env's stored
 * context, so Env.setContext must run before the first call. Each get*Id method passes its class
 * to getResId, which throws when that class was not found and returns -1 when the name is missing.
 */
package com.sytetec.yyssdk.common;

import android.content.Context;
import android.util.Log;

public class Res {
	private static final String TAG = Res.class.getName();
	private static Res self;
	private static Class<?> CDrawable = null, 
			CLayout = null, 
			CId = null, 
			CAnim = null, 
			CStyle = null,
			CString = null, 
			CArray = null;
	private Context mContext;

	private Res(Context c) {
		mContext = c.getApplicationContext();
		// All lookups share one try block, so when one class is missing the ones after it stay
		// null too: a missing R$anim also leaves style, string and array unset.
		try {
			CDrawable = Class.forName(mContext.getPackageName() + ".R$drawable");
			CLayout = Class.forName(mContext.getPackageName() + ".R$layout");
			CId = Class.forName(mContext.getPackageName() + ".R$id");
			CAnim = Class.forName(mContext.getPackageName() + ".R$anim");
			CStyle = Class.forName(mContext.getPackageName() + ".R$style");
			CString = Class.forName(mContext.getPackageName() + ".R$string");
			CArray = Class.forName(mContext.getPackageName() + ".R$array");
		} catch (ClassNotFoundException e) {
			Log.i(TAG, e.getMessage());
		}
	}

	public static Res get() {
		if (self == null) {
			self = new Res(Env.get().getContext());
		}
		return self;
	}

	private int getResId(Class<?> resClass, String field) {
		if (resClass == null) {
			Log.d(TAG, "getRes(" + resClass + "," + field + ")");
			throw new IllegalArgumentException("ResClass is not initialized. " 
					+ "Please make sure you have added neccessary resources. Also make sure you have " 
					+ mContext.getPackageName() + ".R$* "
					+ "configured in obfuscation. field=" + field);
		}
		try {
			// The fields are static, so getInt ignores the object passed in and reads the class
			// value.
			return resClass.getField(field).getInt(field);
		} catch (Exception e) {
			Log.i(TAG, "getRes(" + resClass.getName() + ", " + field + ")");
			Log.i(TAG,"Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			Log.i(TAG, e.getMessage());
			return -1;
		}
	}

	public int getAnimId(String anim) {
		return getResId(CAnim, anim);
	}

	public int getArrayId(String array) {
		return getResId(CArray, array);
	}

	public int getDrawableId(String drawable) {
		return getResId(CDrawable, drawable);
	}

	public int getIdId(String id) {
		return getResId(CId, id);
	}

	public int getLayoutId(String layout) {
		return getResId(CLayout, layout);
	}

	public int getStringId(String id) {
		return getResId(CString, id);
	}

	public int getStyleId(String style) {
		return getResId(CStyle, style);
	}
}
