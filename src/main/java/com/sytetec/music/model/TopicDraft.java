/*
 * Holds a saved topic draft, made of an id, a JSON topic and a creation time, read from a database
 * row or a Parcel and compared by id alone.
 */
package com.sytetec.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDraft implements Parcelable {

    public static final Creator<TopicDraft> CREATOR = new TopicDraftCreator();
    int id;
    JSONObject topic;
    long created;

    public TopicDraft(Cursor cursor) throws JSONException {
        id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        topic = new JSONObject(cursor.getString(cursor.getColumnIndex("topic")));
        created = cursor.getLong(cursor.getColumnIndex("created"));
    }

    TopicDraft(Parcel in) {
        id = in.readInt();
        String json = in.readString();
        // An empty or null string, or text that fails to parse, leaves topic null.
        if (!TextUtils.isEmpty(json)) {
            try {
                topic = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        created = in.readLong();
    }

    /**
     * Rows whose topic is not valid JSON are logged and skipped, so the list can be shorter than
     * getCount().
     */
    public static List<TopicDraft> listFromCursor(Cursor cursor) {
        List<TopicDraft> drafts = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            try {
                drafts.add(new TopicDraft(cursor));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return drafts;
    }

    public int getId() {
        return id;
    }

    public void setTopic(JSONObject topic) {
        this.topic = topic;
    }

    public JSONObject getTopic() {
        return topic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        // topic must be non-null here; the Parcel form stores it as its JSON text.
        parcel.writeString(topic.toString());
        parcel.writeLong(created);
    }

    @Override
    public boolean equals(Object o) {
        // Two drafts with the same id are equal even if their topics differ, so contains or remove
        // on a list matches by id alone.
        return (o instanceof TopicDraft) && id == ((TopicDraft) o).id;
    }
}
