/*
 * Shows a centred LLSDK text on a dark background. After SPLASH_MILLIS it reads
 * LLSDK_GAME_ACTIVITY from the application's meta-data through SDKBridge, starts that class in
 * this package and finishes.
 */
package com.quavavia.sdklib.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.quavavia.sdklib.open.SDKBridge;
import com.quavavia.sdklib.utils.LLLog;

/**
 * Shows a placeholder splash, then opens the game's Activity named by LLSDK_GAME_ACTIVITY.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashBefore();
    }

    /**
     * Protected, so a subclass can replace the splash; the no-argument Handler posts to the looper
     * of the thread running onCreate, the main one.
     */
    protected void splashBefore() {
        TextView splash = new TextView(this);
        splash.setText("LLSDK");
        splash.setTextSize(32);
        splash.setTextColor(Color.WHITE);
        splash.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String gameActivity = SDKBridge.get().getMetaData(SplashActivity.this, "LLSDK_GAME_ACTIVITY");
                LLLog.e("SplashActivity", "open game activity " + gameActivity);
                startActivity(new Intent().setComponent(new ComponentName(SplashActivity.this, gameActivity)));
                // Finishing leaves the splash off the back stack, so back from the game does not
                // return here.
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
