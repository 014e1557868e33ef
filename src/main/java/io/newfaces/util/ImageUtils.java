package io.newfaces.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads, rotates and compresses the pictures the user sends in chat or sets as profile photo.
 */
public class ImageUtils {
    /** Longest side a picture is decoded to, so big camera photos don't exhaust memory. */
    private static final int MAX_DECODE_SIDE = 2048;
    /** Longest side of the compressed picture, small enough for a SQLite row and an intent extra. */
    private static final int MAX_UPLOAD_SIDE = 1024;
    /**
     * Quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * Decodes the picture behind a content:// or file:// uri, sampled down so that its longest
     * side is at most about 2048 pixels. Returns null when it can't be read.
     */
    public static Bitmap loadBitmap(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size. No pixels are allocated, and decodeStream returns
        // null.
        bounds.inJustDecodeBounds = true;
        decodeStream(uri, contentResolver, bounds);
        // The sizes stay at 0 or below when the stream could not be opened or holds no picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // The sample size doubles each time. Example: a 5000 px long side gives 5000, then 2500,
        // then 1250, which is within 2048, so the sample size is 4.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // A fresh stream is opened for the real decode, because the bounds pass has read and
        // closed the first one.
        return decodeStream(uri, contentResolver, options);
    }

    /**
     * The same as {@link #loadBitmap(Uri, ContentResolver)} for a file path.
     */
    public static Bitmap loadBitmap(String path, ContentResolver contentResolver) {
        if (path == null) {
            return null;
        }
        return loadBitmap(Uri.fromFile(new File(path)), contentResolver);
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) the picture needs: the MediaStore orientation
     * column for gallery pictures, else the EXIF orientation of a file. 0 when unknown.
     */
    public static int getOrientation(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        // A file uri has no MediaStore row, so its EXIF tag is read instead.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getExifOrientation(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                if (column >= 0) {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed.
                    return cursor.getInt(column);
                }
            }
        } catch (RuntimeException e) {
            // Providers without the column throw; the picture is then left unrotated.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * A copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // createBitmap shifts the rotated result back to start at 0,0. A 40x20 picture turned 90
        // degrees comes out 20x40. Filtering smooths the resampling.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap, scaled down first so that its longest side is at most 1024
     * pixels.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = bitmap;
        if (longest > MAX_UPLOAD_SIDE) {
            // Example: 2048x1536 gives a factor of 0.5 and 1024x768.
            float factor = (float) MAX_UPLOAD_SIDE / longest;
            // Math.max(1, …) keeps a very thin picture from rounding to a side of 0, which
            // createScaledBitmap rejects.
            scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * factor)),
                    Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also come out as 0, unrotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes the stream behind the uri with the given options; null when it can't be opened.
     */
    private static Bitmap decodeStream(Uri uri, ContentResolver contentResolver,
                                       BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // With inJustDecodeBounds set, only the options are filled and the result is null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
