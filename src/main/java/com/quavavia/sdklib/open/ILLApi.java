/*
 * GameActivity calls setLLSDKCallback, then initSDK, then login, setRoleData and pay, and passes
 * Activity lifecycle, back and exit events through; getAuth exposes the session state.
 */
package com.quavavia.sdklib.open;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.quavavia.sdklib.auth.AuthAccessToken;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;

import java.util.HashMap;

/**
 * What a game calls on the SDK.
 */
public interface ILLApi {
    void setLLSDKCallback(ILLSDKCallback illsdkCallback);

    /**
     * Returns ILLApi, so calls can be chained.
     */
    ILLApi initSDK(Context context, ILLSDKInitCallback illsdkInitCallback);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    int getApkVersionCode();

    String getApkVersionName();

    int getApkVersionCode(Context context);

    String getApkVersionName(Context context);

    void login(Context activityContext);

    void setRoleData(RoleInfoReq req);

    void switchAccount();

    void pay(Context activityContext, OrderReq orderReq);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onKeyBack();

    void onDestory();

    void onExit();

    /**
     * The callback form gives the caller a point to finish the Activity, as GameActivity does.
     */
    void onExit(ILLSDKExitCallback illsdkExitCallback);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void setExtendedData(HashMap<String, String> extendData);

    void setExceptionCallback(IExceptionCallback exceptionCallback);

    void handleToSDKException(Thread t, Throwable e);

    void appOnCreate(Application application);

    void appAttachBaseContext(Application application);

    /**
     * The AuthAccessToken with the login flag, user and role data.
     */
    AuthAccessToken getAuth();
}
