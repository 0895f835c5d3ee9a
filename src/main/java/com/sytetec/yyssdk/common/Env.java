/*
 * Holds app-wide settings in one lazily created instance: storage folder paths under external
 * storage, screen metrics, two preference stores, and values set by callers such as the context, a
 * user id and a secret. Env.get() builds the instance and creates the folders when external
 * storage is mounted. setContext must be called before any method that reads resources or
 * preferences, since those go through the stored context. Layout helpers scale design lengths by
 * the ratio of the real screen width to a 640 design width and write them into a view's layout
 * params.
 */
package com.sytetec.yyssdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytetec.yyssdk.manager.PhoneManager;

import java.io.File;
import java.lang.reflect.Field;

public class Env {

	/**
	 * Store and key names are passed through MD5 before use, so the names actually stored are hex
	 * digests rather than these strings.
	 */
	private static final String PREFERENCE_DOWNLOAD = "preference.download";
	private static final String PREFERENCE_DOWNLOAD_KEY_ID = "download.id.";
	private static final String PREFERENCE_DATABASE = "preference.database";
	private static final String PREFERENCE_DATABASE_KEY = "uselocal";

	/**
	 * This is the single shared instance, created on the first get() call.
	 */
	static Env env;
	Context context;
	String kkUserId;
	String ktvCla;

	Secret keySec;

	SharedPreferences mDBSharedPreferences;
	SharedPreferences mDLSharedPreferences;

	/**
	 * The storage root is read once when the instance is built, and every folder path below is
	 * derived from it, so a later change of storage root is not picked up.
	 */
	String sdFolder = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	String prefix = "sytetec";
	String appName = "yyssdk";
	String tempFolder = sdFolder + "/" + prefix + "/" + appName + "/temp/";
	String topicFolder = sdFolder + "/" + prefix + "/" + appName + "/topic/";
	String audioFolder = sdFolder + "/" + prefix + "/" + appName + "/audio/";
	String ktvFolder = sdFolder + "/" + prefix + "/" + appName + "/ktv/";
	String mixFolder = audioFolder + "mix/";

	String aacFolder = audioFolder + "aac/";
	String emp3Folder = audioFolder + "emp3/";
	String trceFolder = ktvFolder + "trce/";
	String mp3Folder = ktvFolder + "mp3/";
	String mixFile = MD5.md5("mix");

	String mixResampleFile = MD5.md5("mixResample");

	/**
	 * Zero means the value has not been read yet; the getters fill these on first use.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	int statusBarHeight = 0;

	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * This is the design width that scaled lengths are measured against.
	 */
	int screenWidthDefault = 640;

