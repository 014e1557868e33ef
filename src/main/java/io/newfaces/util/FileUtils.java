/*
 * Deletes the file or empty directory at a path, logs whether that succeeded, and returns the
 * result of File.delete.
 */
package io.newfaces.util;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        File f = new File(path);
        boolean deleted = f.delete();
        if (deleted) {
            AppLog.log("File", "Success Deleting file: " + path);
        } else {
            AppLog.log("File", "Error Deleting file: " + path);
        }

        return deleted;
    }
}
