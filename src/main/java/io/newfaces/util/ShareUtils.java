package io.newfaces.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;

/**
 * Shares a picture with a text on Facebook, on WhatsApp or with any app the user picks. The
 * picture is written to a file under the app's external cache directory, which the receiving
 * app reads through a file:// uri. When Facebook or WhatsApp is not installed, the chooser opens
 * instead.
 */
public class ShareUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Shares the image, saved as fileName, and the link with the Facebook app.
     */
    public static void shareOnFacebook(Activity activity, Bitmap image, String fileName, String link) {
        Intent intent = buildSendIntent(activity, image, fileName);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startInPackage(activity, intent, FACEBOOK_PACKAGE);
    }

    /**
     * Shares the image, saved as fileName, and the text with WhatsApp.
     */
    public static void shareOnWhatsApp(Activity activity, Bitmap image, String fileName, String text) {
        Intent intent = buildSendIntent(activity, image, fileName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startInPackage(activity, intent, WHATSAPP_PACKAGE);
    }

    /**
     * Shares the image, saved as fileName, with subject and text through the chooser.
     */
    public static void shareImageWithSubject(Bitmap image, Activity activity, String fileName,
                                             String subject, String text) {
        Intent intent = buildSendIntent(activity, image, fileName);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(activity, intent);
    }

    /**
     * The user's profile picture if the image loader has it cached (memory or disk), else the
     * profile placeholder. Nothing is downloaded: this runs on the main thread.
     */
    public static Bitmap getProfileImage(ParseUser user, Context context) {
        // Before init the loader has no caches to query, so the placeholder is returned.
        if (user != null && ImageLoader.getInstance().isInited()) {
            ImageLoader loader = ImageLoader.getInstance();
            // The full picture is tried before the thumbnail, each first in memory and then on
            // disk.
            for (String field : new String[]{"picture", "thumbPicture"}) {
                ParseFile file = user.getParseFile(field);
                String url = file == null ? null : file.getUrl();
                if (url == null) {
                    continue;
                }
                // Memory-cache keys start with the url and add the loaded size, so this lookup
                // finds entries of any size for the url.
                List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
                if (!cached.isEmpty()) {
                    // The first match is used, whatever size it was cached at.
                    return cached.get(0);
                }
                File onDisk = DiskCacheUtils.findInCache(url, loader.getDiskCache());
                if (onDisk != null) {
                    // The disk copy goes through loadBitmap, so it is sampled down to a long side
                    // of about 2048 px at most.
                    Bitmap bitmap = ImageUtils.loadBitmap(onDisk.getPath(), context.getContentResolver());
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.img_profile_placeholder);
    }

    /**
     * The user's "name", or "" when there is no user or no name.
     */
    public static String getDisplayName(ParseUser user) {
        String name = user == null ? null : user.getString("name");
        return name == null ? "" : name;
    }

    /**
     * Whether the app runs as pro. The flag is the one kept on the device
     * ({@code NewFacesApp.isProVersion}); the user argument is not read.
     */
    public static boolean isProUser(ParseUser user) {
        return NewFacesApp.isProVersion(NewFacesApp.getInstance());
    }

    /**
     * An ACTION_SEND intent carrying the image as a stream, or a plain text intent when the image
     * is missing or can't be written.
     */
    private static Intent buildSendIntent(Context context, Bitmap image, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null image and a failed write both give the text-only intent.
        File file = image == null ? null : writeImage(context, image, fileName);
        if (file != null) {
            // The type follows the extension writeImage settled on: .png, or else .jpg or .jpeg.
            intent.setType(file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    /**
     * Writes the image into the external cache directory (the files directory, made world
     * readable, when there is no external storage). Null when writing fails.
     */
    private static File writeImage(Context context, Bitmap image, String fileName) {
        // Every character other than a letter, a digit, ".", "_" or "-" becomes "_", so a "/"
        // can't lead out of the directory. Example: "my pic/1.png" becomes "my_pic_1.png".
        String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        // A leading dot would make a hidden file, and an empty name would be a bare extension.
        // Both get the prefix "share", so ".png" becomes "share.png".
        if (name.isEmpty() || name.startsWith(".")) {
            name = "share" + name;
        }
        String lower = name.toLowerCase();
        boolean png = lower.endsWith(".png");
        // Any other extension stays in the name and ".jpg" is added. "pic.gif" becomes
        // "pic.gif.jpg" and is written as JPEG.
        if (!png && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) {
            name = name + ".jpg";
        }

        // getExternalCacheDir gives null when external storage is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // A file of the same name is overwritten, so each name holds only the last picture shared
        // under it.
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to JPEG. PNG is lossless and ignores it.
            image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            file.setReadable(true, false);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void startInPackage(Activity activity, Intent intent, String packageName) {
        // With the package set, a missing app makes startActivity throw ActivityNotFoundException,
        // which is caught below.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The package is cleared so that the chooser lists every app that takes the intent.
            intent.setPackage(null);
            startChooser(activity, intent);
        }
    }

    private static void startChooser(Activity activity, Intent intent) {
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
