package com.sytetec.utils.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sytetec.yyssdk.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads network images through one Volley ImageLoader (memory cache and Volley's disk cache)
 * and local images from their Uri, and shapes them (scaled, rounded, round cornered, blurred).
 * Network loads must start on the main thread, where the listeners are called.
 */
public class ImageUtil {

	/** The longest side, in pixels, of mini, small and large loads. */
	private static final int MINI = 150, SMALL = 300, LARGE = 1080;
	/** getBitmapFromFileScale halves images while their longer side stays at least this. */
	private static final int FILE_SCALE = 1280;
	/** compressImage lowers the JPEG quality until the image fits this many bytes. */
	private static final int COMPRESS_BYTES = 200 * 1024;

	private static ImageUtil instance;

	private final Context context;
	private final ImageLoader imageLoader;
	/** Loads put off while a list scrolls: url, listener. */
	private final List<Object[]> tasks = new ArrayList<Object[]>();
	private boolean locked;

	/** Gets a shaped bitmap, or the load error. */
	public interface CustomImageListener {
		void onErrorResponse(VolleyError error);

		void onResponse(Bitmap bitmap);
	}

	/**
	 * Holds putTask loads back while the list is touched or flung, and runs them when it stops.
	 */
	public static class OnLockLoadImageScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ImageUtil util = get(view.getContext());
			if (scrollState == SCROLL_STATE_IDLE) {
				util.doTask();
			} else {
				util.locked = true;
			}
		}
	}

	private ImageUtil(Context context) {
		this.context = context;
		// sizes in KB, an eighth of the heap
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/** The one instance of the application. */
	public static ImageUtil get(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ImageUtil(app);
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void getImageBitmap(String url, ImageLoader.ImageListener listener) {
		imageLoader.get(url, listener);
	}

	public void getImageMiniBitmap(String url, ImageLoader.ImageListener listener) {
		imageLoader.get(url, listener, MINI, MINI);
	}

	public void getImageSmallBitmap(String url, ImageLoader.ImageListener listener) {
		imageLoader.get(url, listener, SMALL, SMALL);
	}

	public void getImageLargeBitmap(String url, ImageLoader.ImageListener listener) {
		imageLoader.get(url, listener, LARGE, LARGE);
	}

	/** A small load, blurred (shrunk to a few pixels and drawn back up). */
	public void getBlurImageBitmap(final String url, final ImageLoader.ImageListener listener) {
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					Bitmap tiny = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16),
							Math.max(1, bitmap.getHeight() / 16), true);
					Bitmap blurred = Bitmap.createScaledBitmap(tiny, bitmap.getWidth(), bitmap.getHeight(), true);
					listener.onResponse(imageLoader.new ImageContainer(blurred, url, null, null), isImmediate);
				}
			}
		}, SMALL, SMALL);
	}

	public void getRoundImageMiniBitmap(String url, CustomImageListener listener) {
		load(url, MINI, -1, listener);
	}

	public void getCornersImageBitmap(String url, float radius, CustomImageListener listener) {
		load(url, 0, radius, listener);
	}

	public void getCornersImageMiniBitmap(String url, float radius, CustomImageListener listener) {
		load(url, MINI, radius, listener);
	}

	/** A local image, cut round. */
	public void getRoundImageBitmap(Uri uri, CustomImageListener listener) {
		try {
			listener.onResponse(round(decode(uri, LARGE, LARGE)));
		} catch (IOException e) {
			listener.onErrorResponse(new VolleyError(e));
		}
	}

	/**
	 * A photo whose EXIF data says it is turned: read halved while it stays at least w x h, turned
	 * upright and saved in dir. Other photos, and ones that cannot be read, come back as given.
	 */
	public Uri getImageUriDegree(Uri uri, File dir, int w, int h) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			in.close();
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degree == 0) {
				return uri;
			}
			Bitmap bitmap = decode(uri, w, h);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Uri saved = saveImageBitmap(
					Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), dir);
			return saved != null ? saved : uri;
		} catch (IOException e) {
			return uri;
		}
	}

	/** Loads now, or, while a list scrolls, when doTask runs. */
	public void putTask(String url, ImageLoader.ImageListener listener) {
		if (locked) {
			tasks.add(new Object[] { url, listener });
		} else {
			imageLoader.get(url, listener);
		}
	}

	/** Runs the loads put off while scrolling. */
	public void doTask() {
		locked = false;
		List<Object[]> pending = new ArrayList<Object[]>(tasks);
		tasks.clear();
		for (Object[] task : pending) {
			imageLoader.get((String) task[0], (ImageLoader.ImageListener) task[1]);
		}
	}

	/** radius -1: cut round. max 0: full size. */
	private void load(String url, int max, final float radius, final CustomImageListener listener) {
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					listener.onResponse(radius < 0 ? round(bitmap) : cutCornersBitmap(bitmap, radius));
				}
			}
		}, max, max);
	}

	private Bitmap decode(Uri uri, int w, int h) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		opts.inSampleSize = sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		if (bitmap == null) {
			throw new IOException("not an image: " + uri);
		}
		return bitmap;
	}

	/** The largest power of two that keeps the image at least w x h. */
	private static int sampleSize(BitmapFactory.Options opts, int w, int h) {
		int size = 1;
		while (opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h) {
			size *= 2;
		}
		return size;
	}

	private static Bitmap round(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				side, side);
		return cutCornersBitmap(square, side / 2f);
	}

	/** A copy with its corners cut round at radius pixels. */
	public static Bitmap cutCornersBitmap(Bitmap bitmap, float radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}

	/** Both sides times scale. */
	public static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
		return Util.resizeBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
	}

	/** An image file, halved while its longer side stays at least FILE_SCALE pixels. */
	public static Bitmap getBitmapFromFileScale(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = opts.outWidth > opts.outHeight ? sampleSize(opts, FILE_SCALE, 1)
				: sampleSize(opts, 1, FILE_SCALE);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The bitmap as JPEG, its quality lowered from 90 in steps of 10 until it fits COMPRESS_BYTES. */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > COMPRESS_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/** Saves the bitmap as a new JPEG file in dir; null when it cannot be written. */
	public static Uri saveImageBitmap(Bitmap bitmap, File dir) {
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			file.delete();
			return null;
		}
	}

	/** The system crop screen: a w x h square of in, written as JPEG to out. */
	public static Intent getCutImageIntent(Uri in, Uri out, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		return intent;
	}

	/** The camera; callers add MediaStore.EXTRA_OUTPUT. */
	public static Intent getTakePhotoIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/** A chooser of the apps that pick an image. */
	public static Intent getImageChooserIntent(String title) {
		return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title);
	}
}
