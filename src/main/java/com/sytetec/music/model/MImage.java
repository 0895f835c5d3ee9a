/*
 * Describes an image attached to a message, keyed by msgId, and built from a database row, from a
 * message's JSON content or from a Parcel. getContent turns thumbnail, url, width and height back
 * into the JSON text that the JSON constructor reads. In the JSON path, msgId, type and time come
 * from the enclosing message and not from that JSON.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MImage implements Parcelable {

	public static final Parcelable.Creator<MImage> CREATOR = new MImageCreator();

	public MImage(){}
	
	/**
	 * Reads the nine fields in the order writeToParcel writes them.
	 */
	MImage(Parcel in) {
		msgId = in.readString();
		thumbnail = in.readString();
		url = in.readString();
		width = in.readInt();
		height = in.readInt();
		type = in.readInt();
		offset = in.readLong();
		total = in.readLong();
		time = in.readLong();
	}
	
	
	
	private String msgId;
	private String thumbnail;
	private String url;
	private int width;
	private int height;
	private int type;

	private long offset;
	private long total;
	private long time; // 图片创建日期
	
	public MImage(Cursor cursor) {
		msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		width = cursor.getInt(cursor.getColumnIndex("width"));
		height = cursor.getInt(cursor.getColumnIndex("height"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
		offset = cursor.getLong(cursor.getColumnIndex("offset"));
		total = cursor.getLong(cursor.getColumnIndex("total"));
		time = cursor.getLong(cursor.getColumnIndex("time"));
	}
	

	/**
	 * All four JSON keys are required, and offset and total start at zero because the JSON carries
	 * neither.
	 */
	public MImage(String msgId,int type,long time,JSONObject obj) throws JSONException {
		super();
		this.msgId = msgId;
		thumbnail = obj.getString("thumbnail");
		url = obj.getString("url");
		width = obj.getInt("width");
		height = obj.getInt("height");
		this.type = type;
		offset = 0;
		total = 0;
		this.time = time;
	}

	/**
	 * The image as a message's content: the JSON text the JSON constructor above parses.
	 */
	public String getContent() throws JSONException {
		// Because JSONObject.put removes a key whose value is null, an image with a null thumbnail
		// or url produces text that the JSON constructor rejects with JSONException.
		JSONObject obj = new JSONObject();
		obj.put("thumbnail", thumbnail);
		obj.put("url", url);
		obj.put("width", width);
		obj.put("height", height);
		return obj.toString();
	}

	public String getMsgId() {
		return msgId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public long getOffset() {
		return offset;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * This field order is the contract the Parcel constructor depends on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(thumbnail);
		dest.writeString(url);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(type);
		dest.writeLong(offset);
		dest.writeLong(total);
		dest.writeLong(time);
	}
}
