package com.sytetec.music.instant.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The chat, message-centre and system-message tables of yys.db, with the columns InstantDatabase
 * reads and writes. Each table is created only when missing, so an upgrade adds what an older
 * file lacks and keeps what it has.
 */
public class InstantDbHelper {

	public static void createTables(SQLiteDatabase db) {
		// visivable 0 is shown, -1 deleted; a replaced row starts visible again.
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_message ('msgId' VARCHAR PRIMARY KEY, 'type' INTEGER, 'content' VARCHAR, 'createdTs' INTEGER, 'sender' VARCHAR, 'receiver' VARCHAR, 'status' INTEGER, 'isSend' INTEGER, 'unread' VARCHAR, 'digest' VARCHAR, 'visivable' INTEGER DEFAULT 0, 'openTime' INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_imageinfo ('msgId' VARCHAR PRIMARY KEY, 'thumbnail' VARCHAR, 'url' VARCHAR, 'width' INTEGER, 'height' INTEGER, 'type' INTEGER, 'offset' INTEGER, 'total' INTEGER, 'time' INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_contacts ('userId' VARCHAR PRIMARY KEY, 'avatar' VARCHAR, 'firstname' VARCHAR, 'username' VARCHAR, 'expiredTime' INTEGER)");
		// One row per opposite: a user id for chats, '-1' notices, '-2' comments, '-3' system
		// messages.
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_conversation ('msgId' VARCHAR, 'type' VARCHAR, 'opposite' VARCHAR UNIQUE, 'content' VARCHAR, 'unReadCount' INTEGER, 'time' INTEGER, 'sessionStatus' INTEGER, 'startTime' INTEGER, 'seq' VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_blockList ('opposite' VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS instant_unsendRecord ('opposite' VARCHAR PRIMARY KEY, 'content' VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mycomment ('id' INTEGER PRIMARY KEY, 'user' VARCHAR, 'line' VARCHAR, 'topic' VARCHAR, 'verb' VARCHAR, 'time' INTEGER, 'data' VARCHAR, 'unread' VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mynotice ('id' INTEGER PRIMARY KEY, 'user' VARCHAR, 'line' VARCHAR, 'topic' VARCHAR, 'verb' VARCHAR, 'time' INTEGER, 'data' VARCHAR, 'unread' VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS systemMsg ('createTime' INTEGER, 'message' VARCHAR, 'url' VARCHAR, PRIMARY KEY ('createTime', 'message'))");
	}

	public static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}
}
