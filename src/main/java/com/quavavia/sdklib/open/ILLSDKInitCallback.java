/*
 * SDKBridge.SDKInitCall passes 0 when no usable answer arrived.
 */
package com.quavavia.sdklib.open;

public interface ILLSDKInitCallback {
    /**
     * @param code 1 when the SDK is ready
     */
    void onInitResponse(int code, String msg);
}
