/*
 * Static helpers for an Android SDK: text trimming and date and time formatting, loading images
 * from HTTP into bitmaps or cached PNG files, bitmap conversion and scaling, and a shared loading
 * spinner. Both download paths read the whole response into memory, check the image bounds first,
 * and then decode with a sample size taken from the screen width in Env. The file path uses Cache
 * to map a URL's hash code to a saved file path. The spinner lives in the static progressDialog
 * field, which showLoading and hideLoading share across calls.
 */
package com.sytetec.yyssdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.sytetec.yyssdk.common.Cache;
import com.sytetec.yyssdk.common.Env;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {
	
	/**
	 * loading..
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * Log tag used by formatDateTime when date parsing fails.
	 */
	private static String TAG = "YysSDK.Util";
	
	/**
	 * 按指定中英文字符数截取字符串，中文 + 中文标点符号 = 2个字符
	 * 
	 * @param originString
	 *            原始字符串
	 * @param screenLength
	 *            截取的长度
	 * @return
	 */
	public static String cutString(String originString, int screenLength) {
	    String result = "";// 最终返回的结果
	    if (originString == null) {
	        result = "";
	        return result;
	    } else if (originString.length() > screenLength) {
	        // 将一个中文字符当成两个英文字符计数
	        char[] chadd = originString.toCharArray();
	        int count = 0;
	        // 参与计数的字符数：screenLength / 2 与 screenLength % 2 不同时多计一位
	        int loopLength = screenLength;
	        // Compares half the length with its remainder; only 0 and 3 give equal values, so
	        // every other length checks one extra character (4 checks 5).
	        if (screenLength / 2 != screenLength % 2) {
	            loopLength ++;
	        }
	        
	        // 每两个 ASCII 字符多截取一位
	        for (int i = 0; i < loopLength; i++) {
	            // Each second character below 126 adds one to the cut length. For "abcdefgh" with
	            // length 4, the loop checks a to e, and b and d each add one, so the length
	            // becomes 6.
	            if (chadd[i] < 126) {
	            	if (count == 1) {
	                    screenLength ++;
	                    count =0;
	                }else {
	            		count =1;
	                }
	            }
	        }
	        // 如果截取长度大于总实际字符总长度，取字符长度
	        if (screenLength > originString.length()) {
	            screenLength = originString.length();
	        }
	        // 判断截取字符串和原始字符串不相等时，需要在最后加上."..."
	        result = originString.substring(0, screenLength);
	        // When text is cut, one more character is dropped to make room for "...". In the trace
	        // above, "abcdef" becomes "abcde...".
	        if (!result.equals(originString)) {
	        	result = originString.substring(0, screenLength -1);
	            result += "...";
	        }
	        return result;
	    } else {
	        result = originString;
	        return result;
	    }
	}
	
	
	/**
	 * Formats a date string relative to today: hour:minute for today, 昨天 / 前天
	 * for one or two days ago, MM/dd within a year, yyyy/MM/dd otherwise.
	 * @param Dtstr date string starting with yyyy-MM-dd
	 * @return the formatted string, or "" for null or empty input
	 */
	public static String formatDateTime(String Dtstr) {
		String ret = "";
		if (Dtstr != null && !Dtstr.equals("") ) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long timeDiff = 0;
			try {
				// parse reads only the leading yyyy-MM-dd and ignores any time after it. The
				// difference is measured from midnight of that date to now. If parsing fails,
				// timeDiff stays 0 and the same-day branch runs.
				timeDiff = new Date().getTime() - format.parse(Dtstr).getTime();
				// Integer division truncates to whole days. A date of yesterday, checked at 10:00
				// today, gives 34 hours, which is 1 day, so the result is 昨天. A future date gives
				// a negative value and falls to the full-date branch.
				timeDiff = timeDiff / 1000 / 60 / 60 / 24;
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			if (timeDiff == 0) {
				// The same-day branch returns "HH:mm" from a string in the form "yyyy-MM-dd HH:mm",
				// and "" for anything shorter than 16 chars.
				ret = Dtstr.length() >= 16 ? Dtstr.substring(11, 16) : "";
			} else if (timeDiff == 1) {
				ret = "昨天";
			} else if (timeDiff == 2) {
				ret = "前天";
			} else if (timeDiff > 2 && timeDiff < 365) {
				// Keeps MM-dd from positions 5 to 10, so "2020-03-07" becomes "03/07".
				ret = Dtstr.substring(5, 10).replace("-", "/");
			} else {
				ret = Dtstr.substring(0, 10).replace("-", "/");
			}
		}
		return ret;
	}
	
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			try {
				// Opaque drawables use the 16-bit RGB_565 format. Any transparency needs ARGB_8888
				// to keep alpha.
				bitmap = Bitmap.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				drawable.draw(canvas);
			} catch (OutOfMemoryError e) {
				Log.e("Drawable to Bitmap", e.getMessage(), e);
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns null on a non-200 status, a missing entity, or any caught exception. Each failure
	 * aborts the request, and the finally block always shuts the client's connections.
	 */
	public static Bitmap getBitmapFromUrl(String url) throws IOException {

		HttpClient client = (HttpClient) new DefaultHttpClient();
		HttpGet request = new HttpGet(url);

		try {
			HttpResponse response = client.execute(request);

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					// Buffers the whole body so it can be decoded twice: once for bounds and once
					// for pixels.
					byte[] contents = Util
							.parseInputSteam2Byte(inputStream);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new FlushedInputStream(
							new ByteArrayInputStream(contents)), null, opts);
					if (opts.outWidth > Env.get().getScreenWidth()
							&& Env.get().getScreenWidth() > 0) {
						// The sample size is the integer ratio of image width to screen width. A
						// 2000-pixel image on a 720-pixel screen gives 2, which halves each
						// dimension.
						opts.inSampleSize = opts.outWidth
								/ Env.get().getScreenWidth();
					}
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inJustDecodeBounds = false;
					return BitmapFactory.decodeStream(new FlushedInputStream(
							new ByteArrayInputStream(contents)), null, opts);

				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Releases the entity's content after the stream is closed, whether decoding
					// succeeded or not.
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			request.abort();
			Log.w("Bitmap from Url", "I/O error while retrieving bitmap from " + url, e);
			return null;
		} catch (IllegalStateException e) {
			request.abort();
			Log.w("Bitmap from Url", "Incorrect URL: " + url);
			return null;
		} catch (Exception e) {
			request.abort();
			Log.w("Bitmap from Url", "Error while retrieving bitmap from " + url, e);
			return null;
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			} else {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	public static String getFileFromUrl(String url) throws IOException {
		// Saves into Env's temp folder under a name built from the URL's hash code.
		return getFileFromUrl(url, Env.get().getTempFolder(), null);
	}
	
	public static String getFileFromUrl(String url, String folder, String fileName) throws IOException {
		Bitmap bitmap = null;
		String filePath = null;
		FileOutputStream fos = null;
		File f = null;
		// A cache hit returns the stored path at once, without checking that the file still
		// exists.
		if(Cache.getImageNameCacheValue(url.hashCode())!=null){
			filePath = Cache.getImageNameCacheValue(url.hashCode());
			return filePath;
		}else{
			String[] s=url.split("\\.");
			String postfix = ".png";
			if(isImage(url)&&s!=null&&s.length>1){
				postfix = "." + s[s.length-1];
			}
			String _fileName =url.hashCode()+postfix;
			if(fileName!=null){
				_fileName = fileName + postfix;
			}
			// Joined with no separator, so folder must already end in one.
			filePath =folder+_fileName;
			f = new File(filePath);
			// An existing file is returned as is and is not added to the cache.
			if(!f.exists()){
				HttpClient client = (HttpClient) new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				try {
					HttpResponse response = client.execute(request);
	
					final int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode
								+ " while retrieving bitmap from " + url);
						return null;
					}
	
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						byte[] contents = Util.parseInputSteam2Byte(entity.getContent());
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(new FlushedInputStream(new ByteArrayInputStream(contents)), null, opts);
						if (opts.outWidth > Env.get().getScreenWidth()
								&& Env.get().getScreenWidth() > 0) {
							opts.inSampleSize = opts.outWidth
									/ Env.get().getScreenWidth();
						}
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeStream(new FlushedInputStream(new FlushedInputStream(new ByteArrayInputStream(contents))), null, opts);
						if(bitmap == null)
							return null;
						Log.d("Image file path", filePath);
						// Creates any missing parent folders before the file is created and
						// written.
						new File(folder).mkdirs();//创建文件夹
						f.createNewFile();
						fos = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						// The cache is filled only after a successful compress, so failed
						// downloads are retried on the next call.
						Cache.putImageNameCache(url.hashCode(), filePath);
						if (!bitmap.isRecycled()) {
			            	bitmap.recycle();
			            	System.gc();
			            }
						return filePath;
					}
				} catch (IOException e) {
					request.abort();
					Log.w("Bitmap from Url", "I/O error while retrieving bitmap from " + url, e);
				} catch (IllegalStateException e) {
					request.abort();
					Log.w("Bitmap from Url", "Incorrect URL: " + url);
				} catch (Exception e) {
					request.abort();
					Log.w("Bitmap from Url", "Error while retrieving bitmap from " + url, e);
				} finally {
					if ((client instanceof AndroidHttpClient)) {
						((AndroidHttpClient) client).close();
					} else {
						client.getConnectionManager().shutdown();
					}
					// The finally block closes the output stream on every path, including early
					// returns.
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				}
			} else {
				return filePath;
			}
		}
		return null;
	}

	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int bytes = read();
					if (bytes < 0) {
						break;
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	public static void showLoading(Context context) {
		Util.showLoading(context, "正在载入，请稍侯...");
	}
	
	public static void showLoading(Context context, String message) {
		try {
			// A dialog for the same context that is not showing is shown again. Otherwise the old
			// dialog is dismissed and a new cancelable, indeterminate one replaces it. Exceptions
			// are ignored.
			if(progressDialog!=null&&progressDialog.getContext()==context&&!progressDialog.isShowing()){
				progressDialog.show();
			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				progressDialog = ProgressDialog.show(context, "", message, false, true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
		} catch (Exception e) {
		}
	}
	
	public static void hideLoading() {
		try {
			// The dialog is dismissed but the field keeps it, so a later showLoading with the same
			// context shows it again.
			if(progressDialog!=null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//判断图片 ，如果是图片 返回true
	public static boolean isImage(String url) {
		String[] suffixs = new String[]{
			"tiff","psd","eps","raw","pdf","png",
			"pxr","mac","jpg","bmp","tga","vst",
			"pcd","pct","gif","ai","fpx","img",
			"cal","wi","png","eps","ai","sct",
			"pdf","pdp","dxf"
		};
		boolean result = false;
		for (String suffix : suffixs) {
			// The match is case-sensitive and includes the dot, so "a.JPG" and "ajpg" are both
			// rejected. Repeated suffixes in the list change nothing.
			if(url.endsWith("."+suffix)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static byte[] parseInputSteam2Byte(InputStream input)
			throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while (true) {
			// Reads one byte at a time until end of stream. The input is not closed here; the
			// caller owns it.
			int c = input.read();
			if (c == -1) {
				break;
			}
			output.write(c);
		}
		
		byte[] result = output.toByteArray();
		output.close();
		
		return result;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, float w, float h) {
		if (bitmap == null) {
			return null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Scale factors are target size over actual size, so 200x100 resized to 100x100 gives
			// 0.5 and 1.0. A zero or negative target returns the bitmap unchanged.
			float scaleWidth = w / width;
			float scaleHeight = h / height;
			if (scaleWidth > 0 && scaleHeight > 0) {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
						true);
			} else {
				return bitmap;
			}
		}
	}

	public static Bitmap resizeBitmap(Drawable drawable, float w, float h) {
		// A null drawable gives a null bitmap, which resizeBitmap returns as null.
		Bitmap bitmap = Util.drawableToBitmap(drawable);
		return Util.resizeBitmap(bitmap, w, h);
	}

	public static Bitmap resizeBitmap(int id, float w, float h) {
		// Loads the drawable through the context held by Env.
		Bitmap bitmap = Util.drawableToBitmap(Env.get().getContext()
				.getResources().getDrawable(id));
		return Util.resizeBitmap(bitmap, w, h);
	}
	
	public static String parseSec2Min(int sec) {
		String result = "";
		// Minutes are not capped at 60, and values under 10 get a leading zero: 125 gives "02:05"
		// and 3725 gives "62:05".
		result += (sec/60)>=10?(sec/60):("0"+(sec/60));
		result += ":";
		result += (sec%60)>=10?(sec%60):("0"+(sec%60));
		return result;
	}

	public static boolean isJSON(String result) {
		// Checks only the first character, with no trimming, so leading whitespace makes the
		// result false.
		return result.startsWith("{") || result.startsWith("[");
	}
}
