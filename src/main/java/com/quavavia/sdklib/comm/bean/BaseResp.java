/*
 * Base for server answers, filled by SDKBridge from the JSON's code and msg fields.
 */
package com.quavavia.sdklib.comm.bean;

/**
 * A server answer's code and msg; code 1 is success.
 */
public class BaseResp {
    /**
     * 0 until set, and also 0 when the answer lacks a code.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "code=" + code + " msg=" + msg;
    }
}
