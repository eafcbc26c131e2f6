/*
 * Static holder for the application context set by SDKBridge's check, appOnCreate and
 * appAttachBaseContext; other SDK code reads package and version data through it.
 */
package com.quavavia.sdklib.common;

import android.content.Context;

import com.quavavia.sdklib.open.SDKBridge;

/**
 * The game's application context, once the SDK is set up.
 */
public class Global {
    private static Context context;

    public static void setContext(Context context) {
        Global.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Unlike the version getters, this throws NullPointerException if called before the context is
     * set.
     */
    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * 0 before the SDK is set up.
     */
    public static int getVerCode() {
        return context == null ? 0 : SDKBridge.get().getVerCode(context);
    }

    /**
     * "" before the SDK is set up.
     */
    public static String getVerName() {
        return context == null ? "" : SDKBridge.get().getVerName(context);
    }
}
