/*
 * Opens the local message database file and hands table creation and version upgrades to
 * MessageTableSchema. SQLiteOpenHelper calls onCreate on first open and onUpgrade when
 * DATABASE_VERSION exceeds the stored version, so raising it wipes stored messages.
 */
package io.newfaces.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is the In App DB from the Chat Messages
 */

public class MessageDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messagetable.db";
    private static final int DATABASE_VERSION = 1;

    public MessageDbHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MessageTableSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MessageTableSchema.upgrade(db,oldVersion,newVersion);
    }
}
