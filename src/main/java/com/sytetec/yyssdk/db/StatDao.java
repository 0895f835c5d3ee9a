/*
 * Stores and reads back statistics rows in the Yyssdk_stat table of StatDataBase: save inserts a
 * timestamp and a message, dump returns every row, and clear deletes rows by a comma-separated
 * list of ids.
 */
package com.sytetec.yyssdk.db;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class StatDao {

	public void clear(String ids) {
		if (ids == null) {
			return;
		}
		// only numeric ids go into the statement
		StringBuilder safeIds = new StringBuilder();
		for (String id : ids.split(",")) {
			String trimmed = id.trim();
			// Pieces that are not optional-minus digits are dropped, so "3, x,-7" becomes "3,-7";
			// if no piece survives, the IN list is empty and the delete removes nothing.
			if (trimmed.matches("-?\\d+")) {
				if (safeIds.length() > 0) {
					safeIds.append(",");
				}
				safeIds.append(trimmed);
			}
		}
		StatDataBase.run("delete from Yyssdk_stat where _id in ("+safeIds+")");
	}



	public Map<String,String> dump() {
		Cursor c = StatDataBase.query("select * from Yyssdk_stat");
		Map<String, String> stats = new HashMap<String,String>();
		while(c.moveToNext()){
			// By the table's column order, column 0 is _id and column 2 is stat, so the map goes
			// from id to message and the timestamp is not returned.
			stats.put(c.getString(0), c.getString(2));
		}
		c.close();
		return stats;
	}

	public void save(String timestamp,String stat) {
		StatDataBase.get().beginTransaction();      //开启事务
		try {
			StatDataBase.run("insert into Yyssdk_stat(timestamp, stat) values(?,?)", new Object[]{timestamp,stat});
			StatDataBase.get().setTransactionSuccessful();    //设置事务处理成功，不设置会自动回滚不提交
		} finally {
			StatDataBase.get().endTransaction();           //结束事务
		}
	}

}
