/*
 * Login answer from SDKBridge.parseLogin: BaseResp's code and msg plus the uid, token and register
 * flag taken from the answer's data object.
 */
package com.quavavia.sdklib.auth;

import com.quavavia.sdklib.comm.bean.BaseResp;

/**
 * The server's login answer.
 */
public class UserInfo extends BaseResp {
    private String uid;
    private String token;
    private String password;
    /**
     * 0 when the answer has no data or no register field.
     */
    private int register;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 1 when this login registered the user.
     */
    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }

    @Override
    public String toString() {
        // Leaves token and password out of the text.
        return super.toString() + " uid=" + uid + " register=" + register;
    }
}
