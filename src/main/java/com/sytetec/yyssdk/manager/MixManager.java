/*
 * Wraps native mixing calls for opening and closing output, mixing short buffers, and mixing three
 * file paths. audioMix runs the native path mix on a thread with urgent audio priority. It reports
 * done with endPath when the result is 0, and otherwise reports error with the returned code.
 */
package com.sytetec.yyssdk.manager;

import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.listener.MixListener;

public class MixManager {
	// 返回值
	private static final int RESULT_OK = 0;
	private static MixManager mInstance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized MixManager get() {
		if (mInstance == null) {
			mInstance = new MixManager();
		}
		return mInstance;
	}

	private MixManager() {
	}

	public void open(int rate) {
		// The output path comes from Env, and the rate is passed through unchanged.
		open(Env.get().getMixAudio(), rate);
	}

	private native void open(String path, int rate);

	public native void close();

	public native int init(int bitsPerSample);

	public native void mixByShort(short[] adata, short[] bdata, float rate);

	public native int destroy();

	final native int mix(String activity, String background, String obj);

	/***
	 * 将录制的音频和伴奏混合
	 * 
	 * @param recordPath
	 *            : 实时录制的音频的路径
	 * @param tempPath
	 *            : 混音生存临时文件路径
	 * @param endPath
	 *            : 混音最后输出文件路径
	 */
	public void audioMix(final String recordPath, final String tempPath,
			final String endPath, final MixListener listener) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				int i = mix(recordPath, tempPath, endPath);
				
				if (listener != null) {
					if (i == RESULT_OK) {
						listener.done(endPath);
					} else {
						listener.error(i);
					}
				}
			}
		}.start();

	}
}
