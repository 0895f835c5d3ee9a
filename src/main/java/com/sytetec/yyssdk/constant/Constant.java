/*
 * Distinct negative int codes that callers compare against to tell error cases apart.
 */
package com.sytetec.yyssdk.constant;

public class Constant {
	
	public static final int ERROR_NO_SDCARD=-1;
	
	public static final int ERROR_IN_RECORD=-2;
	
	public static final int ERROR_RECORD_NOT_SUPPORT=-3;

}
