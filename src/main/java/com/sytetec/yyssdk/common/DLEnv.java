/*
 * Singleton that routes download bookkeeping: per-path maps of integer keys to long values go to a
 * DLDao, while content lengths are stored and read through Env by resource name.
 */
package com.sytetec.yyssdk.common;

import com.sytetec.yyssdk.db.DLDao;

import java.io.File;
import java.util.Map;

public class DLEnv implements IDLEnv {
	private static DLEnv mDLEnv = null;
	private DLDao dao;
	private DLEnv() {
		dao = new DLDao();
	}

	public static DLEnv get() {
		if (mDLEnv == null) {
			mDLEnv = new DLEnv();
		}
		return mDLEnv;
	}

	@Override
	public void delete(String path) {
		dao.delete(path);
	}
	
	public boolean isFinish(File folder, String resourceName) {
		File f = new File(folder, resourceName);
		long contentLen = Env.get().getContentLength(resourceName);
		// True only when the file exists, a positive length is recorded and the file is at least
		// that long; an unrecorded or zero length gives false.
		return f.exists() && contentLen > 0 && f.length() >= contentLen;
	}

	@Override
	public Map<Integer, Long> query(String url) {
		return dao.query(url);
	}

	@Override
	public void save(String path, Map<Integer, Long> maps) {
		dao.save(path, maps);
	}

	@Override
	public void saveContentLen(String resourceName, long len) {
		Env.get().setContentLength(resourceName, len);
	}
	@Override
	public void update(String path, Map<Integer, Long> map) {
		dao.update(path, map);
	}

}
