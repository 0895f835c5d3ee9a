/*
 * Singleton that appends timestamped lines to a log file in the cache manager's temp directory
 * when debug mode is on. Before each write, a file larger than 10 MB is deleted so the log starts
 * over.
 */
package com.sytetec.music.api;

import com.sytetec.music.common.UrlConfig;
import com.sytetec.utils.file.FileUtil;

import java.io.File;

public class LogWriter {
	
	String logFilePath = null;
	
	static LogWriter instance = null;
	public LogWriter() {
		logFilePath = new StringBuilder().append(CacheManager.getInstance().getTempDir()).append("app-log1.txt").toString();
	}
	
	public static LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}
	
	private void writeLog(String log) {
		try {
			if (UrlConfig.debugMode) {
				String logdata = new StringBuilder().append(System.currentTimeMillis()).append(" --------- ").append(log).toString();
				FileUtil.writeTxtFile(logdata, logFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	
	public void log(String log) {
		try {
			File file = new File(logFilePath);
			// 1024*1024*10 is 10485760 bytes; this check runs even when debug mode is off.
			if (file != null && file.exists() && file.length() > 1024*1024*10) {
				deleteFile(file);
			}
			writeLog(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
