/*
 * Provides static log and error entry points that take a tag and a message, plus a static list of
 * strings.
 */
package io.newfaces.util;

import java.util.ArrayList;

public class AppLog {
    private static ArrayList<String> entries = new ArrayList<String>();

    static public void log(String tag, String message) {
    }

    static public void error(String tag, String message) {
    }
}
