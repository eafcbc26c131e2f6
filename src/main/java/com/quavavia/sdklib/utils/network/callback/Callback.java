/*
 * Abstract receiver for one request's events; parseResponse turns the raw body into the object
 * that onResponse receives.
 */
package com.quavavia.sdklib.utils.network.callback;

import com.quavavia.sdklib.utils.network.request.Call;
import com.quavavia.sdklib.utils.network.request.Request;

/**
 * Receives one request's events: onBefore, then onResponse or onError, then onAfter.
 */
public abstract class Callback {
    public abstract void onBefore(Request request);

    public abstract void onAfter();

    public abstract void onResponse(Object response);

    /**
     * The Call lets an error handler read the HTTP code, which tells a failed answer from no
     * answer.
     */
    public abstract void onError(Call call, Exception e);

    /**
     * Turns the response body into what onResponse receives.
     */
    public abstract Object parseResponse(String body);
}
