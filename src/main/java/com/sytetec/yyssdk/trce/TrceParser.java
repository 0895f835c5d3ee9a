/*
 * Singleton front for two native string transforms; the static parseTrce and parseZ helpers route
 * through the lazily made instance.
 */
package com.sytetec.yyssdk.trce;

public class TrceParser {

	static TrceParser intance;

	private TrceParser(){
		
	}

	public static TrceParser get(){
		if (intance == null) {
			intance = new TrceParser();
		}
		return intance;
	}
	
	public native String parse(String str);
	public native String parseZZ(String str);
	
	
	
	public static String parseTrce(String trce){
		return get().parse(trce);
	}
	
	public static String parseZ(String trce){
		return get().parseZZ(trce);
	}
}
