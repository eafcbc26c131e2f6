/*
 * Stand-in for YSDK (Tencent's sign-in and billing SDK), which no registry here serves: only what
 * this project calls.
 */
package com.tencent.ysdk.module.pay;

/**
 * ret 0 with payState 0 is paid; a non-zero ret carries its reason in flag.
 */
public class PayRet {
    public int ret;
    public int flag;
    public int payState;
}
