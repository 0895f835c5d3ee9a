/*
 * Models one chat message and builds it from a database row, a server JSON object or a Parcel. The
 * cursor and JSON constructors both attach the other party's MContact from InstantMessageManager.
 * For types 2 and 3, the cursor constructor loads the stored MImage from InstantDatabase, while
 * the JSON constructor parses one out of the content. The JSON constructor also works out
 * direction, status and unread state by comparing the signed-in user's id from UserManager with
 * the sender and receiver.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMessage implements Parcelable {

	public static final Parcelable.Creator<MMessage> CREATOR = new MMessageCreator();

	public MMessage(){}
	
	/**
	 * Reads thirteen values in the order writeToParcel writes them, including the nested image and
	 * contact, either of which may come back null.
	 */
	MMessage(Parcel in) {
		msgId = in.readString();
		type = in.readInt();
		content = in.readString();
		createdTs = in.readLong();
		sender = in.readString();
		receiver = in.readString();
		unread = in.readString();
		status = in.readInt();
		isSend = in.readInt();
		digest=in.readString();
		openTime=in.readLong();
		image = in.readParcelable(MImage.class
				.getClassLoader());
		contact = in.readParcelable(MContact.class
				.getClassLoader());
	}
	
	
	private String msgId;
	private int type; // 0-文本消息,2-图片,3-礼物
	private String content;
	private long createdTs;
	private String sender;
	private String receiver;
	private String unread; // true/false
	private int status;
	private int isSend;// 1.发送消息，2.接受消息
	private String digest;
	/**
	 * openTime is filled only from the cursor or a Parcel; the JSON constructor leaves it at 0.
	 */
	private long openTime;
	private MImage image;
	private MContact contact;
	
	public static List<MMessage> listFromCursor(Cursor cursor){
		List<MMessage> list=new ArrayList<MMessage>();
		while(cursor.moveToNext()){
			list.add(new MMessage(cursor));
		}
		return list;
	}
	
	/**
	 * A JSONException on any element aborts the whole call, so no partial list is returned.
	 */
	public static List<MMessage> listFromJson(JSONArray jsonArray) throws JSONException{
		List<MMessage> list=new ArrayList<MMessage>();
		for(int i=0;i<jsonArray.length();i++){
			list.add(new MMessage(jsonArray.getJSONObject(i)));
		}
		return list;
	}
	
	public MMessage(Cursor cursor) {
		msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
		content = cursor.getString(cursor.getColumnIndex("content"));
		createdTs = cursor.getLong(cursor.getColumnIndex("createdTs"));
		sender = cursor.getString(cursor.getColumnIndex("sender"));
		receiver = cursor.getString(cursor.getColumnIndex("receiver"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
		unread = cursor.getString(cursor.getColumnIndex("unread"));
		digest = cursor.getString(cursor.getColumnIndex("digest"));
		openTime=cursor.getLong(cursor.getColumnIndex("openTime"));
		
		// Any isSend other than 2, including 0, looks up the receiver's contact.
		if(isSend==2){
			contact = InstantMessageManager.getInstance().getContact(sender);
		} else {
			contact = InstantMessageManager.getInstance().getContact(
					receiver);
		}
		
		//图片信息
		if(type==2||type==3){
			image=InstantDatabase.getInstance().getImageInfo(msgId);
		}
	}


	/**
	 * Requires the id, msg_type, created_ts, sender and receiver keys; content is read only for
	 * types 0, 2 and 3.
	 */
	public MMessage(JSONObject obj) throws JSONException{
		String msgId = obj.getString("id");
		int type = obj.getInt("msg_type");
		long createdTs = obj.getLong("created_ts");
		String sender=obj.getString("sender");
		String receiver=obj.getString("receiver");
		
		this.msgId=msgId;
		this.type=type;
		this.createdTs=createdTs;
		this.sender=sender;
		this.receiver=receiver;
		
		//添加发送接受类型与未读状态
		try{
			String ownId=UserManager.getInstance().getUserInfo().getString("id");
			// The sender is checked first, so a message the user sent to themself counts as sent.
			if(TextUtils.equals(ownId, sender)){
				isSend=1;
				status=1;
				unread="false";
			}else if(TextUtils.equals(ownId, receiver)){
				isSend=2;
				status=4;
				unread="true";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		//获得对方contact
		if (isSend == 2) {
			this.contact = InstantMessageManager.getInstance()
					.getContact(sender);
		}
		if (isSend == 1) {
			this.contact = InstantMessageManager.getInstance().getContact(
					receiver);
		}
		
		//对信息内容进行初始化
		if(type==0){
			String content=obj.getString("content");
			this.content=content;
			this.digest=content;	
		}else if(type==2){
			String content=obj.getString("content");
			JSONObject imgObj=new JSONObject(content);
			// The image takes the message's type and createdTs as its own type and time.
			this.image=new MImage(msgId,type,createdTs, imgObj);
			this.digest="[图片]";
		}else if(type==3){
			String content=obj.getString("content");
			JSONObject imgObj=new JSONObject(content);
			this.image=new MImage(msgId,type,createdTs,imgObj);
			this.digest="[礼物]";
		}
		
	}

	public String getMsgId() {
		return msgId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreatedTs(long createdTs) {
		this.createdTs = createdTs;
	}

	public void setContact(MContact contact) {
		this.contact = contact;
	}

	public void setImage(MImage image) {
		this.image = image;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getCreatedTs() {
		return createdTs;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSender() {
		return sender;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public int getStatus() {
		return status;
	}

	public int getIsSend() {
		return isSend;
	}

	public String getUnread() {
		return unread;
	}

	public String getDigest() {
		return digest;
	}

	public MImage getImage() {
		return image;
	}

	public MContact getContact() {
		return contact;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeLong(createdTs);
		dest.writeString(sender);
		dest.writeString(receiver);
		dest.writeString(unread);
		dest.writeInt(status);
		dest.writeInt(isSend);
		dest.writeString(digest);
		dest.writeLong(openTime);
		dest.writeParcelable(image, flags);
		dest.writeParcelable(contact, flags);
	}

}
