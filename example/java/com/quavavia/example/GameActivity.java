/*
 * The game side of the SDK. onCreate registers this Activity as the SDK callback, starts init and
 * logs in once init answers 1. Every SDK answer goes through print, which logs it and keeps it in
 * lastResult for ExampleLauncher to poll. Lifecycle calls run the platform step first, then the
 * SDK's.
 */
package com.quavavia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quavavia.sdk.openapi.LLSDK;
import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.open.ILLSDKCallback;
import com.quavavia.sdklib.open.respinfo.UserResp;

/**
 * A game's Activity: it starts the SDK, prints what the SDK tells it and forwards its lifecycle.
 */
public class GameActivity extends Activity implements ILLSDKCallback {
    ILLApi sdk;
    /**
     * Volatile so a read from another thread sees the latest result; it starts empty, so no prefix
     * check passes early.
     */
    volatile String lastResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = LLSDK.getInstance();
        // Set before initSDK so a login started from the init callback already has a receiver.
        sdk.setLLSDKCallback(this);
        sdk.initSDK(this, (code, msg) -> {
            print("init " + code + " " + msg);
            // Any other code stops here, leaving lastResult at the init line.
            if (code == 1) {
                sdk.login(this);
            }
        });
    }

    void print(String result) {
        System.out.println("[game] " + result);
        lastResult = result;
    }

    @Override
    public void onLoginSuccess(UserResp userResp) {
        print("login uid " + userResp.getUid() + " token " + userResp.getToken());
    }

    @Override
    public void onLogout() {
        print("logout");
    }

    @Override
    public void onPaySuccess() {
        print("pay success");
    }

    @Override
    public void onPayFailed(int code, String msg) {
        print("pay failed " + code + " " + msg);
    }

    /**
     * Does not call super, so back alone never closes the game; finish happens only when the SDK
     * runs the exit callback.
     */
    @Override
    public void onBackPressed() {
        sdk.onKeyBack();
        sdk.onExit(() -> {
            print("exit");
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }
}
