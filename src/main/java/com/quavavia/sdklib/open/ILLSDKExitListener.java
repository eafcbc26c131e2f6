/*
 * SDKBridge.onExit calls onExitBefore first and onExitAfter last.
 */
package com.quavavia.sdklib.open;

/**
 * The SDK's own steps around an exit.
 */
public interface ILLSDKExitListener {
    void onExitBefore();

    void onExitAfter();
}
