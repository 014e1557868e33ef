package io.newfaces.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Content provider for the locally stored chat messages.
 */

public class MyMessageContentProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Callers such as LastMessageLoader pass this URI; its authority and path must match the
     * patterns added below.
     */
    public static final Uri contentUri =
            Uri.parse("content://io.newfaces.database.MyMessageContentProvider/todos");

    static {
        // The # wildcard matches only numeric segments, so a code-20 URI always ends in a row id.
        uriMatcher.addURI(
                "io.newfaces.database.MyMessageContentProvider", "todos", 10);
        uriMatcher.addURI(
                "io.newfaces.database.MyMessageContentProvider", "todos/#", 20);
    }

    private MessageDbHelper dbHelper;

    public boolean onCreate() {
        // SQLiteOpenHelper opens the database file lazily, on the first getWritableDatabase call.
        dbHelper = new MessageDbHelper(getContext());
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Runs before the URI check, so an unknown column throws IllegalArgumentException even for
        // a valid URI; a null projection passes and selects all columns.
        checkProjection(projection);
        queryBuilder.setTables("message");

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 10:
                break;
            case 20:
                // For a single-row URI the id becomes a WHERE term, which SQLiteQueryBuilder joins
                // to the caller's selection with AND.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(dbHelper.getWritableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on this URI, which the notifyChange calls
        // in the write methods trigger.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        long id;
        switch ( uriType ) {
            case 10 :
                id = database.insert("message", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse("todos/" + id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        switch (uriType) {
            case 10:
                rowsDeleted = database.delete("message", selection,
                        selectionArgs);
                break;
            case 20:
                String id = uri.getLastPathSegment();
                // With no extra selection only the id filters; otherwise both conditions are
                // joined with and, and selectionArgs bind only the caller's placeholders.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = database.delete("message",
                            "_id=" + id, null);
                } else {
                    rowsDeleted = database.delete("message",
                            "_id=" + id + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rowsUpdated;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriType) {
            case 10:
                rowsUpdated = database.update("message", values, selection,
                        selectionArgs);
                break;
            case 20:
                String id = uri.getLastPathSegment();
                // Mirrors delete: either the id alone or the id and the caller's selection limit
                // which rows receive the values.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = database.update("message", values, "_id=" + id,
                            null);
                } else {
                    rowsUpdated = database.update("message", values,
                            "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Inserts all rows inside one transaction, reusing one precompiled statement per row, so the
     * whole batch commits or none of it does.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsInserted;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriType) {
            case 10:
                database.beginTransaction();
                try {
                    String sql = "insert into message(conversationId,message,senderId,recipientId,contentType,sysMsgType,"+
                            "image,time,imageUrl,messageId,status) values (?,?,?,?,?,?,?,?,?,?,?)";
                    SQLiteStatement insert = database.compileStatement(sql);
                    for (ContentValues value : values) {
                        // Each value is bound as a string. A missing key gives null, which
                        // bindString rejects with IllegalArgumentException; the finally block then
                        // ends the transaction without marking it successful, and every row of the
                        // batch is rolled back.
                        insert.bindString(1,value.getAsString("conversationId"));
                        insert.bindString(2, value.getAsString("message"));
                        insert.bindString(3, value.getAsString("senderId"));
                        insert.bindString(4, value.getAsString("recipientId"));
                        insert.bindString(5, value.getAsString("contentType"));
                        insert.bindString(6, value.getAsString("sysMsgType"));
                        insert.bindString(7, value.getAsString("image"));
                        insert.bindString(8, value.getAsString("time"));
                        insert.bindString(9, value.getAsString("imageUrl"));
                        insert.bindString(10, value.getAsString("messageId"));
                        insert.bindString(11, value.getAsString("status"));
                        insert.execute();
                    }
                    insert.close();
                    database.setTransactionSuccessful();
                    // Reports the array length rather than counting executed inserts; an empty
                    // array returns 0 and inserts nothing.
                    rowsInserted = values.length;
                } finally {
                    database.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsInserted;
            default:
                // Unlike the other methods, an unmatched URI here, including a single-row URI,
                // raises UnsupportedOperationException.
                throw new UnsupportedOperationException("unsupported uri: " + uri);
        }
    }


    /**
     * Rejects any projection that names a column outside the table's twelve; duplicates are
     * harmless because both sides become sets.
     */
    private void checkProjection(String[] projection) {
        String[] available = {"message", "senderId", "recipientId","conversationId",
                "contentType", "time", "sysMsgType", "image", "imageUrl", "messageId", "status", "_id"};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
