/*
 * Typed get and put wrappers over one private SharedPreferences file named "PREFS", so all keys
 * share one namespace. Puts need a non-null context and write synchronously. Gets return the given
 * default when the context is null or the key is absent. Reading a key as a different type from
 * the one it was stored as throws ClassCastException.
 */
package io.newfaces.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    public static void putString(String keyString, String value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
        // commit writes to disk on the calling thread before it returns; its success flag is
        // discarded.
        prefs.edit().putString(keyString, value).commit();
    }

    public static void putBoolean(String keyString, boolean value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
        prefs.edit().putBoolean(keyString, value).commit();
    }

    public static void putInt(String keyString, int value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
        prefs.edit().putInt(keyString, value).commit();
    }

    public static void putLong(String keyString, long value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
        prefs.edit().putLong(keyString, value).commit();
    }

    public static void putFloat(String keyString, float value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
        prefs.edit().putFloat(keyString, value).commit();
    }

    /**
     * For example, a null context returns the given default at once without touching storage.
     */
    public static String getString(String keyString, String defaultValue, Context context) {
        String data = defaultValue;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
            data = prefs.getString(keyString, defaultValue);
        }

        return data;
    }

    public static boolean getBoolean(String keyString, boolean defaultValue, Context context) {
        boolean data = defaultValue;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
            data = prefs.getBoolean(keyString, defaultValue);
        }

        return data;
    }

    public static int getInt(String keyString, int defaultValue, Context context) {
        int data = defaultValue;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
            data = prefs.getInt(keyString, defaultValue);
        }

        return data;
    }

    public static long getLong(String keyString, long defaultValue, Context context) {
        long data = defaultValue;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
            data = prefs.getLong(keyString, defaultValue);
        }

        return data;
    }

    /**
     * A float keeps only about seven significant digits, so coordinates saved through putFloat
     * lose precision compared with a double.
     */
    public static float getFloat(String keyString, float defaultValue, Context context) {
        float data = defaultValue;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences("PREFS", context.MODE_PRIVATE);
            data = prefs.getFloat(keyString, defaultValue);
        }

        return data;
    }
}
