/*
 * Converts an audio file from 44100 to 22050 samples per second by copying it through a
 * ResampleInputStream into a new file. The asynchronous resample runs the copy on a new thread at
 * urgent-audio priority and reports on that thread. It calls done with the output path when the
 * copy returns 0, and error with -1 when any exception occurs. Both streams are closed whatever
 * the outcome.
 */
package com.sytetec.yyssdk.manager;

import com.sytetec.yyssdk.io.ResampleInputStream;
import com.sytetec.yyssdk.listener.ResampleListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResampleManager {

	/** 执行成功 */
	private static final int RESULT_OK = 0;
	
	/** 执行失败 */
	private static final int RESULT_ERROR = -1;

	/** 降采样管理器实例 */
	private static ResampleManager mInstance = null;

	
	private ResampleManager() {

	}

	/** 获取管理器实例 **/
	public synchronized static ResampleManager getInstance() {
		if (mInstance == null) {
			mInstance = new ResampleManager();
		}
		return mInstance;
	}
	
	
	/**
	 * Returns 0 on success, or -1 if opening, reading or writing throws; the output file is not
	 * deleted on failure. A failure while closing is ignored and does not change the result.
	 */
	final int resample(String filePath,String resampleFilePath){
		ResampleInputStream in = null;
		FileOutputStream res = null;
		
		File file = new File(filePath);
		File resFile = new File(resampleFilePath);
		
        try {
        	in = new ResampleInputStream(new FileInputStream(file), 44100, 22050);  
			res = new FileOutputStream(resFile);
			
			byte[] buf = new byte[882];
			int n;
			// Reading stops only at end of stream (-1). Each pass writes what was read.
			while((n = in.read(buf,0,buf.length))!=-1){
				res.write(buf, 0, n);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally{
			try {
				if(in!=null)
					in.close();
				if(res!=null)
					res.close();
			} catch (IOException e) {
				// close failures do not change the result
			}
		}
        
        return 0;
	}
	
	
	/**
	 * Returns at once without waiting for the copy. With a null listener the result is discarded.
	 */
	public void resample(final String filePath, final String resampleFilePath,
			final ResampleListener listener) {

		Thread resampleThread = new Thread() {
			@Override
			public void run() {
				super.run();

				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				int result = resample(filePath, resampleFilePath);
				if (listener != null) {
					if (result == RESULT_OK) {
						listener.done(resampleFilePath);
					} else {
						listener.error(result);
					}
				}
			}
		};

		resampleThread.start();
	}

}
