/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only what this project calls.
 * It inits once its config is read, and logs each event it is given to report.
 */
package com.lingleigame.ad.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class SDKADAdapter {
    private static final String TAG = "SDKADAdapter";
    private static final SDKADAdapter INSTANCE = new SDKADAdapter();
    private String channel;

    public static SDKADAdapter get() {
        return INSTANCE;
    }

    public void readConfig(Context context) {
        channel = context.getPackageName();
    }

    /**
     * Answers code 1 with the ad channel as extendData once readConfig ran, else code 0.
     */
    public void sdkAdInitApi(Context context, ILLADInitCallback callback) {
        if (channel == null) {
            callback.onInitResponse(0, "config not read", "");
        } else {
            callback.onInitResponse(1, "ok", "{\"ad_channel\":\"" + channel + "\"}");
        }
    }

    public void sdkAdLoginApi(Context context) {
        Log.i(TAG, "report login");
    }

    public void sdkAdRegisterApi(Context context) {
        Log.i(TAG, "report register");
    }
}
