/*
 * Receives an exception that SDKBridge.handleToSDKException logged, with the thread it came from.
 */
package com.quavavia.sdklib.open;

public interface IExceptionCallback {
    void onException(Thread thread, Throwable throwable);
}
