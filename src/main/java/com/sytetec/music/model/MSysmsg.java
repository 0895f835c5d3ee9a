/*
 * Holds a system notice made of creation-time text, a message and a url, built from a database
 * row, server JSON or a Parcel. toJson writes the same three keys the JSON constructor reads, so
 * its output parses back as long as no value is null.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSysmsg implements Parcelable {

	public static final Parcelable.Creator<MSysmsg> CREATOR = new MSysmsgCreator();

	public MSysmsg(){}
	
	/**
	 * Reads the three strings in the order writeToParcel writes them.
	 */
	MSysmsg(Parcel in) {
		createTime = in.readString();
		message = in.readString();
		url = in.readString();
	}
	
	
	
	private String createTime;
	private String message;
	private String url;
	
	public MSysmsg(Cursor cursor) {
		createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		message = cursor.getString(cursor.getColumnIndex("message"));
		url = cursor.getString(cursor.getColumnIndex("url"));
	}
	
	/**
	 * All three keys are required; a missing one throws JSONException.
	 */
	public MSysmsg(JSONObject obj) throws JSONException {
		super();
		this.createTime = obj.getString("create_time");
		this.message = obj.getString("message");
		this.url = obj.getString("url");
	}
	
	public static List<MSysmsg> listFromJson(JSONArray jsonArray) throws JSONException{
		List<MSysmsg> list=new ArrayList<MSysmsg>();
		for(int i=0;i<jsonArray.length();i++){
			list.add(new MSysmsg(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * JSONObject.put drops a key whose value is null, and the JSON constructor then fails on that
	 * missing key.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject obj=new JSONObject();
		obj.put("create_time", createTime);
		obj.put("message", message);
		obj.put("url", url);
		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(createTime);
		dest.writeString(message);
		dest.writeString(url);
	}
}
