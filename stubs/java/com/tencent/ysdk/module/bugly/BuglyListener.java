/*
 * Stand-in for YSDK (Tencent's sign-in and billing SDK), which no registry here serves: only what
 * this project calls.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
