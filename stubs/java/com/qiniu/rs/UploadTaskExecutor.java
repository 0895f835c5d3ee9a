// Stand-in for the Qiniu Android SDK 6.x running upload (com.qiniu.rs.UploadTaskExecutor): sends
// the file on its own thread as one multipart POST to the upload host (fields token, key, file; see
// "Qiniu upload" in the project's protocol notes) and reports progress, then success with the
// stored key or failure, to the CallBack on the main thread. cancel() stops it; a cancelled upload
// reports nothing more.
package com.qiniu.rs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTaskExecutor implements Runnable {
	private static final String UP_HOST = "http://up.qiniu.com/";
	private static final String BOUNDARY = "----QiniuUploadBoundary";
	private static final int CHUNK = 64 * 1024;

	private final Context context;
	private final String token;
	private final String key;
	private final Uri uri;
	private final CallBack callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public UploadTaskExecutor(Context context, String token, String key, Uri uri, CallBack callback) {
		this.context = context;
		this.token = token;
		this.key = key;
		this.uri = uri;
		this.callback = callback;
		new Thread(this, "qiniu-upload").start();
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		CallRet ret;
		try {
			// Unlike Qiniu's resumable upload, which sends a file in blocks, this stub reads the
			// whole file into memory before sending it.
			final byte[] data = readAll(uri.getScheme() == null || "file".equals(uri.getScheme())
					? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri));
			byte[] head = (field("token", token) + field("key", key) + "--" + BOUNDARY
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + key
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(UP_HOST).openConnection();
			connection = c;
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			c.setFixedLengthStreamingMode(head.length + data.length + tail.length);
			OutputStream out = c.getOutputStream();
			out.write(head);
			for (int offset = 0; offset < data.length;) {
				int n = Math.min(CHUNK, data.length - offset);
				out.write(data, offset, n);
				offset += n;
				final long sent = offset;
				post(() -> callback.onProcess(sent, data.length));
			}
			out.write(tail);
			out.close();
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			ret = new CallRet(code, in == null ? "" : new String(readAll(in), "UTF-8"));
		} catch (IOException e) {
			ret = new CallRet(-1, e.toString());
		}
		final CallRet result = ret;
		post(() -> {
			if (result.statusCode == 200) {
				callback.onSuccess(new UploadCallRet(result));
			} else {
				callback.onFailure(result);
			}
		});
	}

	private static String field(String name, String value) {
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void post(final Runnable report) {
		handler.post(() -> {
			if (!cancelled) {
				report.run();
			}
		});
	}
}
