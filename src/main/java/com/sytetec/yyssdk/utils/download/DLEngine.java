package com.sytetec.yyssdk.utils.download;

import com.sytetec.yyssdk.common.IDLEnv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads url into folder/key over several ranged connections (the server must answer byte
 * ranges with 206 and Content-Range). The bytes go to folder/key.tmp, which becomes folder/key
 * only when every part is complete. The length is stored through IDLEnv.saveContentLen and each
 * part's progress under the key, so a download that was stopped or failed resumes where it left
 * off; the progress is deleted once the file is complete.
 */
public class DLEngine {
	private final String key;
	private final String url;
	private final File folder;
	private final int threads;
	private final IDLEnv env;
	private volatile boolean keep;
	private volatile int error;
	private long lastPercent = -1;

	public DLEngine(String key, String url, File folder, int threads, IDLEnv env) {
		this.key = key;
		this.url = url;
		this.folder = folder;
		this.threads = threads;
		this.env = env;
	}

	public boolean isKeep() {
		return keep;
	}

	/**
	 * The parts end after their current read, and the listener gets onDownloadCancel.
	 */
	public void stop() {
		keep = false;
	}

	public void download(final DLListener listener) {
		keep = true;
		error = 0;
		lastPercent = -1;
		new Thread() {
			@Override
			public void run() {
				boolean done = fetch(listener);
				keep = false;
				if (done) {
					env.delete(key);
					listener.onDownloadFinish(key);
				} else if (error != 0) {
					listener.onDownloadError(key, error);
				} else {
					listener.onDownloadCancel(key);
				}
			}
		}.start();
	}

	private void fail(int code) {
		if (error == 0) {
			error = code;
		}
		keep = false;
	}

	private boolean fetch(final DLListener listener) {
		final File tmp = new File(folder, key + ".tmp");
		try {
			// the first byte's Content-Range ("bytes 0-0/<length>") gives the length
			HttpURLConnection probe = (HttpURLConnection) new URL(url).openConnection();
			probe.setRequestProperty("Range", "bytes=0-0");
			int code = probe.getResponseCode();
			String range = probe.getHeaderField("Content-Range");
			probe.disconnect();
			if (code != HttpURLConnection.HTTP_PARTIAL || range == null) {
				fail(code == HttpURLConnection.HTTP_PARTIAL ? -1 : code);
				return false;
			}
			final long len = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
			env.saveContentLen(key, len);
			final Map<Integer, Long> done = env.query(key);
			if (done.size() != threads || !tmp.exists()) {
				env.delete(key);
				done.clear();
				for (int i = 0; i < threads; i++) {
					done.put(i, 0L);
				}
				env.save(key, done);
				folder.mkdirs();
				tmp.delete();
			}
			final long block = (len + threads - 1) / threads;
			Thread[] parts = new Thread[threads];
			for (int i = 0; i < threads; i++) {
				final int id = i;
				parts[i] = new Thread() {
					@Override
					public void run() {
						part(id, id * block, Math.min(len, (id + 1) * block), len, done, tmp, listener);
					}
				};
				parts[i].start();
			}
			for (Thread part : parts) {
				part.join();
			}
			env.update(key, done);
			return keep && tmp.renameTo(new File(folder, key));
		} catch (IOException e) {
			fail(-1);
		} catch (InterruptedException e) {
			keep = false;
		}
		return false;
	}

	/**
	 * Fetches bytes [from, to) of the file, less what an earlier run already wrote.
	 */
	private void part(int id, long from, long to, long len, Map<Integer, Long> done, File tmp, DLListener listener) {
		long pos;
		synchronized (done) {
			pos = from + done.get(id);
		}
		if (pos >= to) {
			return;
		}
		HttpURLConnection c = null;
		RandomAccessFile out = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("Range", "bytes=" + pos + "-" + (to - 1));
			if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				fail(c.getResponseCode());
				return;
			}
			InputStream in = c.getInputStream();
			out = new RandomAccessFile(tmp, "rw");
			out.seek(pos);
			byte[] buf = new byte[8192];
			int n;
			while (keep && pos < to && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				pos += n;
				long percent = 0;
				synchronized (done) {
					done.put(id, pos - from);
					for (long d : done.values()) {
						percent += d;
					}
					percent = percent * 100 / len;
					if (percent == lastPercent) {
						continue;
					}
					lastPercent = percent;
				}
				listener.onDownloadPercent(key, url, percent);
			}
			if (keep && pos < to) {
				fail(-1);
			}
		} catch (IOException e) {
			fail(-1);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
