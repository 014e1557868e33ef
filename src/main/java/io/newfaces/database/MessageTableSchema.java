/*
 * Defines the single message table of the local database and rebuilds it on upgrade.
 */
package io.newfaces.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * DB Helper class for the LocalMessageDB.
 */
public class MessageTableSchema {

    public static void createTable(SQLiteDatabase db) {
        // Every column except sysMsgType, image and imageUrl is not null, so an insert that omits
        // any of them fails; _id autoincrements.
        db.execSQL("create table message(_id integer primary key autoincrement, "
                + "message text not null, "
                + "senderId text not null,"
                + "recipientId text not null,"
                + "conversationId text not null,"
                + "status integer not null,"
                + "contentType integer not null,"
                + "sysMsgType integer,"
                + "time integer not null,"
                + "image BLOB,"
                + "imageUrl text,"
                + "messageId text not null);");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MessageTableSchema.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Ignores the version numbers: every upgrade drops the table with all its rows, then
        // recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS message");
        MessageTableSchema.createTable(db);
    }

}
