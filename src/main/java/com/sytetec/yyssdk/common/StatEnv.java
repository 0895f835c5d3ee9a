/*
 * Lazy singleton implementing IStatEnv by forwarding clear, dump and save unchanged to one StatDao
 * built in the private constructor, so every caller shares the same statistics store.
 */
package com.sytetec.yyssdk.common;

import com.sytetec.yyssdk.db.StatDao;

import java.util.Map;

public class StatEnv implements IStatEnv {

	private static StatEnv instance;
	private StatDao dao;

	private StatEnv() {
		dao = new StatDao();
	}

	public static StatEnv get() {
		if(instance==null){
			instance = new StatEnv();
		}
		return instance;
	}

	@Override
	public void clear(String ids) {
		dao.clear(ids);
	}

	@Override
	public Map<String, String> dump() {
		return dao.dump();
	}

	@Override
	public void save(String timestamp,String msg) {
		dao.save(timestamp,msg);
	}

}
