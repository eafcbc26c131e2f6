/*
 * Passes the body through unchanged, so onResponse receives it as a String.
 */
package com.quavavia.sdklib.utils.network.callback;

/**
 * A callback whose response is the body text.
 */
public abstract class StringCallback extends Callback {
    @Override
    public Object parseResponse(String body) {
        return body;
    }
}
