/*
 * One process-wide instance holds the session token, the game's and handler's callbacks and the
 * floating view. Server calls build a form map and post it through BaseCommonApi to the
 * LLSDK_SERVER_URL meta-data value plus a path (init, login, order). parseJson and fillBaseResp
 * turn the answers into BaseResp types, and the results go on to ILLSDKCallback on the main
 * thread. Global's context must be set first, through check or the app hooks, since the URL and
 * package name are read from it.
 */
package com.quavavia.sdklib.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavavia.sdklib.auth.AuthAccessToken;
import com.quavavia.sdklib.auth.UserInfo;
import com.quavavia.sdklib.comm.bean.BaseResp;
import com.quavavia.sdklib.common.Global;
import com.quavavia.sdklib.common.api.BaseCommonApi;
import com.quavavia.sdklib.common.api.ReqCallbackAbs;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.quavavia.sdklib.open.respinfo.OrderResp;
import com.quavavia.sdklib.open.respinfo.UserResp;
import com.quavavia.sdklib.utils.LLLog;
import com.quavavia.sdklib.utils.StringUtils;
import com.quavavia.sdklib.view.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared state and its calls to the game server and to the game.
 */
public class SDKBridge {
    private static final SDKBridge INSTANCE = new SDKBridge();
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Used as both the connect and the read limit on every server call.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Null until set; the login and floating-view code check for that.
     */
    private AuthAccessToken access;
    private ILLSDKCallback llsdkCallback;
    private IHandlerCallback handlerCallback;
    private IExceptionCallback exceptionCallback;
    /**
     * Sent as the init form's extends field; empty unless set.
     */
    private String initReqExtends = "";
    /**
     * The one view currently added, or null when none.
     */
    private View floatingView;

    public static SDKBridge get() {
        return INSTANCE;
    }

    public AuthAccessToken getAccess() {
        return access;
    }

    public void setAccess(AuthAccessToken access) {
        this.access = access;
    }

    public ILLSDKCallback getLlsdkCallback() {
        return llsdkCallback;
    }

    public void setLlsdkCallback(ILLSDKCallback llsdkCallback) {
        this.llsdkCallback = llsdkCallback;
    }

    public void setHandlerCallback(IHandlerCallback handlerCallback) {
        this.handlerCallback = handlerCallback;
    }

    public void setExceptionCallback(IExceptionCallback exceptionCallback) {
        this.exceptionCallback = exceptionCallback;
    }

    public void setInitReqExtends(String initReqExtends) {
        this.initReqExtends = initReqExtends;
    }

    public void check(Context context) {
        // Keeps the application context rather than the passed Context, which may be an Activity.
        Global.setContext(context.getApplicationContext());
    }

    public void appOnCreate(Application application) {
        Global.setContext(application);
    }

    public void appAttachBaseContext(Application application) {
        Global.setContext(application);
    }

