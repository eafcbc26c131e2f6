/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only what this project calls.
 */
package com.lingleigame.ad.sdk.openapi;

public interface ILLADInitCallback {
    void onInitResponse(int code, String msg, String extendData);
}
