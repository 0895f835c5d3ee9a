/*
 * Loads bitmaps off the calling thread and reports each result through a callback posted on the
 * handler's thread. A request first checks the in-memory image cache keyed by the URL's hash. A
 * miss becomes a task that decodes the image, caches a non-null result and posts it back. Tasks
 * run on a three-thread pool, or wait in a queue while the loader is locked and are submitted on
 * unlock. Decoding prefers a local file when external storage is present and otherwise falls back
 * to fetching by URL.
 */
package com.sytetec.yyssdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.sytetec.yyssdk.utils.Util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncImageLoader {
	private static String TAG = AsyncImageLoader.class.getName();

	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	private static AsyncImageLoader instance;

	private AsyncImageLoader() {

	}

	/**
	 * Created without a looper argument, so it binds to the thread that first calls get(); every
	 * callback runs on that thread.
	 */
	final Handler handler = new Handler();
	
	private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * While true, new load tasks are parked in taskQueue instead of going to the pool; cache hits
	 * are still delivered.
	 */
	private boolean lock = false;
	
	/**
	 * Moves every queued task into the pool in queue order.
	 */
	private void doTask(){
		while(taskQueue.size() > 0){
			try {
				executorService.submit(taskQueue.take());
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static AsyncImageLoader get() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 异步批量加载
	 * 
	 * @param url
	 * @param callback
	 * @return
	 */
	public Bitmap loadBitmap(final String url, final ImageCallback callback) {
		return this.loadBitmap(url, callback, true);
	}

	/**
	 * 异步批量加载并封装加载结果
	 * 
	 * @param url
	 * @param callback
	 * @param isResize
	 *            是否需要根据实际分辨率对图片进行压缩
	 * @return
	 */
	public Bitmap loadBitmap(final String url, final ImageCallback callback, final boolean isResize) {
		// Returns the cached bitmap at once, or null on a miss; the callback fires in both cases,
		// so callers can rely on it alone.
		Bitmap bitmap = Cache.getImageCacheValue(url.hashCode());
		if (bitmap != null) {
			final Bitmap cacheImage = bitmap;
			handler.post(new Runnable() {
				public void run() {
					if(callback!=null)
						callback.imageLoaded(cacheImage,url);
				}
			});
		} else {
			Runnable task = new Runnable() {
				public void run() {
					try {
						final Bitmap resultImage = loadImageFromUrl(url, isResize);
						if(resultImage!=null){
							Cache.putImageCache(url.hashCode(), resultImage);
						}
						handler.post(new Runnable() {
							public void run() {
								if(callback!=null)
									callback.imageLoaded(resultImage,url);
							}
						});
					} catch (Exception e) {
						// A failed load is reported to the callback with a null bitmap.
						Log.e(TAG, e.getMessage(), e);
						handler.post(new Runnable() {
							public void run() {
								if(callback!=null)
									callback.imageLoaded(null,url);
							}
						});
					}
				}
			};
			if (lock) {
				taskQueue.add(task);
			} else {
				executorService.submit(task);
			}
		}
		return bitmap;
	}
	
	public Bitmap loadBitmapNoResize(final String url, final ImageCallback callback) {
		return loadBitmap(url, callback, false);
	}
	/**
	 * 从url获取图像数据
	 * 
	 * @param url
	 * @param needsResize
	 * @return
	 */
	public Bitmap loadImageFromUrl(String url, boolean needsResize) {
		Bitmap bitmap = null;
		try {
			if (Env.get().hasSDCard()) {
				// 如果sd卡存在,将缓存放在sd卡
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// Example: a 2160-pixel-wide file on a 1080-pixel screen gives inSampleSize 2,
				// while 1500 wide gives 1 by integer division, so no reduction.
				if (needsResize) {
					// 获取文件大小
					BitmapFactory.Options previewOptions = new BitmapFactory.Options();
					previewOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(Util.getFileFromUrl(url
							.toString()), previewOptions);
					// 和当前的屏幕的尺寸比较，如果比屏幕的尺寸大，就需要按照比例缩小.
					if (previewOptions.outWidth > Env.get().getScreenWidth()
							&& Env.get().getScreenWidth() > 0) {
						options.inSampleSize = previewOptions.outWidth
								/ Env.get().getScreenWidth();
					}
				}
				bitmap = (Bitmap) BitmapFactory.decodeFile(Util
						.getFileFromUrl(url.toString()), options);
				// When the decode fails, the stored name entry for this URL is cleared and the
				// file is decoded again with default options.
				if (bitmap == null) {
					Cache.putImageNameCache(url.hashCode(), null);
					bitmap = BitmapFactory.decodeFile(Util
							.getFileFromUrl(url.toString()));
				}

				if (bitmap == null) {
					bitmap = (Bitmap) Util.getBitmapFromUrl(url);
				}
			} else {
				// 从url获取图像
				bitmap = (Bitmap) Util.getBitmapFromUrl(url);
			}
			return bitmap;
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
			// Wrapped so that the load task's catch posts a null bitmap to the callback.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Pair with unlock(); tasks queued in the meantime start only after unlock.
	 */
	public void lock(){
		lock= true;
	}
	
	public void unlock(){
		lock=false;
		doTask();
	}
}