    /**
     * A manifest meta-data value of the application, or null.
     */
    public String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any meta-data type is turned to text, e.g. a boolean true gives "true"; a missing
            // bundle, key or package gives null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isAd() {
        // True only for "true" in any case; a missing key gives false.
        return Boolean.parseBoolean(getMetaData(Global.getContext(), "LLSDK_AD"));
    }

    private String getServerUrl() {
        // Joined straight to paths such as "init", so the value needs its own trailing slash.
        return getMetaData(Global.getContext(), "LLSDK_SERVER_URL");
    }

    public void SDKInitCall(Context context, final ILLSDKInitCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("package", Global.getPackageName());
        params.put("version", Global.getVerName());
        params.put("extends", initReqExtends);
        // The context only drives the progress dialog through ReqCallbackAbs.
        new BaseCommonApi().post(getServerUrl() + "init", params, TIMEOUT_MS, new ReqCallbackAbs(context) {
            @Override
            public void onResponse(String responseInfo) {
                JSONObject object = parseJson(responseInfo);
                BaseResp resp = new BaseResp();
                fillBaseResp(resp, object);
                // E.g. {"code":1,"msg":"ok"} gives (1, "ok"); valid JSON without a code gives 0
                // and an empty msg; an empty or malformed body gives 0 with the init-failure text.
                callback.onInitResponse(resp.getCode(), object == null ? "初始化失败" : resp.getMsg());
            }

            @Override
            public void onError(boolean noAnswer) {
                // Network errors and non-200 statuses all become code 0, whatever noAnswer says.
                callback.onInitResponse(0, "初始化失败");
            }
        });
    }

    /**
     * @param params the login fields as "a=platform&b=openid&c=token"
     */
    public void commLogin(Context context, StringBuilder params, ReqCallbackAbs callback) {
        Map<String, String> form = new HashMap<>();
        // E.g. "a=qq&b=o1&c=t1" becomes a to qq, b to o1 and c to t1. Text after the first = is
        // kept whole, pairs with no key or no = are dropped, and a repeated key keeps its last
        // value. Nothing is URL-decoded before execute encodes it.
        for (String pair : params.toString().split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(pair.substring(0, split), pair.substring(split + 1));
            }
        }
        // Put last, so it replaces any package field in params.
        form.put("package", Global.getPackageName());
        new BaseCommonApi().post(getServerUrl() + "login", form, TIMEOUT_MS, callback);
    }

    public void commGetOrder(Context context, String uid, String packageName, OrderReq orderReq, ReqCallbackAbs callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // Uses the caller's packageName, not Global's.
        params.put("package", packageName);
        params.put("amount", String.valueOf(orderReq.getAmount()));
        new BaseCommonApi().post(getServerUrl() + "order", params, TIMEOUT_MS, callback);
    }

    /**
     * Null for an empty or malformed answer.
     */
    public UserInfo parseLogin(String responseInfo) {
        JSONObject object = parseJson(responseInfo);
        if (object == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        fillBaseResp(userInfo, object);
        // data is optional; inside it a missing uid or token becomes "" and a missing register
        // becomes 0. A non-null result can still carry a failure code, so callers check getCode.
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            userInfo.setUid(data.optString("uid"));
            userInfo.setToken(data.optString("token"));
            userInfo.setRegister(data.optInt("register"));
        }
        return userInfo;
    }

    /**
     * Null for an empty or malformed answer.
     */
    public OrderResp parseOrder(String responseInfo) {
        JSONObject object = parseJson(responseInfo);
        if (object == null) {
            return null;
        }
        OrderResp orderResp = new OrderResp();
        fillBaseResp(orderResp, object);
        // Same rules as parseLogin: a missing order_id gives "" and a missing mode 0.
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            orderResp.setOrderId(data.optString("order_id"));
            orderResp.setMode(data.optInt("mode"));
        }
        return orderResp;
    }

    /**
     * Empty input and text that is not a JSON object, such as an array, both give null; only the
     * latter is logged.
     */
    private static JSONObject parseJson(String responseInfo) {
        if (StringUtils.isEmpty(responseInfo)) {
            return null;
        }
        try {
            return new JSONObject(responseInfo);
        } catch (JSONException e) {
            LLLog.e("SDKBridge", "bad answer " + responseInfo);
            return null;
        }
    }

    private static void fillBaseResp(BaseResp resp, JSONObject object) {
        // A null object leaves code 0 and msg unset.
        if (object != null) {
            resp.setCode(object.optInt("code"));
            resp.setMsg(object.optString("msg"));
        }
    }

    /**
     * Tells the game, then the handler of the login, and of a new user's registration.
     */
    public void loginSuccCallback(UserResp userResp) {
        if (llsdkCallback != null) {
            // The game hears first, then the handler; each is skipped when unset.
            llsdkCallback.onLoginSuccess(userResp);
        }
        if (handlerCallback != null) {
            handlerCallback.onLogin(true);
            // Registration is read from the stored session, not from userResp, so access must hold
            // the new UserInfo before this call.
            UserInfo userInfo = access == null ? null : access.getUserInfo();
            if (userInfo != null && userInfo.getRegister() == 1) {
                handlerCallback.onRegister(true);
            }
        }
    }

    public void payFailedCallback(int code, String msg) {
        // Dropped silently when the game set no callback; the same holds for success.
        if (llsdkCallback != null) {
            llsdkCallback.onPayFailed(code, msg);
        }
    }

    public void paySuccCallback() {
        if (llsdkCallback != null) {
            llsdkCallback.onPaySuccess();
        }
    }

    /**
     * Passes uncaught exceptions to handleToSDKException, then to the handler that was there before.
     */
    public void initCrashHandler(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second call finds the CrashHandler already installed and does nothing, so reports are
        // not doubled; if another handler was set later, it gets wrapped anew.
        if (!(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    public void handleToSDKException(Thread thread, Throwable throwable) {
        // Always logged; the game's exception callback is optional.
        LLLog.e("SDKBridge", "exception on " + thread + ": " + throwable);
        if (exceptionCallback != null) {
            exceptionCallback.onException(thread, throwable);
        }
    }

    /**
     * Shows the SDK's floating view on the Activity while a user is logged in.
     */
    public void showFloatingView(Context context) {
        // Only an Activity can host the view, and only a logged-in session shows it.
        if (!(context instanceof Activity) || access == null || !access.isLogged()) {
            return;
        }
        // Removing the old view first keeps at most one on screen.
        dismissFloatingView(context);
        TextView view = new TextView(context);
        view.setText("LL");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        // Padding is in pixels, 24 on each side.
        view.setPadding(24, 24, 24, 24);
        ((Activity) context).addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        floatingView = view;
    }

    public void dismissFloatingView(Context context) {
        if (floatingView != null && floatingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        // Cleared even when the view had no parent.
        floatingView = null;
    }

    public void onSDKConfigurationChanged(Context context, Configuration configuration) {
        // Rebuilds the view on the new context only if one was showing; the configuration itself
        // is not read.
        if (floatingView != null) {
            showFloatingView(context);
        }
    }

    public void onSDKDestroy(Context context) {
        // Removes the floating view and closes any progress dialog tagged dialog_progress.
        dismissFloatingView(context);
        DialogManager.exitDialog(context, "dialog_progress");
    }

    public void onExit(Context context, ILLSDKExitListener exitListener, ILLSDKExitCallback exitCallback) {
        // Order: listener before, view removed, the game's callback if any, listener after;
        // exitListener must not be null.
        exitListener.onExitBefore();
        dismissFloatingView(context);
        if (exitCallback != null) {
            exitCallback.onExit();
        }
        exitListener.onExitAfter();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * 0 when the package is unknown.
     */
    public int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The int versionCode field; 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package is unknown.
     */
    public String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Also "" when the package has no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Non-static so it reaches this singleton's handleToSDKException.
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            handleToSDKException(thread, throwable);
            // Passing on lets the earlier handler, such as the platform default, still run; with
            // none, only the SDK report happens.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
