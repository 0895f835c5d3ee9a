/*
 * Persists per-thread lengths for a keyed download in the Yyssdk_dllog table of YysDatabase, where
 * a row is identified by the pair (key, threadid). query rebuilds a threadid-to-length map, save
 * inserts or updates each entry inside one transaction, update only rewrites rows that already
 * exist, and delete drops every row of a key. Writes go through YysDatabase.run, which joins the
 * transaction opened here instead of starting its own.
 */
package com.sytetec.yyssdk.db;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class DLDao {

	public void delete(String key) {
		YysDatabase.run("delete from Yyssdk_dllog where key=?",
				new Object[] { key });

	}

	/**
	 * Returns an empty map when the key has no rows; if two rows share a threadid, the one read
	 * later overwrites the earlier entry.
	 */
	public Map<Integer, Long> query(String key) {
		Cursor c = YysDatabase.query("select threadid,length from Yyssdk_dllog where key=?",
				new String[] { key + "" });
		Map<Integer, Long> threads = new HashMap<Integer, Long>();
		while (c.moveToNext()) {
			threads.put(c.getInt(0), c.getLong(1));
		}
		c.close();
		return threads;
	}

	/**
	 * For each entry, checks whether a (key, threadid) row exists, then either updates its length
	 * or inserts a row with an id from getSeq and the current time in milliseconds, all committed
	 * together.
	 */
	public void save(String key, Map<Integer, Long> threads) {
		YysDatabase.get().beginTransaction(); // 开启事务
		try {
			for (Entry<Integer, Long> entry : threads.entrySet()) {
				Boolean b = YysDatabase.queryExist(
						"select key from Yyssdk_dllog where key=? and threadid=?", new String[] {
								key, entry.getKey() + "" });
				if (b) {
					YysDatabase.run(
							"update Yyssdk_dllog set length=? where key=? and threadid=?",
							new Object[] { entry.getValue(), key,
									entry.getKey() });
				} else {
					long created = System.currentTimeMillis();
					// getSeq opens a nested transaction inside this one; on Android a failed
					// nested transaction makes the outer one roll back too, so no entry of the map
					// is saved.
					YysDatabase.run(
							"insert into Yyssdk_dllog(id,key,threadid,length,created) values(?,?,?,?,?)",
							new Object[] {YysDatabase.getSeq("Yyssdk_dllog"),key,entry.getKey(),entry.getValue(),created });
				}
			}
			YysDatabase.get().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			YysDatabase.get().endTransaction(); // 结束事务
		}
	}

	/**
	 * Entries with no existing row are skipped, because the UPDATE matches nothing and nothing is
	 * inserted.
	 */
	public void update(String key, Map<Integer, Long> threads) {
		YysDatabase.get().beginTransaction(); // 开启事务
		try {
			for (Entry<Integer, Long> entry : threads.entrySet()) {
				YysDatabase.run(
						"update Yyssdk_dllog set length=? where key=? and threadid=?",
						new Object[] { entry.getValue(), key, entry.getKey() });
			}
			YysDatabase.get().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			YysDatabase.get().endTransaction(); // 结束事务
		}
	}

}
