/*
 * SDKBridge.loginSuccCallback calls onLogin, then onRegister for register 1.
 */
package com.quavavia.sdklib.open;

/**
 * Told of each login, and of a new user's first one.
 */
public interface IHandlerCallback {
    void onLogin(boolean success);

    void onRegister(boolean success);
}
