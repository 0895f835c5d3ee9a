/*
 * Keeps process-wide caches in static maps: soft-referenced bitmaps, ETags, image file names and a
 * string-to-boolean map. Image names and JSON text are also written to the temp folder as
 * prefix_key.tmp files when external storage is present. init() reloads only the image-name files
 * into memory, while JSON is read from disk on each lookup. When storage is present, clearCache()
 * deletes the temp files and resets all the maps together.
 */
package com.sytetec.yyssdk.common;

import android.graphics.Bitmap;
import android.util.Log;

import com.sytetec.yyssdk.utils.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存
 * 
 */
public class Cache {
	public static String TAG = "Cache";
	
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, and a
	 * cleared entry then reads as a miss.
	 */
	private static Map<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private static Map<Integer, String> etagCache = new HashMap<Integer, String>();
	// 图缓存文件名
	private static Map<Integer, String> imageNameCache = new HashMap<Integer, String>();
	static Map<String, Boolean> subCache = new HashMap<String, Boolean>();
	private static long lastActionUpdateTime = 0;
	
	public static void clearCache() {
		if (Env.get().hasSDCard()) {
			File file = new File(Env.get().getTempFolder());
			File[] files = file.listFiles();
			if (files != null) {
				Log.d(TAG, "Clear Cache files: " + files.length);
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			// Fresh maps replace the old ones rather than being cleared; the in-memory caches are
			// reset only when external storage is present, because this block is skipped
			// otherwise.
			imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
			etagCache = new HashMap<Integer, String>();
			imageNameCache = new HashMap<Integer, String>();
			subCache = new HashMap<String, Boolean>();
			lastActionUpdateTime = 0;
			System.gc();
		}
	}

	public static String getEtagCacheValue(Integer key) {
		return etagCache.get(key);
	}

	public static Bitmap getImageCacheValue(Integer key) {
		Bitmap result = null;
		try {
			SoftReference<Bitmap> reference = imageCache.get(key);
			// A missing key and a reference already cleared by the collector both yield null.
			if (reference == null || reference.get() == null) {
				result = null;
			} else {
				result = reference.get();
			}
		} catch (Exception e) {
			imageCache.put(key, null);
			result = null;
		}
		return result;
	}

	public static String getImageNameCacheValue(Integer key) {
		String result = null;
		try {
			result = imageNameCache.get(key);
		} catch (Exception ex) {
			imageNameCache.put(key, null);
			result = null;
		}
		return result;
		
	}

	public static String getJsonCacheValue(Integer key) {
		String result = null;
		try {
			// Any read failure is swallowed and reported as a miss (null).
			result = readCacheFromFile("json", key);
		} catch (Exception ex) {

		}
		return result;
	}

	public static Boolean getSubCacheValue(String key) {
		Boolean result = null;
		try {
			result = subCache.get(key);
		} catch (Exception e) {
			subCache.put(key, null);
			result = null;
		}
		return result;
	}

	public static void init() {
		if (Env.get().hasSDCard()) {
			File[] files = FileUtil.getAllFiles(Env.get().getTempFolder());
			if (files != null && files.length > 0) {
				Log.d(TAG, "initialize cache data, has " + files.length + " cache file.");
				for (File file : files) {
					String fileName = file.getName();
					// Undoes the file-name encoding: "imageName_#12.tmp" becomes "imageName_-12",
					// which is split on '_' to give key -12.
					fileName = fileName.replace("#", "-");
					fileName = fileName.replace(".tmp", "");
					if (fileName.startsWith("imageName")) {
						String[] fs = fileName.split("_");
						// Only names with exactly one '_' are loaded; parseInt throws on a
						// non-numeric key, which stops init.
						if (fs.length == 2 && fs[1] != null) {
							imageNameCache.put(Integer.parseInt(fs[1]),
									FileUtil.readFile(file));
						}
					}
				}
			}
		}
	}

	public static void putEtagCache(Integer key, String value) {
		etagCache.put(key, value);
	}

	public static void putImageCache(Integer key, Bitmap bitMap) {
		imageCache.put(key, new SoftReference<Bitmap>(bitMap));
	}

	public static void putImageNameCache(Integer key, String value) {
		// A null value is kept in memory and removes an existing file for the key from disk.
		imageNameCache.put(key, value);
		// 如果sd卡存在，将缓存写入到sd卡
		saveCacheToFile("imageName", "" + key, value);
	}

	public static void putJsonCache(Integer key, String value) {
		// 如果sd卡存在，将缓存写入到sd卡
		saveCacheToFile("json", "" + key, value);
	}

	public static void putSubCache(String key, Boolean value) {
		subCache.put(key, value);
	}

	/**
	 * 从缓存文件中读取数据
	 * 
	 * @param preffix
	 * @param key
	 * @return
	 */
	private static String readCacheFromFile(String preffix, Integer key) {
		// Negative keys contain '-', which is stored on disk as '#'; for example, key -12 maps to
		// json_#12.tmp.
		String fileName = preffix + "_" + key + ".tmp";
		if (fileName.indexOf("-") > -1) {
			fileName = fileName.replace("-", "#");
		}
		File f = new File(Env.get().getTempFolder() + "/" + fileName);
		if (f.exists()) {
			return FileUtil.readFile(f);
		}
		return null;
	}

	private static void saveCacheToFile(String preffix, String key, String value) {
		// Without external storage nothing is written, so putJsonCache then stores nothing and
		// putImageNameCache affects memory only.
		if (Env.get().hasSDCard() && key != null) {
			String fileName = preffix + "_" + key + ".tmp";
			if (fileName.indexOf("-") > -1) {
				fileName = fileName.replace("-", "#");
			}
			File cacheFolder = new File(Env.get().getTempFolder());
			if (!cacheFolder.exists()) {
				cacheFolder.mkdirs();
			}

			if (value == null) {
				// 删除文件
				File f = new File(Env.get().getTempFolder() + "/" + fileName);
				f.delete();
			} else {
				// 将缓存数据写入文件
				FileUtil.writeFile(Env.get().getTempFolder() + "/" + fileName,
						value.getBytes());
			}
		}
	}
	
}
