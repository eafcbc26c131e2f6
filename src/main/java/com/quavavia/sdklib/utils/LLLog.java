/*
 * Sends error and debug messages to Android's Log only while the static DEBUG_LOG flag is on; e
 * without a tag uses LLSDK.
 */
package com.quavavia.sdklib.utils;

import android.util.Log;

/**
 * SDK log, written only while DEBUG_LOG is on.
 */
public class LLLog {
    /**
     * Static, so one switch turns logging on or off for the whole process.
     */
    public static boolean DEBUG_LOG = false;
    private static final String TAG = "LLSDK";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }
}
