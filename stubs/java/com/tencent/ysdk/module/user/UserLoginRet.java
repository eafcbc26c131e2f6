/*
 * Stand-in for YSDK (Tencent's sign-in and billing SDK), which no registry here serves: only what
 * this project calls.
 */
package com.tencent.ysdk.module.user;

/**
 * A login result: flag 0 and ret 0 for a signed-in user.
 */
public class UserLoginRet {
    public int flag;
    public int ret;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;
    public String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "flag=" + flag + " ret=" + ret + " platform=" + platform + " open_id=" + open_id;
    }
}
