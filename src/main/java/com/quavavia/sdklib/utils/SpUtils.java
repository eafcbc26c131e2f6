/*
 * Reads and writes booleans and strings in one private preferences file, llsdk_sp, fetched again
 * on each call; a getter returns the default passed in when the key is absent.
 */
package com.quavavia.sdklib.utils;

import android.content.Context;

/**
 * Flags and values kept in the SDK's own SharedPreferences file.
 */
public class SpUtils {
    private static final String SP_NAME = "llsdk_sp";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get right after a set already sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
