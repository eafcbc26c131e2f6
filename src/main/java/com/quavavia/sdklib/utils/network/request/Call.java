/*
 * Holder of one request's HTTP status code, which reads 0 until it is set.
 */
package com.quavavia.sdklib.utils.network.request;

/**
 * One request sent; its HTTP code stays 0 when no answer came.
 */
public class Call {
    private int httpCode;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
