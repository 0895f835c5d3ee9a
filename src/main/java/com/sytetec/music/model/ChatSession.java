package com.sytetec.music.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession {
	
	//将double类型的seq格式化为字符串
	private DecimalFormat seqFormat=new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
	
	private String opposite;
	private long startTime;
	private int status;
	private String seq;

	public ChatSession(){}
	
	public static List<ChatSession> listFromJson(JSONArray jsonArray) throws JSONException{
		List<ChatSession> list=new ArrayList<ChatSession>();
		for(int i=0;i<jsonArray.length();i++){
			list.add(new ChatSession(jsonArray.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * All four keys are required. seq is read as a string even when sent as a number.
	 */
	public ChatSession(JSONObject obj) throws JSONException {
		String opposite=obj.getString("opposite");
		long startTime=obj.getLong("start_time");
		int status=obj.getInt("status");
		String seq=obj.getString("seq");
		
		// seq is parsed as a double and rewritten with six decimals, e.g. "12.5" becomes
		// "12.500000" and "1.23456789" becomes "1.234568". A non-numeric seq throws
		// NumberFormatException. The format uses US symbols, so the decimal point is '.' in every
		// locale. seqFormat is ready here because field initializers run before the constructor body.
		String formattedSeq=seqFormat.format(new Double(seq));
		
		this.opposite=opposite;
		this.startTime=startTime;
		this.status=status;
		this.seq=formattedSeq;
	}

	public String getOpposite() {
		return opposite;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public String getSeq() {
		return seq;
	}
	
}
