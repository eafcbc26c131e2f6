/*
 * Stand-in for YSDK (Tencent's sign-in and billing SDK), which no registry here serves: only what
 * this project calls.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
