/*
 * Login result passed to the game's onLoginSuccess, built in one step: code and message go into
 * BaseResp through its setters, while uid and token are final and have only getters.
 */
package com.quavavia.sdklib.open.respinfo;

import com.quavavia.sdklib.comm.bean.BaseResp;

/**
 * What the game receives on login.
 */
public class UserResp extends BaseResp {
    private final String uid;
    private final String token;

    public UserResp(int code, String msg, String uid, String token) {
        setCode(code);
        setMsg(msg);
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
