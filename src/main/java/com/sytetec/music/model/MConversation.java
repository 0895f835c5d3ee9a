/*
 * Represents one row of the conversation list, loaded from a database cursor or rebuilt from a
 * Parcel. For instant_chat rows the cursor constructor also fetches the opposite party's MContact
 * from InstantMessageManager. An instant_chat whose sessionStatus is 2 gets a fixed label as its
 * content and no unread count. The Parcel pair writes and reads ten values in one shared order,
 * with the contact nested as a Parcelable.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sytetec.music.instant.callback.InstantMessageManager;

import java.util.ArrayList;
import java.util.List;

public class MConversation implements Parcelable {

	public static final Parcelable.Creator<MConversation> CREATOR = new MConversationCreator();

	public MConversation(){}
	
	/**
	 * The order here must mirror writeToParcel; the contact is read with MContact's class loader
	 * so that its CREATOR can be found.
	 */
	MConversation(Parcel in) {
		msgId = in.readString();
		type = in.readString();
		opposite = in.readString();
		content = in.readString();
		unreadCount = in.readInt();
		sessionStatus = in.readInt();
		time = in.readString();
		startTime = in.readLong();
		seq = in.readString();
		contact = in.readParcelable(MContact.class
				.getClassLoader());
	}
	
	private String msgId;
	private String type;
	private String opposite; // MContact
	private String content;
	private int unreadCount;
	private int sessionStatus;
	/**
	 * 时间戳
	 */
	private String time;
	private long startTime;
	private String seq;
	private MContact contact;
	
	
	/**
	 * Reads from the cursor's current position to the end with moveToNext and leaves the cursor
	 * open, so a fresh cursor yields every row.
	 */
	public static List<MConversation> listFromCursor(Cursor cursor){
		List<MConversation> list=new ArrayList<MConversation>();
		while(cursor.moveToNext()){
			list.add(new MConversation(cursor));
		}
		return list;
	}
	
	public MConversation(Cursor cursor) {
		msgId=cursor.getString(cursor.getColumnIndex("msgId"));
		type=cursor.getString(cursor.getColumnIndex("type"));
		opposite=cursor.getString(cursor.getColumnIndex("opposite"));
		content=cursor.getString(cursor.getColumnIndex("content"));
		unreadCount=cursor.getInt(cursor.getColumnIndex("unReadCount"));
		sessionStatus=cursor.getInt(cursor.getColumnIndex("sessionStatus"));
		time=cursor.getString(cursor.getColumnIndex("time"));
		startTime=cursor.getLong(cursor.getColumnIndex("startTime"));
		
		seq=cursor.getString(cursor.getColumnIndex("seq"));
		
		// type must be non-null here, since equals is called on it; for every other type contact
		// stays null.
		if(type.equals("instant_chat")){
			contact=InstantMessageManager.getInstance().getContact(opposite);
		}
		
		// Overrides the content and unread count just read, so an expired chat reports zero unread
		// whatever the row stored.
		if(type.equals("instant_chat")&&sessionStatus==2){
			content="[已过期]";
			unreadCount=0;
		}
	}

	public String getType() {
		return type;
	}

	public void setSessionStatus(int sessionStatus) {
		this.sessionStatus = sessionStatus;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setContact(MContact contact) {
		this.contact = contact;
	}

	public void setOpposite(String opposite) {
		this.opposite = opposite;
	}

	public String getContent() {
		return content;
	}

	public String getOpposite() {
		return opposite;
	}
	
	public int getSessionStatus() {
		return sessionStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTime() {
		return time;
	}

	public long getStartTime() {
		return startTime;
	}

	public MContact getContact() {
		return contact;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(type);
		dest.writeString(opposite);
		dest.writeString(content);
		dest.writeInt(unreadCount);
		dest.writeInt(sessionStatus);
		dest.writeString(time);
		dest.writeLong(startTime);
		dest.writeString(seq);
		dest.writeParcelable(contact, flags);
	}
}
