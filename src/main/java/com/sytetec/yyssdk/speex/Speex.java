/*
 * Lazily created singleton whose every method is native, so the backing library must be loaded
 * before any call or Java throws UnsatisfiedLinkError.
 */
package com.sytetec.yyssdk.speex;

public class Speex {

	private static Speex speex;
	
	private Speex(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static Speex get(){
		if (speex == null) {
			speex = new Speex();
		}
		return speex;
	}

	public native int open(int encodeVadMode, int denoiseMode);
	
	public native int close();

	public native int resampler();
	
	public native void aecByShort(short rec[], short play[]);
	
	public native int denoise(short rec[]);
	
	public native int openFile(String path, int type);
	
	public native int closeFile();
	
	public native int echoPlayback(short rec[]);
	
	public native int echoCapture(short in[], short out[]);
	
	public native void denoiseByShort(short pcm[]);
}
