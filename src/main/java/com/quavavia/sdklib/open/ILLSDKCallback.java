/*
 * Where the SDK reports login, logout and payment outcomes to the game.
 */
package com.quavavia.sdklib.open;

import com.quavavia.sdklib.open.respinfo.UserResp;

/**
 * The game's account and payment callback.
 */
public interface ILLSDKCallback {
    void onLoginSuccess(UserResp userResp);

    void onLogout();

    void onPaySuccess();

    void onPayFailed(int code, String msg);
}
