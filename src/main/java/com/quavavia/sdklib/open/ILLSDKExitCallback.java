/*
 * Run by SDKBridge.onExit between the exit listener's before and after steps.
 */
package com.quavavia.sdklib.open;

public interface ILLSDKExitCallback {
    void onExit();
}
