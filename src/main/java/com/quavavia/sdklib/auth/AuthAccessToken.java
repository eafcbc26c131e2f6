/*
 * Mutable holder of the session: the logged-in flag, the server's UserInfo, the game's role data
 * and extra key-value data. SDKBridge reads the flag before showing its floating view and reads
 * UserInfo's register field after a login.
 */
package com.quavavia.sdklib.auth;

import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;

import java.util.HashMap;

/**
 * The signed-in user's state.
 */
public class AuthAccessToken {
    private boolean logged;
    private UserInfo userInfo;
    private RoleInfoReq roleInfoReq;
    private HashMap<String, String> extendData;

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public RoleInfoReq getRoleInfoReq() {
        return roleInfoReq;
    }

    public void setRoleInfoReq(RoleInfoReq roleInfoReq) {
        this.roleInfoReq = roleInfoReq;
    }

    public HashMap<String, String> getExtendData() {
        return extendData;
    }

    public void setExtendData(HashMap<String, String> extendData) {
        this.extendData = extendData;
    }

    /**
     * The user's uid, or "" when no user is kept.
     */
    public String getLoginUid() {
        // Never returns null, so callers can compare or concatenate without a check.
        return userInfo == null || userInfo.getUid() == null ? "" : userInfo.getUid();
    }
}
