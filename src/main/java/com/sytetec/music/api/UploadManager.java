/*
 * Uploads images and sound files to Qiniu storage with resumable blocks. Each upload method picks
 * a key, either the given one or one built from the user token, the current time and a random
 * number. fetchTokenAndUpload then asks ApiClient for an upload token for the bucket.
 * UploadTokenCallback passes that token to resumableUpload, which loads the finished blocks for
 * the key from a FileBlockStore and starts ResumableIO.putFile with an UploadCallback. The store
 * is one file per key in the cache directory, so repeating an interrupted upload with the same key
 * reuses its blocks.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qiniu.auth.Authorizer;
import com.qiniu.resumableio.ResumableIO;
import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadTaskExecutor;
import com.qiniu.utils.Util;
import com.sytetec.music.callback.UploadListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManager {
	static UploadManager instance;
	Context context;
	Map<String, UploadTaskExecutor> uploadTasks;

	private UploadManager(Context context) {
		this.context = context;
		uploadTasks = new HashMap<String, UploadTaskExecutor>();
	}

	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	/**
	 * The name is prefix + millis + "." + random + suffix. For type 4 with token T it is
	 * T_avatar_<millis>.<n>.jpg, where n is 0 to 10000. An unknown type gives just <millis>.<n>.
	 */
	private String buildFileName(int type) {
		String prefix = "";
		String suffix = "";
		switch (type) {
		case 1:
			prefix = UserManager.getInstance().getUserToken() + "_";
			suffix = ".mp3";
			break;
		case 2:
			prefix = UserManager.getInstance().getUserToken() + "_wallpaper_";
			suffix = ".jpg";
			break;
		case 3:
			prefix = "topic_cover_";
			suffix = ".jpg";
			break;
		case 4:
			prefix = UserManager.getInstance().getUserToken() + "_avatar_";
			suffix = ".jpg";
			break;
		case 5:
			prefix = UserManager.getInstance().getUserToken()
					+ "_instant_chat_";
			suffix = ".jpg";
			break;
		default:
			break;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(prefix).append(System.currentTimeMillis()).append(".")
				.append(Math.round(Math.random() * 10000)).append(suffix);
		return sb.toString();
	}

	public String uploadImage(int type, Uri data, UploadListener listener) {
		return uploadImageWithKey(type, data, null, listener);
	}

	/**
	 * A null or empty key is replaced by a generated one. All image types go to the same bucket.
	 * The key is returned at once, before the token request or upload completes.
	 */
	public String uploadImageWithKey(int type, Uri data, String key,
			UploadListener listener) {
		if (TextUtils.isEmpty(key)) {
			key = buildFileName(type);
		}
		fetchTokenAndUpload("diange_fm_wallpic", key, data, listener);
		return key;
	}

	public String uploadSound(Uri data, UploadListener listener) {
		String key = buildFileName(1);
		fetchTokenAndUpload("diange_fm_sound", key, data, listener);
		return key;
	}

	public String uploadSoundWithKey(String key, Uri data,
			UploadListener listener) {
		if (TextUtils.isEmpty(key)) {
			key = buildFileName(1);
		}
		fetchTokenAndUpload("diange_fm_sound", key, data, listener);
		return key;
	}

	/**
	 * blocks is null when no store file exists or it cannot be read, and is passed to putFile as
	 * is. onComplete fires as soon as the upload starts, handing the listener the executor, not
	 * when it finishes.
	 */
	public void resumableUpload(String token, String key, Uri data,
			PutExtra extra, UploadListener listener) {
		BlockStore store = new FileBlockStore(context, key);
		List<Block> blocks = store.loadBlocks();
		Authorizer home = new Authorizer();
		home.setUploadToken(token);
		UploadCallback callback = new UploadCallback(this, store, listener, key);
		UploadTaskExecutor executor = ResumableIO.putFile(context, home, key,
				data, extra, blocks, callback);
		listener.onComplete(executor, key);
	}

	public void fetchTokenAndUpload(String bucket, final String key,
			final Uri uri, UploadListener listener) {
		UploadTokenCallback callback = new UploadTokenCallback(this, key, uri,
				listener);
		ApiClient.getInstance().getQiniuUploadToken(bucket, callback);
	}

	/**
	 * The key is URL-safe Base64 encoded so that it can serve as a file name.
	 */
	abstract static class BlockStore {
		protected final String encodedKey;

		public BlockStore(Context context, String key) {
			encodedKey = Util.urlsafeBase64(key);
		}

		abstract public void deleteStore();

		abstract public void saveBlock(Block block);

		abstract public List<Block> loadBlocks();
	}

	static class FileBlockStore extends BlockStore {
		private File file;
		/**
		 * Each stored line is idx,ctx,length,host.
		 */
		private static String SEPARATOR = ",";

		public FileBlockStore(Context context, String key) {
			super(context, key);
			resolveFile(context);
		}

		/**
		 * Lines with fewer than four fields, or with a non-numeric index or length, give null and
		 * are skipped by loadBlocks.
		 */
		private Block parseBlock(String raw) {
			Block block = null;
			String[] values = raw.split(SEPARATOR);
			if (values.length >= 4) {
				try {
					int idx = Integer.parseInt(values[0]);
					String ctx = values[1];
					long length = Long.parseLong(values[2]);
					String host = values[3];
					block = new Block(idx, ctx, length, host);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return block;
		}

		/**
		 * The store file is <cacheDir>/_qiniu_/<encodedKey>; the directory is created here, but
		 * the file only when the first block is saved.
		 */
		private void resolveFile(Context context) {
			File cacheDir = context.getCacheDir();
			file = new File(cacheDir, "_qiniu_");
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(file, encodedKey);
		}

		private String formatBlock(Block block) {
			StringBuilder sb = new StringBuilder();
			sb.append(block.getIdx()).append(SEPARATOR).append(block.getCtx())
					.append(SEPARATOR).append(block.getLength())
					.append(SEPARATOR).append(block.getHost());
			return sb.toString();
		}

		private void ensureFile() {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public List<Block> loadBlocks() {
			List<Block> blocks = null;
			if (file.exists()) {
				blocks = new ArrayList<Block>();
				BufferedReader reader = null;
				FileReader fileReader = null;

				try {
					fileReader = new FileReader(file);
					reader = new BufferedReader(fileReader);
					String line = null;
					while ((line = reader.readLine()) != null) {
						Block block = parseBlock(line);
						if (block != null) {
							blocks.add(block);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// a store that cannot be read yields no blocks at all
					blocks = null;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}

					if (fileReader != null) {
						try {
							fileReader.close();
						} catch (Exception e) {
						}
					}
				}

			}
			return blocks;
		}

		@Override
		public void saveBlock(Block block) {
			ensureFile();
			String line = formatBlock(block);
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(file, true));
				writer.newLine();
				writer.write(line);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void deleteStore() {
			if (file != null && file.isFile()) {
				file.delete();
			}
		}
	}
}
