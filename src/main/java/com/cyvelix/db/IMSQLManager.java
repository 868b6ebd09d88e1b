/*
 * Stores chat messages in the im_message SQLite table. Rows are written and patched by client tag,
 * looked up by server id, and read back in pages. Every method goes through db(), which keeps one
 * open helper per application and drops the paging position when the application changes.
 * getPageMessages is keyset paging: pageStart remembers the (created, _id) pair of the oldest row
 * handed out, so each call returns up to 30 rows older than that. reset clears pageStart, so the
 * next call starts again from the newest row.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat messages kept in SQLite, one row per message, keyed locally by the client tag and by the
 * server id (0 until the server confirms). getPageMessages pages backwards from the newest row;
 * reset starts the paging over.
 */
public class IMSQLManager {
    private static final String TABLE = "im_message";
    /**
     * Each getPageMessages call returns at most 30 rows.
     */
    private static final int PAGE_SIZE = 30;

    private static DBHelper helper;
    private static Context helperContext;
    // The oldest row handed out so far (created, _id); null = nothing handed out yet.
    private static long[] pageStart;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // The database file is im_message.db at version 1. onUpgrade does nothing, so raising
            // the version would leave the existing table unchanged.
            super(context, "im_message.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the local insertion order and breaks ties between rows with the same created
            // value. id holds the server id, and com is stored as 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " id INTEGER, tag TEXT, type TEXT, message TEXT, message_type TEXT, com INTEGER,"
                    + " created INTEGER, send_status INTEGER, upload_name TEXT, upload_type TEXT,"
                    + " upload_url TEXT, upload_token TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        // One helper per application (a new application, e.g. in a new test, starts afresh).
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DBHelper(helperContext);
            // pageStart refers to rows of the previous application's database, so paging starts
            // over with the new one.
            pageStart = null;
        }
        // getWritableDatabase creates the file and runs onCreate the first time it is called.
        return helper.getWritableDatabase();
    }

    private static ContentValues values(IMMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("tag", message.getValue());
        values.put("type", message.getType());
        values.put("message", message.getMessage());
        // The enum is stored by constant name. Renaming a constant makes MessageType.valueOf throw
        // IllegalArgumentException when the old rows are read.
        values.put("message_type", message.getMessageType() == null ? null : message.getMessageType().name());
        values.put("com", message.isCom() ? 1 : 0);
        values.put("created", message.getCreated());
        values.put("send_status", message.getSendStatus());
        Upload upload = message.getUpload();
        // Without an upload the four upload columns are not put at all. They stay null on insert
        // and unchanged on update.
        if (upload != null) {
            values.put("upload_name", upload.getName());
            values.put("upload_type", upload.getType());
            values.put("upload_url", upload.getUrl());
            values.put("upload_token", upload.getToken());
        }
        return values;
    }

    private static IMMessage message(Cursor c) {
        IMMessage message = new IMMessage();
        message.setId(c.getInt(c.getColumnIndex("id")));
        message.setValue(c.getString(c.getColumnIndex("tag")));
        message.setType(c.getString(c.getColumnIndex("type")));
        message.setMessage(c.getString(c.getColumnIndex("message")));
        String messageType = c.getString(c.getColumnIndex("message_type"));
        message.setMessageType(messageType == null ? null : MessageType.valueOf(messageType));
        message.setCom(c.getInt(c.getColumnIndex("com")) == 1);
        message.setCreated(c.getLong(c.getColumnIndex("created")));
        message.setSendStatus(c.getInt(c.getColumnIndex("send_status")));
        // An Upload is rebuilt only when a name or a type is stored. A row holding only a token,
        // such as one patched by updateUploadTokenByTag with no upload, reads back with no Upload.
        if (c.getString(c.getColumnIndex("upload_name")) != null || c.getString(c.getColumnIndex("upload_type")) != null) {
            Upload upload = new Upload();
            upload.setName(c.getString(c.getColumnIndex("upload_name")));
            upload.setType(c.getString(c.getColumnIndex("upload_type")));
            upload.setUrl(c.getString(c.getColumnIndex("upload_url")));
            upload.setToken(c.getString(c.getColumnIndex("upload_token")));
            message.setUpload(upload);
        }
        return message;
    }

    public static void insertMessage(Context context, IMMessage message) {
        // Nothing stops duplicates, because tag has no unique constraint. Inserting the same tag
        // twice makes every later tag update and delete touch both rows.
        db(context).insert(TABLE, null, values(message));
    }

    /** Replaces the row stored under tag with the server's copy of the message. */
    public static void updateMessageByTag(Context context, String tag, IMMessage message) {
        // Every column from values(message) is overwritten, including id, which records the
        // server's id for the row. Upload columns are kept if the server copy has no upload.
        db(context).update(TABLE, values(message), "tag = ?", new String[]{tag});
    }

    public static void updateMessageSendStatu(Context context, String tag, int status) {
        ContentValues values = new ContentValues();
        values.put("send_status", status);
        db(context).update(TABLE, values, "tag = ?", new String[]{tag});
    }

    public static void updateUploadTokenByTag(Context context, String tag, String token) {
        ContentValues values = new ContentValues();
        values.put("upload_token", token);
        db(context).update(TABLE, values, "tag = ?", new String[]{tag});
    }

    public static void deleteMessageByTag(Context context, String tag) {
        db(context).delete(TABLE, "tag = ?", new String[]{tag});
    }

    public static void deleteMessageByMarkAndContent(Context context, String message, String tag) {
        // A row is removed only when both the text and the tag match.
        db(context).delete(TABLE, "message = ? AND tag = ?", new String[]{message, tag});
    }

    public static void deleteDateByTypeAndCreated(Context context, String type, long created) {
        // created is bound as a string, but the INTEGER column's affinity makes SQLite compare it
        // as a number.
        db(context).delete(TABLE, "type = ? AND created = ?", new String[]{type, String.valueOf(created)});
    }

    public static boolean isContainThisMessage(Context context, int id) {
        // LIMIT 1 makes this an existence check. Unconfirmed messages are stored with id 0, so
        // asking for id 0 is true whenever any unconfirmed message is stored.
        Cursor c = db(context).rawQuery("SELECT 1 FROM " + TABLE + " WHERE id = ? LIMIT 1",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The next older page (the newest on the first call), oldest first; empty when none is left. */
    public static synchronized List<IMMessage> getPageMessages(Context context) {
        // The first call takes the newest 30 rows. Later calls take rows strictly before
        // pageStart. For example, if the last page ended at created 1000 with _id 7, the next page
        // includes rows with created 999 and rows with created 1000 and _id up to 6.
        Cursor c = pageStart == null
                ? db(context).query(TABLE, null, null, null, null, null, "created DESC, _id DESC", String.valueOf(PAGE_SIZE))
                : db(context).query(TABLE, null, "created < ? OR (created = ? AND _id < ?)",
                        new String[]{String.valueOf(pageStart[0]), String.valueOf(pageStart[0]), String.valueOf(pageStart[1])},
                        null, null, "created DESC, _id DESC", String.valueOf(PAGE_SIZE));
        List<IMMessage> messages = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                messages.add(message(c));
                // Rows arrive newest first, so the final assignment leaves pageStart at the oldest
                // row returned. An empty page leaves it unchanged, and repeated calls then keep
                // returning empty.
                pageStart = new long[]{c.getLong(c.getColumnIndex("created")), c.getLong(c.getColumnIndex("_id"))};
            }
        } finally {
            c.close();
        }
        // Reversed so that each page runs oldest first.
        Collections.reverse(messages);
        return messages;
    }

    public static long getLastMessageTime(Context context) {
        Cursor c = db(context).rawQuery("SELECT MAX(created) FROM " + TABLE, null);
        try {
            // MAX over an empty table still returns one row, with NULL, so moveToFirst is true
            // even then.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The largest server id stored, 0 if none. */
    public static int getLastMessageId(Context context) {
        // Unconfirmed rows have id 0, so they never raise the maximum.
        Cursor c = db(context).rawQuery("SELECT MAX(id) FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static synchronized void reset(Context context) {
        // The context is not used. Only the paging position is cleared, and stored rows are
        // untouched.
        pageStart = null;
    }
}
