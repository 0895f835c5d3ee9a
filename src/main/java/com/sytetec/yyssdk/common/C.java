/*
 * Holds the SDK's fixed settings: API base URLs, integer result codes, an action string and
 * file-name constants.
 */
package com.sytetec.yyssdk.common;

/**
 * Api路径及常量
 * 
 */
public class C {
	public final static boolean ISYYS = true;

	public static int RECONNECTION_TIMES = 3;
	public final static String MP3 = "ed6bb7a8548885724183d8d0f3ced91f";
	public final static String TRCE = "ebd97dfbf1e4ea8b922d53135bcd0cc1";
	
	
	public final static String TRCE_SUFFIX = ".trce";
	public final static String XIAMI_API = "http://api.xiami.com/api/";
	/**
	 * Not final, but the URLs below are concatenated when the class initialises, so changing a
	 * host later leaves them unchanged.
	 */
	public static String DIANGE_HOST = ".musicapi.example";
	public static String KTV_HOST = ".karaoke.example";
	public static String API_KTV = "http://ktvapi"+KTV_HOST+"/";
	public final static String YYS_API = "http://api";
	// 标签
	public static String TAG_API = YYS_API + DIANGE_HOST + "/tag/";
	/**
	 * All three song-service endpoints share the YYS_API prefix plus DIANGE_HOST; for example, the
	 * search URL ends in /song/search/.
	 */
	public static String SONG_SEARCH_API = YYS_API + DIANGE_HOST + "/song/search/";
	public static String SONG_INFO_API = YYS_API + DIANGE_HOST + "/song/searchdetail/";
	
	public static final String ACTION_SELECTSONG = "com.yyssdk.ktv.selectsong";
	public static final int RECORD_WRITE_FINISH = 200;
	public static final int MUSIC_RESULT = 100;
	public static final int CANCEL_RESULT = 400;
	public static final int PUBLIC_RESULT = 300;
	
	public static final String CLIENT_OS = "android";
	public final static String REMOTE_URL = "http://img.musicapi.example/associate/song.log";
	// KTV接口
	public static String KTVTAG_API = API_KTV + "songtags/";
	/**
	 * Built from KTVTAG_API, so it resolves to the KTV base followed by songtags/recommend/.
	 */
	public static String KTVRECOMMEND_API = KTVTAG_API + "recommend/";
	public static String KTVSEARCH_API = API_KTV + "songsearch/";
	public static String KTVRS_API = API_KTV + "ktvrs/";
	public static String KTVSTAT_API = API_KTV + "stat/";
}
