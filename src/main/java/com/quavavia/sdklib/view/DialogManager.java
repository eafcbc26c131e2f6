/*
 * Keeps the SDK's dialogs in a static map by tag; showProgress shows a fresh non-cancelable
 * progress dialog under dialog_progress, and exitDialog removes a tag's dialog and dismisses it if
 * it is showing.
 */
package com.quavavia.sdklib.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's dialogs, each kept under a tag.
 */
public class DialogManager {
    private static final Map<String, Dialog> DIALOGS = new HashMap<>();

    public static void showProgress(Context context) {
        // A dialog needs an Activity window that is not finishing; for any other context the call
        // does nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Dismissing an earlier progress dialog first keeps them from stacking and keeps one map
        // entry per tag.
        exitDialog(context, "dialog_progress");
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
        DIALOGS.put("dialog_progress", dialog);
    }

    public static void exitDialog(Context context, String tag) {
        // The dialog is removed from the map even if it is no longer showing, so a stale entry
        // never lingers.
        Dialog dialog = DIALOGS.remove(tag);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
