/*
 * Finds a resource id from its name and type with Resources.getIdentifier, searching the context's
 * own package.
 */
package com.quavavia.sdklib.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of the game's package.
 */
public class ResourceUtils {
    public static int getStyleByName(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutByName(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdByName(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * getIdentifier gives 0 when no resource of that name and type exists, so a misspelt name
     * yields id 0 instead of an exception.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
