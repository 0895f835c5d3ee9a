/*
 * Native bindings that open an audio file, report its sample rate, fill short buffers and close
 * it.
 */
package com.sytetec.yyssdk.libmad;

public class MadDecoder {

	private int ret;

	public native int initAudioPlayer(String path, int offset);// 打开文件并做些初始化工作

	public native int getAudioSamplerate();// 获取采样率

	public native int getAudioBuf(short[] audioBuffer, int size);

	public native void closeAduioFile();

}
