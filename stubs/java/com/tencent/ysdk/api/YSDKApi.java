/*
 * Stand-in for YSDK (Tencent's sign-in and billing SDK), which no registry here serves: only what
 * this project calls. Logins always succeed unless failNextLogin is set; billing answers unpaid
 * unless a test calls setRechargePaid(true). Answers arrive on the main looper, as YSDK's do.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static final int FLAG_NOT_LOGGED = 3100;
    private static final Map<ePlatform, String> OPEN_IDS = new HashMap<>();
    private static UserListener userListener;
    private static UserLoginRet record;
    private static int nextLoginFlag;
    private static boolean rechargePaid;

    /**
     * Stub only: the next login answers this failure flag instead of signing in.
     */
    public static void failNextLogin(int flag) {
        nextLoginFlag = flag;
    }

    /**
     * Stub only, for a test's own call: recharge answers paid instead of unpaid.
     */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    /**
     * Signs in at once with made-up tokens and opens no QQ or WeChat screen, unlike YSDK, which
     * hands off to the chosen platform's sign-in; a platform keeps its open_id for the life of the
     * process.
     */
    public static void login(ePlatform platform) {
        log("login " + platform);
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform == ePlatform.QQ ? 1 : 2;
        if (nextLoginFlag != 0) {
            ret.flag = nextLoginFlag;
            ret.ret = 1;
            nextLoginFlag = 0;
        } else {
            if (!OPEN_IDS.containsKey(platform)) {
                OPEN_IDS.put(platform, newToken());
            }
            ret.open_id = OPEN_IDS.get(platform);
            ret.accessToken = newToken();
            ret.payToken = newToken();
            ret.refreshToken = newToken();
            ret.pf = platform == ePlatform.QQ ? "desktop_m_qq" : "desktop_m_wx";
            ret.pf_key = newToken();
            record = ret;
        }
        notifyLogin(ret);
    }

    /**
     * Copies the kept login into ret, or sets a non-zero flag and ret when there is none.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = FLAG_NOT_LOGGED;
            ret.ret = 1;
            return ret.flag;
        }
        ret.flag = 0;
        ret.ret = 0;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        ret.refreshToken = record.refreshToken;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        return 0;
    }

    public static void logout() {
        log("logout");
        record = null;
    }

    /**
     * A kept login reaches the new listener as a restored login.
     */
    public static void setUserListener(UserListener listener) {
        userListener = listener;
        if (record != null) {
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            notifyLogin(ret);
        }
    }

    /**
     * Ignores every argument but the listener and shows no pay screen, unlike YSDK, which opens
     * its payment view.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt,
                                final PayListener listener) {
        log("recharge " + saveValue);
        final PayRet ret = new PayRet();
        if (record == null) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED;
        } else {
            ret.payState = rechargePaid ? 0 : 1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /**
     * Only logs and keeps no listener, so its crash callbacks are never called, unlike YSDK, which
     * uses it to add data to crash reports.
     */
    public static void setBuglyListener(BuglyListener listener) {
        log("setBuglyListener");
    }

    /**
     * Only logs, and OnWakeupNotify is never called, unlike YSDK, which reads wake-ups from the
     * intent.
     */
    public static void handleIntent(Intent intent) {
        log("handleIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode);
    }

    /**
     * Only logs, as do the lifecycle calls below, where YSDK sets itself up in onCreate.
     */
    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    private static void notifyLogin(final UserLoginRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void log(String call) {
        Log.i(TAG, call);
    }
}
