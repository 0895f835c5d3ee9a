/*
 * Lazily created singleton that finds a temp directory on external storage, reports the combined
 * cache size as text, and clears caches on a background thread. The constructor sets tempDir only
 * when storage is mounted, and getTempDir fills it in later if needed. The size report adds up the
 * temp directory, the app cache directory and the SDK's own cache, then formats the total.
 */
package com.sytetec.music.api;

import android.os.Environment;

import com.sytetec.music.App;
import com.sytetec.yyssdk.YysSDK;

import java.io.File;
import java.text.DecimalFormat;

public class CacheManager {
	static CacheManager instance;
	
	final String appFolder = "musicvendor";
	final String sdkFolder = "yys";
	/**
	 * Absolute path ending in a slash, so file names can be appended directly; it is null until
	 * initTempDir runs.
	 */
	String tempDir;
	
	private CacheManager() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			initTempDir();
		}
	}
	
	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	/**
	 * Picks the largest unit the value reaches and prints it with two decimals; e.g. 1536 bytes is
	 * below 1048576, so 1536/1024 = 1.5 gives "1.50K". Zero yields an empty string.
	 */
	String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");  
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
	}

	// Deletes files recursively; directories themselves are kept
	void deleteFileOrDir(File file) {
		if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		for (File f : files) {
    			deleteFileOrDir(f);
    		}
    	} else {
	        file.delete();
    	}
	}

	/**
	 * Adds up file lengths recursively; a null or missing path, or a plain file passed in
	 * directly, counts as 0.
	 */
	long computeSize(File f){    
	        long size=0;       
		    if (f!= null && f.exists()) {    
		        if (f.isDirectory()){    
		            File[] flist = f.listFiles();    
		            for (int i=0; i< flist.length; i++) {    
		                if (flist[i].isDirectory()) {    
		                    size = size + computeSize(flist[i]);    
		                } else{    
		                    size = size + flist[i].length();    
		                }    
		            }    
		        }    
		    }   
	        return size;
	    } 
	
	public void initTempDir() {
		// Uses the EXTERNAL_STORAGE environment path and falls back to the platform's external
		// storage directory when that path does not exist.
		String envDir = System.getenv("EXTERNAL_STORAGE");
		if(!new File(envDir).exists()) {
			envDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		tempDir = envDir+"/"+appFolder+"/"+sdkFolder+"/temp/";

		File dir = new File(tempDir);;
		if(!dir.exists()){dir.mkdirs();}
	}
	
	public String getTempDir() {
		// tempDir is null when storage was not mounted as the manager was created.
		if (tempDir == null) {
			initTempDir();
		}
		File dir = new File(tempDir);
		if(!dir.exists()){dir.mkdirs();}
		return tempDir;
	}
	
	public void clearCache() {
		Thread thread = new CacheClearThread(this);
		thread.start();
	}
	
	public String getCacheSize2() {
		long size = 0L, cSize;
		cSize = computeSize(new File(tempDir));
		size += cSize;
		
		cSize = computeSize(App.getApp().getCacheDir());
		size += cSize;
		
		cSize = YysSDK.get().getCacheSize();
		size += cSize;
		
		return formatSize(size);
	}

	public String getSpeechRtmpPath() {
		return "/sdcard/temp/speech.rtmp";
	}
	
	public String getSpeechRtmpFile() {
		return new StringBuffer().append(tempDir).append("speech.rtmp").toString();
	}
}