	private Env() {
		// Folders are created only when external storage is mounted; otherwise the paths still
		// exist as strings but may not exist on disk.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File tf = new File(tempFolder);
			if (!tf.exists()) {
				tf.mkdirs();
			}
			File af = new File(audioFolder);
			if (!af.exists()) {
				af.mkdirs();
			}
			File mf = new File(mixFolder);
			if (!mf.exists()) {
				mf.mkdirs();
			}

			File aacf = new File(aacFolder);
			if (!aacf.exists()) {
				aacf.mkdirs();
			}
			File emp3f = new File(emp3Folder);
			if (!emp3f.exists()) {
				emp3f.mkdirs();
			}
			File lf = new File(ktvFolder);
			if (!lf.exists()) {
				lf.mkdirs();
			}
			File trcef = new File(trceFolder);
			if (!trcef.exists()) {
				trcef.mkdirs();
			}
			File mp3f = new File(mp3Folder);
			if (!mp3f.exists()) {
				mp3f.mkdirs();
			}
		}

	}

	public static Env get() {
		if (env == null) {
			env = new Env();
		}
		return env;
	}

	/**
	 * Rounds to the nearest pixel for positive input: 3 dp at density 1.5 gives 4.5, plus 0.5
	 * makes 5.0, so the result is 5.
	 */
	public int Dp2Px(float dp) {
		final float scale = this.context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Shows at most one toast, and the no-card message takes precedence over the low-space
	 * message.
	 */
	public void checkPhoneStaus() {
		if (!PhoneManager.get().hasSDCard()) {
			Toast.makeText(context,
					Res.get().getStringId("yyssdk_no_sdcard"), Toast.LENGTH_SHORT)
					.show();
		} else if (PhoneManager.get().isLowSdcardMemroy()) {
			Toast.makeText(context,
					Res.get().getStringId("yyssdk_memory_forbid"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The file is named by the MD5 of the current millisecond, so two calls in the same
	 * millisecond return the same path.
	 */
	public String getAacTemp() {
		return aacFolder + MD5.md5(System.currentTimeMillis() + "") + ".aac";
	}

	public String getAPIVersion() {
		return "1.0";
	}

	public String getAudioFolder() {
		return audioFolder;
	}

	/**
	 * Returns 0 when no length was saved for this key.
	 */
	public long getContentLength(String key) {
		SharedPreferences sp = getDLSharedPreferences();
		return sp.getLong(MD5.md5(PREFERENCE_DOWNLOAD_KEY_ID + key), 0);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Opens the private store on first use and reuses it afterwards.
	 */
	public SharedPreferences getDBSharedPreferences() {
		if (mDBSharedPreferences == null) {
			mDBSharedPreferences = getContext().getSharedPreferences(
					MD5.md5(PREFERENCE_DATABASE), Context.MODE_PRIVATE);
		}
		return mDBSharedPreferences;
	}

	public SharedPreferences getDLSharedPreferences() {
		if (mDLSharedPreferences == null) {
			mDLSharedPreferences = getContext().getSharedPreferences(
					MD5.md5(PREFERENCE_DOWNLOAD), Context.MODE_PRIVATE);
		}
		return mDLSharedPreferences;
	}

	public String getEMp3Temp() {
		return emp3Folder + MD5.md5(System.currentTimeMillis() + "") + ".mp3";
	}

	public Secret getKeySec() {
		return keySec;
	}

	public String getKkUserId() {
		return kkUserId;
	}

	public String getKtvCla() {
		return ktvCla;
	}

	public String getMixAudio() {
		return mixFolder + mixFile;
	}

	public String getMixResampleAudio() {
		return mixFolder + mixResampleFile;
	}

	public String getMp3Folder() {
		return mp3Folder;
	}

	/**
	 * Multiplies before dividing so small lengths keep precision: on a 1080-wide screen, 284 gives
	 * 1080 * 284 / 640 = 479 after truncation.
	 */
	public int getScaleLength(int length) {
		return this.getScreenWidth() * length / screenWidthDefault;
	}

	public int getScreenHeight() {
		if (screenHeight == 0) {
			dm = getContext().getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * Keeps the first nonzero width it reads, so later calls return that value even if the display
	 * metrics change.
	 */
	public int getScreenWidth() {
		if (screenWidth == 0) {
			dm = getContext().getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * Reads the status bar dimension by reflection from the platform's internal R$dimen class. Any
	 * failure is printed and leaves the result at 0, and because 0 is not cached, a later call
	 * tries again.
	 */
	public int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int x = 0, sbar = 0;
			try {
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				x = Integer.parseInt(field.get(obj).toString());
				sbar = getContext().getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			statusBarHeight = sbar;
		}
		return statusBarHeight;
	}

	public String getTempFolder() {
		return tempFolder;
	}

	public String getTopicFolder() {
		return topicFolder;
	}

	public String getTrceFolder() {
		return trceFolder;
	}

	/**
	 * Defaults to true when the flag has never been set.
	 */
	public boolean getUseLocalDB() {
		SharedPreferences sp = getDBSharedPreferences();
		return sp.getBoolean(MD5.md5(PREFERENCE_DATABASE_KEY), true);
	}

	public String getVersionName() {
		return "1.0";
	}

	public boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * commit writes the value synchronously before returning.
	 */
	public void setContentLength(String key, long length) {
		SharedPreferences sp = getDLSharedPreferences();
		sp.edit()
				.putLong(MD5.md5(PREFERENCE_DOWNLOAD_KEY_ID + key), length)
				.commit();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setKeySec(Secret keySec) {
		this.keySec = keySec;
	}

	public void setKkUserId(String kkUserId) {
		this.kkUserId = kkUserId;
	}

	public void setKtvCla(String ktvCla) {
		this.ktvCla = ktvCla;
	}

	public void setUseLocalDB(boolean use) {
		SharedPreferences sp = getDBSharedPreferences();
		sp.edit().putBoolean(MD5.md5(PREFERENCE_DATABASE_KEY), use).commit();
	}

	public void setViewLength(View target, int width, int height) {
		ViewGroup.LayoutParams matchParams = target.getLayoutParams();
		matchParams.width = width;
		matchParams.height = height;
		target.setLayoutParams(matchParams);
	}

	/**
	 * Edits the existing params object in place, and does nothing when the view's params do not
	 * carry margins.
	 */
	public void setViewMargin(View target, int x, int y) {
		ViewGroup.LayoutParams matchParams = target.getLayoutParams();
		if (matchParams instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) matchParams).topMargin = y;
			((ViewGroup.MarginLayoutParams) matchParams).leftMargin = x;
		}
	}

	public void setViewMargin(View target, int left, int top, int right,
			int bottom) {
		ViewGroup.LayoutParams matchParams = target.getLayoutParams();
		if (matchParams instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) matchParams).topMargin = top;
			((ViewGroup.MarginLayoutParams) matchParams).leftMargin = left;
			((ViewGroup.MarginLayoutParams) matchParams).rightMargin = right;
			((ViewGroup.MarginLayoutParams) matchParams).bottomMargin = bottom;
		}
	}

	public void setViewScaleLength(View target, int width, int height) {
		this.setViewScaleLength(target, width, height, screenWidthDefault);
	}

	/**
	 * Both sides are scaled by screen width over the design width, so the aspect ratio is kept:
	 * 100 by 50 on a 1280-wide screen with design 640 becomes 200 by 100.
	 */
	public void setViewScaleLength(View target, int width, int height,
			int design) {
		ViewGroup.LayoutParams matchParams = target.getLayoutParams();
		matchParams.width = this.getScreenWidth() * width / design;
		matchParams.height = this.getScreenWidth() * height / design;
		target.setLayoutParams(matchParams);
	}

	public void setViewSquareLength(View target, int length) {
		ViewGroup.LayoutParams matchParams = target.getLayoutParams();
		matchParams.width = length;
		matchParams.height = length;
		target.setLayoutParams(matchParams);
	}

	public void setViewSquareScaleLength(View target, int length) {
		this.setViewSquareScaleLength(target, length, screenWidthDefault);
	}

	public void setViewSquareScaleLength(View target, int length, int design) {
		this.setViewScaleLength(target, length, length, design);
	}

}
