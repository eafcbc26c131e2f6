/*
 * Process-wide singleton through which SDK code records whether a login is the first, whether it
 * registered, and a register user; each setter overwrites the last value.
 */
package com.quavavia.sdklib.auth;

/**
 * Login flags shared inside the SDK.
 */
public class SDKLibBridge {
    private static final SDKLibBridge INSTANCE = new SDKLibBridge();
    private boolean isFirstLogin;
    private boolean isRegisterLogin;
    private UserInfo tempRegisterUser;

    public static SDKLibBridge get() {
        return INSTANCE;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public void setIsRegisterLogin(boolean isRegisterLogin) {
        this.isRegisterLogin = isRegisterLogin;
    }

    public void setTempRegisterUser(UserInfo tempRegisterUser) {
        this.tempRegisterUser = tempRegisterUser;
    }
}
