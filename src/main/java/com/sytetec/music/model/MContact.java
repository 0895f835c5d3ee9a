/*
 * Holds one contact and carries it between a database row, a server JSON object, a Parcel and
 * outgoing JSON. Each source spells its keys differently. The cursor reads userId and expiredTime,
 * and the JSON constructor reads user_id, firstname and expired_time. toJson writes id, first_name
 * and expiredTime, so the JSON constructor does not read toJson's output back.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MContact implements Parcelable {

	public static final Parcelable.Creator<MContact> CREATOR = new MContactCreator();

	public MContact(){}
	
	/**
	 * Reads the five fields in exactly the order writeToParcel writes them; reordering either side
	 * shifts every later value.
	 */
	MContact(Parcel in) {

		userId = in.readString();
		avatar = in.readString();
		firstName = in.readString();
		username = in.readString();
		expiredTime = in.readLong();
	}
	
	
	private String userId;
	private String avatar;
	private String firstName;
	private String username;
	private long expiredTime;
	
	public MContact(Cursor cursor) {
		userId = cursor.getString(cursor.getColumnIndex("userId"));
		avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		firstName = cursor.getString(cursor.getColumnIndex("firstname"));
		username = cursor.getString(cursor.getColumnIndex("username"));
		expiredTime = cursor.getLong(cursor.getColumnIndex("expiredTime"));
	}

	/**
	 * Every key is required: a missing one throws JSONException and no contact is built.
	 */
	public MContact(JSONObject obj) throws JSONException {
		userId = obj.getString("user_id");
		avatar = obj.getString("avatar");
		firstName = obj.getString("firstname");
		username = obj.getString("username");
		expiredTime = obj.getLong("expired_time");
	}

	public String getUserId() {
		return userId;
	}
	
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	/**
	 * JSONObject.put drops a key whose value is null, so a contact without an avatar produces JSON
	 * with no avatar entry.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject obj = new JSONObject();
		
		obj.put("id", userId);
		obj.put("avatar", avatar);
		obj.put("first_name", firstName);
		obj.put("username", username);
		obj.put("expiredTime", expiredTime);
		
		return obj;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(avatar);
		dest.writeString(firstName);
		dest.writeString(username);
		dest.writeLong(expiredTime);
	}

}
