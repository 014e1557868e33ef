package io.newfaces.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera app write a photo into this app's internal storage when there is no external
 * storage. Every uri opens the same file, getFilesDir()/temp_photo.jpg; nothing can be queried.
 */
public class InternalStorageContentProvider extends ContentProvider {
    public static final String AUTHORITY = "io.newfaces.provider.InternalStorageContentProvider";
    /**
     * Any path under this authority works, since openFile ignores the uri.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    @Override
    public boolean onCreate() {
        // Nothing to set up; the file is made on the first openFile.
        return true;
    }

    /**
     * Opens the temp photo for reading and writing, creating it if missing. "w" and modes with
     * "t" truncate it first.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);
        if (!file.exists()) {
            try {
                // The IOException becomes FileNotFoundException, the only checked exception
                // openFile may throw.
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        int flags = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        // Plain "w" also truncates, so a new photo never keeps leftover bytes from an older,
        // longer one; "rw" keeps the existing bytes.
        if ("w".equals(mode) || (mode != null && mode.contains("t"))) {
            flags |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return ParcelFileDescriptor.open(file, flags);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
