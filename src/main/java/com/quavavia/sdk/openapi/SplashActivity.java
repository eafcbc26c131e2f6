/*
 * A splash screen that lets only one instance drive YSDK at a time. The first instance calls
 * YSDKApi.onCreate, passes its intent on and continues the base splash. A second, different
 * instance only passes its intent and finishes. Later intents reach YSDKApi through onNewIntent.
 */
package com.quavavia.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

import com.quavavia.sdklib.utils.LLLog;
import com.tencent.ysdk.api.YSDKApi;

/**
 * 闪屏界面
 */
public class SplashActivity extends com.quavavia.sdklib.auth.SplashActivity {

    private final String tag = getClass().getSimpleName();

    /**
     * Static, so it outlives this Activity. It holds the splash instance that runs, until it is
     * destroyed.
     */
    private static Activity currentActivity = null;

    @Override
    protected void splashBefore() {
        // Only a different instance counts as a duplicate. The held instance running again goes on
        // normally.
        if(currentActivity != null && !currentActivity.equals(this)) {
            LLLog.d(tag, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");

            YSDKApi.handleIntent(getIntent());
            // Returns before super.splashBefore, so the base splash never runs for a duplicate.
            finish();
            return;
        }
        YSDKApi.onCreate(this);
        YSDKApi.handleIntent(getIntent());
        currentActivity = this;
        super.splashBefore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is held clears the field, so a duplicate finishing does not
        // release the running one.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YSDKApi.handleIntent(intent);
    }
}
