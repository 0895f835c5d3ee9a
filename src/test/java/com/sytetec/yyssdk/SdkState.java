package com.sytetec.yyssdk;

import android.os.Environment;

import com.sytetec.yyssdk.common.AsyncImageLoader;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.manager.RecordManager;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each Robolectric test has its own storage folder and application, while the SDK keeps them in
 * process-wide singletons: the storage is mounted and those singletons are forgotten before each
 * test.
 */
public class SdkState extends ExternalResource {

	@Override
	protected void before() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(Env.class, "env");
		clear(Res.class, "self");
		clear(YysSDK.class, "instance");
		clear(AsyncImageLoader.class, "instance");
		clear(RecordManager.class, "mInstance");
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
