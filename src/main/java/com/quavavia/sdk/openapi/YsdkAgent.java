/*
 * Connects the game-facing SDK calls to YSDK for login and payment. It forwards the activity
 * lifecycle to YSDK and shows a QQ/WeChat login dialog. It trades a YSDK login for a server
 * account through SDKBridge. A purchase is a server order, then a YSDK recharge, then a server
 * balance check. Login results arrive in UserLoginListener, which either handles them at once or
 * parks them in loginRet until checkLoginState runs; both paths end in handleLoginResult. A
 * purchase runs pay, requestOrder, payWithExchange, checkBalance, sharing orderReq, orderId,
 * checkBalanceUrl and the login fields filled by recordLoginInfo, while failed checks are stored
 * and retried from init at a later start.
 */
package com.quavavia.sdk.openapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavavia.sdklib.auth.AuthAccessToken;
import com.quavavia.sdklib.auth.AuthActivity;
import com.quavavia.sdklib.auth.SDKLibBridge;
import com.quavavia.sdklib.auth.UserInfo;
import com.quavavia.sdklib.comm.bean.BaseResp;
import com.quavavia.sdklib.common.Global;
import com.quavavia.sdklib.common.api.BaseCommonApi;
import com.quavavia.sdklib.common.api.ReqCallbackAbs;
import com.quavavia.sdklib.open.IExceptionCallback;
import com.quavavia.sdklib.open.IHandlerCallback;
import com.quavavia.sdklib.open.ILLSDKExitCallback;
import com.quavavia.sdklib.open.ILLSDKExitListener;
import com.quavavia.sdklib.open.ILLSDKInitCallback;
import com.quavavia.sdklib.open.SDKBridge;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;
import com.quavavia.sdklib.open.respinfo.OrderResp;
import com.quavavia.sdklib.open.respinfo.UserResp;
import com.quavavia.sdklib.utils.LLLog;
import com.quavavia.sdklib.utils.ResourceUtils;
import com.quavavia.sdklib.utils.SpUtils;
import com.quavavia.sdklib.utils.StringUtils;
import com.quavavia.sdklib.utils.ToastUtils;
import com.quavavia.sdklib.utils.network.callback.Callback;
import com.quavavia.sdklib.utils.network.callback.StringCallback;
import com.quavavia.sdklib.utils.network.request.Call;
import com.quavavia.sdklib.utils.network.request.Request;
import com.quavavia.sdklib.view.DialogManager;
import com.lingleigame.ad.sdk.openapi.ILLADInitCallback;
import com.lingleigame.ad.sdk.openapi.SDKADAdapter;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and payment state live in plain instance fields that UI-thread runnables, YSDK listeners
 * and HTTP callbacks all read and write without locking.
 */
class YsdkAgent {
    private final String logTag = getClass().getSimpleName();
    /**
     * checkLoginState, logout, notifyLogout, pay and init cast this to Activity to post onto the
     * UI thread, so it must be an Activity for them; the lifecycle methods and dismissLoginDialog
     * check instanceof instead.
     */
    private Context context;
    /**
     * The token, openId, pf and pfKey fields are filled from YSDK's stored login record by
     * recordLoginInfo, and BalanceCheckApi reads them at request time.
     */
    private String accessToken;
    private String refreshToken;
    private String payToken;
    private String openId;
    private String pf;
    private String pfKey;
    /**
     * Taken from the order response in requestOrder and sent as billno by the live balance check
     * of that purchase.
     */
    private String orderId;
    /**
     * The balance-check endpoint from the latest order response, also saved under
     * sp_llsdk_check_balance_url so retries at the next start can post to it before any new order
     * exists.
     */
    private String checkBalanceUrl;
    /**
     * The raw platform number from the login record: 1 stores payToken and makes it the openkey, 2
     * stores refreshToken, and it is also sent as field a.
     */
    private int platform;
    /**
     * Set by a login-button tap so the next OnLoginNotify is handled immediately instead of being
     * parked; cleared after handling.
     */
    private boolean loginRequested;
    /**
     * Built on the first showLoginDialog call and reused by every later one.
     */
    private Dialog loginDialog;
    /**
     * The purchase in progress; payWithExchange converts its amount and the pay listener sends the
     * unconverted amount to the balance check.
     */
    private OrderReq orderReq;
    /**
     * True while a login result has arrived that nothing asked for yet; checkLoginState consumes
     * it.
     */
    private boolean pendingLogin;
    /**
     * The latest result given to OnLoginNotify, which may be null.
     */
    private UserLoginRet loginRet;
    /**
     * Set once checkLoginState has handled a parked result; from then on every OnLoginNotify is
     * handled at once.
     */
    private boolean loginHandled;

    /**
     * Puts a fresh AuthAccessToken into the shared SDKBridge before check runs, so a new agent
     * starts with no logged-in user.
     */
    YsdkAgent(Context context) {
        this.context = context;
        SDKBridge.get().setAccess(new AuthAccessToken());
        SDKBridge.get().check(context);
    }

    /**
     * Every login check in this class reads the shared SDKBridge token through here rather than
     * keeping its own copy.
     */
    AuthAccessToken getAccess() {
        return SDKBridge.get().getAccess();
    }

    /**
     * On the UI thread, first forces the shared token to logged out, then either handles a login
     * result YSDK delivered early or shows the login dialog.
     */
    void checkLoginState(Context context) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 检测登录状态
                if (getAccess() != null && getAccess().isLogged()) {
                    getAccess().setLogged(false);
                    getAccess().setUserInfo(null);
                }
                // 获取登录状态
                if (pendingLogin && !loginHandled) {
                    handleLoginResult(loginRet);
                    pendingLogin = false;
                    loginHandled = true;
                } else {
                    // The stored platform only decides the log line; the dialog opens either way,
                    // and since the logged flag was just cleared, showLoginDialog will build or
                    // show it.
                    ePlatform loginPlatform = getLoginPlatform();
                    if (loginPlatform == ePlatform.WX || loginPlatform == ePlatform.QQ) {
                        //已登录过
                        LLLog.e("YSDK-callback-login()-kkkkk");
                    } else {
                        LLLog.e("YSDK-callback-login()-未登录" + loginPlatform);
                    }
                    showLoginDialog();
                }
            }
        });
    }

    //获取登录平台
    ePlatform getLoginPlatform() {
        // YSDK fills ret from its stored record; only flag 0 maps the stored platform number,
        // anything else gives None.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    //注销
    void logout() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when no one is logged in. notifyLogout runs inline here because
                // Activity.runOnUiThread executes immediately on the UI thread, so the game's
                // onLogout fires before YSDKApi.logout.
                if (getAccess() != null && getAccess().isLogged()) {
                    notifyLogout();
                    YSDKApi.logout();
                }
            }
        });
    }

    /**
     * The reset and the game's onLogout happen only while logged in, so two calls in a row report
     * a single logout.
     */
    void notifyLogout() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAccess() != null && getAccess().isLogged()) {
                    getAccess().setLogged(false);
                    getAccess().setUserInfo(null);
                    if (SDKBridge.get().getLlsdkCallback() != null) {
                        SDKBridge.get().getLlsdkCallback().onLogout();
                    }
                }
            }
        });
    }


    void pay(Context context, OrderReq orderReq) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null order fails at once with code 2; otherwise the order is kept in the
                // orderReq field for the whole purchase and requestOrder starts it.
                if (orderReq == null) {
                    SDKBridge.get().payFailedCallback(2, "参数错误");
                } else {
                    YsdkAgent.this.orderReq = orderReq;
                    requestOrder();
                }
            }
        });
    }


    //初始化
    void init(final ILLSDKInitCallback callback, final Context context) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an ad SDK, SDKInitCall runs only after ad init reports code 1, passing its
                // extend data first; without one it runs straight away.
                if (SDKBridge.get().isAd()) { /** 存在广告SDK，判断广告SDK是否初始化成功 */
                    SDKADAdapter.get().readConfig(context);
                    SDKADAdapter.get().sdkAdInitApi(context, new ILLADInitCallback() {
                        @Override
                        public void onInitResponse(int code, String msg, String extendData) {
                            LLLog.e(logTag, "[LLSDK]-ad init code:" + code + " msg:" + msg);
                            if (code == 1) {
                                SDKBridge.get().setInitReqExtends(extendData);
                                SDKBridge.get().SDKInitCall(context, callback);
                            }
                        }
                    });
                } else {
                    SDKBridge.get().SDKInitCall(context, callback);
                }
                //设置ysdk hander
                SDKBridge.get().setHandlerCallback(new IHandlerCallback() {
                    @Override
                    public void onLogin(boolean success) {
                        //广告sdk登录事件上报
                        if (SDKBridge.get().isAd()) {
                            SDKADAdapter.get().sdkAdLoginApi(YsdkAgent.this.context);
                        }
                    }

                    @Override
                    public void onRegister(boolean success) {
                        //广告sdk注册事件上报
                        if (SDKBridge.get().isAd()) {
                            SDKADAdapter.get().sdkAdRegisterApi(YsdkAgent.this.context);
                        }
                    }
                });
                // ysdk init
                if (context instanceof Activity) {
                    YSDKApi.onCreate((Activity) context);
                }
                // 设置监听器CallBack
                YSDKApi.setBuglyListener(new BuglyCrashListener());
                YSDKApi.setUserListener(new UserLoginListener()); // 登陆回调
                // The retries do not wait for either init step; they read the stored records and
                // start their HTTP checks right away.
                List<PayFailedRecord> failedRecords = PayFailedHelper.loadFailedOrders(YsdkAgent.this.context);
                retryPendingRecords(YsdkAgent.this.context, failedRecords);          //重试之前失败的余额校验
            }
        });
    }

    //sdk 版本
    String getSdkVersion() {
        return SDKBridge.get().getSDKVersion();
    }

    void checkFirstStart() {
        // The flag defaults to true, so onFirstStart runs on the first call after install and the
        // stored false then blocks every later run.
        if (SpUtils.getBoolean(Global.getContext(), "sp_llsdk_first_start", true)) {
            onFirstStart();
            SpUtils.setBoolean(Global.getContext(), "sp_llsdk_first_start", false);
        }
    }

    //首次启动调用
    private void onFirstStart() {

    }

    //配置角色信息
    void setRoleInfo(RoleInfoReq req) {
        // Role info given while nobody is logged in is dropped, not kept for a later login.
        if (getAccess() != null && getAccess().isLogged()) {
            getAccess().setRoleInfoReq(req);
        }
    }

    //异常回调
    void setExceptionCallback(IExceptionCallback callback) {
        SDKBridge.get().setExceptionCallback(callback);
    }

    void handleException(Thread thread, Throwable throwable) {
        SDKBridge.get().handleToSDKException(thread, throwable);
    }

    //配置扩展信息
    void setExtendData(HashMap<String, String> map) {
        // Unlike setRoleInfo, extend data is stored on the token whether or not a user is logged
        // in.
        if (getAccess() != null) {
            getAccess().setExtendData(map);
        }
    }

    private void hideFloatingView() {
        SDKBridge.get().dismissFloatingView(context);
    }

    ////////////////////////////////////////////////////////activity生命周期////////////////////////////////////////////////////////

    void onStart() {

    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        LLLog.e("onActivityResult-" + requestCode + " " + resultCode);
    }

    void onConfigurationChanged(Configuration newConfig) {
        SDKBridge.get().onSDKConfigurationChanged(context, newConfig);
    }

    void onNewIntent(Intent intent) {
        // YSDK ：QQ空间和微信登录回调在此接收
        YSDKApi.handleIntent(intent);
    }

    void onCreate() {

    }

    /**
     * The floating view is shown on resume and hidden on pause and stop, so it is only up while
     * the activity is in front.
     */
    void onResume() {
        if (context instanceof Activity) {
            YSDKApi.onResume((Activity) context);
        }

        SDKBridge.get().showFloatingView(context);
    }

    void onPause() {
        if (context instanceof Activity) {
            YSDKApi.onPause((Activity) context);
        }

        hideFloatingView();
    }

    void onStop() {
        if (context instanceof Activity) {
            YSDKApi.onStop((Activity) context);
        }

        hideFloatingView();
    }

    void onRestart() {
        if (context instanceof Activity) {
            YSDKApi.onRestart((Activity) context);
        }
    }

    /**
     * YSDK is torn down before the shared bridge.
     */
    void onDestroy() {
        if (context instanceof Activity) {
            YSDKApi.onDestroy((Activity) context);
        }
        SDKBridge.get().onSDKDestroy(context);
    }

    void exit(ILLSDKExitListener exitListener, ILLSDKExitCallback sdkExitCallback) {
        SDKBridge.get().onExit(context, exitListener, sdkExitCallback);
    }

    /**
     * 处理登录回调结果
     */
    private void handleLoginResult(UserLoginRet loginRet) {
        // Called from OnLoginNotify and checkLoginState; a null result only shows a toast and,
        // unlike the other failures, does not reopen the login dialog.
        LLLog.e(logTag, "ysdk call back thread " + Thread.currentThread().getName());
        if (loginRet == null) {
            ToastUtils.showToast(context, "登录失败");
            return;
        }
        // Flag 0 goes to handleLoginSuccess; every listed failure flag gets its own tip, unknown
        // flags tip with code 0, and every failure reopens the dialog so the player can choose
        // again.
        switch (loginRet.flag) {
            case 0: {
                // 登录成功
                handleLoginSuccess();
            }
            break;
            case 1001: {
                showLoginTip(1001, "用户取消授权，请重试");
                showLoginDialog();
            }
            break;
            case 1002: {
                showLoginTip(1002, "QQ登录失败，请重试");
                showLoginDialog();
            }
            break;
            case 1003: {
                showLoginTip(1003, "网络异常，请重试");
                showLoginDialog();
            }
            break;
            case 1004: {
                showLoginTip(1004, "手机未安装手Q，请安装后重试");
                showLoginDialog();
            }
            break;
            case 1005: {
                showLoginTip(1005, "手机手Q版本太低，请升级后重试");
                showLoginDialog();
            }
            break;
            case 2000: {
                showLoginTip(2000, "手机未安装微信，请安装后重试");
                showLoginDialog();
            }
            break;
            case 2001: {
                showLoginTip(2001, "手机微信版本太低，请升级后重试");
                showLoginDialog();
            }
            break;
            case 2002: {
                showLoginTip(2002, "用户取消授权，请重试");
                showLoginDialog();
            }
            break;
            case 2003: {
                showLoginTip(2003, "用户拒绝了授权，请重试");
                showLoginDialog();
            }
            break;
            case 2004: {
                showLoginTip(2004, "微信登录失败，请重试");
                showLoginDialog();
            }
            break;
            case 3100: {
                showLoginTip(3100, "您尚未登录或者之前的登录已过期，请重试");
                showLoginDialog();
            }
            break;
            case 3101: {
                showLoginTip(3101, "您的账号没有进行实名认证，请实名认证后重试");
                showLoginDialog();
            }
            break;
            default: {
                showLoginTip(0, "登录失败");
                showLoginDialog();
            }
            break;
        }
    }

    /**
     * 显示登录提示
     */
    private void showLoginTip(int code, String msg) {
        // The toast and YSDK logout happen only while the shared token is logged out, so a late
        // failure notice never ends a live session.
        LLLog.e("ysdkLoginTip()-code:" + code + " msg:" + msg);
        if (getAccess() != null && !getAccess().isLogged()) {
            ToastUtils.showToast(context, msg);
            YSDKApi.logout();
        }
    }

    /**
     * YSDK登录成功处理
     */
    private void handleLoginSuccess() {
        // A second success notice while already logged in is only logged.
        if (getAccess() != null && getAccess().isLogged()) {
            LLLog.e("YSDK-callback-ysdkLoginSuccessHandle-已经登录过");
        } else {
            // The notified result's fields are not used here; YSDK's stored record is read again
            // and must have ret 0 to go on.
            UserLoginRet loginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(loginRet);
            if (loginRet.ret == 0) {
                // pathType 1 only changes the log text in recordLoginInfo.
                recordLoginInfo(loginRet, 1);
                // The server login body is a=platform&b=openId&c=accessToken; for platform 2,
                // openId u1 and token t9 it reads a=2&b=u1&c=t9.
                SDKBridge.get().commLogin(context, new StringBuilder().append("a=").append(platform).append("&b=").append(openId).append("&c=").append(accessToken), new ReqCallbackAbs(context) {
                    @Override
                    public void onError(boolean b) {
                        ToastUtils.showToast(context, "登录失败");
                        showLoginDialog();
                        YSDKApi.logout();
                    }

                    @Override
                    public void onResponse(String responseInfo) {
                        // Only server code 1 logs in; any other code toasts its message, while an
                        // unparsable reply or a request error toasts a generic one, and all three
                        // reopen the dialog and log out of YSDK.
                        UserInfo userInfo = SDKBridge.get().parseLogin(responseInfo);
                        LLLog.e("ysdkLoginSuccessHandle", "ysdkLoginSuccessHandle-login response->" + responseInfo + " \nUserInfo:" + (userInfo == null ? "null" : userInfo.toString()));
                        if (userInfo != null) {
                            if (userInfo.getCode() == 1) {
                                // Marks the token logged in, resets the register-flow flags in
                                // SDKLibBridge and blanks the password before storing the user
                                // info on the token.
                                AuthAccessToken access = SDKBridge.get().getAccess();
                                if (access != null) {
                                    access.setLogged(true);
                                    SDKLibBridge.get().setIsFirstLogin(false);
                                    SDKLibBridge.get().setIsRegisterLogin(false);
                                    SDKLibBridge.get().setTempRegisterUser(null);
                                    userInfo.setPassword("");
                                    access.setUserInfo(userInfo);
                                }
                                // The dialog closes before the game receives its login success
                                // callback.
                                dismissLoginDialog();
                                SDKBridge.get().loginSuccCallback(new UserResp(userInfo.getCode(), userInfo.getMsg(), userInfo.getUid(), userInfo.getToken()));
                            } else {
                                showLoginDialog();
                                YSDKApi.logout();
                                ToastUtils.showToast(context, userInfo.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(context, "登录失败");
                            showLoginDialog();
                            YSDKApi.logout();
                        }
                    }
                });

            } else {
                ToastUtils.showToast(context, "登录失败");
                showLoginDialog();
                YSDKApi.logout();
            }
        }
    }

    /**
     * 记录登录信息
     */
    private void recordLoginInfo(UserLoginRet loginRet, int pathType) {
        // A null record leaves every field unchanged. Only the token matching the platform is
        // written, so payToken or refreshToken can keep a value from an earlier login on the other
        // platform.
        if (loginRet != null) {
            platform = loginRet.platform;
            accessToken = loginRet.getAccessToken();
            switch (platform) {
                case 1: {
                    payToken = loginRet.getPayToken();
                }
                break;
                case 2: {
                    refreshToken = loginRet.getRefreshToken();
                }
                break;
                default:
                    break;
            }

            openId = loginRet.open_id;
            pf = loginRet.pf;
            pfKey = loginRet.pf_key;
            LLLog.e("YSDK-" + (pathType == 1 ? "ysdkLoginSuccessHandle()-YSDK登录成功" : "ysdk refresh token") + " platform:" + platform + " pf:" + pf);
        }
    }

    private void showLoginDialog() {
        LLLog.e(logTag, "ysdk show login dialog " + (getAccess() != null));
        // Nothing happens once logged in. Button taps set loginRequested so the OnLoginNotify that
        // follows is handled immediately.
        if (getAccess() == null || !getAccess().isLogged()) { //未登录
            LLLog.e(logTag, "ysdk show login dialog no login");
            if (loginDialog == null) {
                loginDialog = new Dialog(context, ResourceUtils.getStyleByName(context, "llsdk_dialog"));
                loginDialog.setCanceledOnTouchOutside(false);
                View view = View.inflate(context, ResourceUtils.getLayoutByName(context, "llsdk_ysdk_login_view"), null);
                loginDialog.setContentView(view);
                ImageView qqButton = view.findViewById(ResourceUtils.getIdByName(context, "ll_ysdk_qq_btn"));
                ImageView wxButton = view.findViewById(ResourceUtils.getIdByName(context, "ll_ysdk_wx_btn"));
                qqButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginRequested = true;
                        ToastUtils.showToast(context, "正在调起QQ登录");
                        YSDKApi.login(ePlatform.QQ);
                    }
                });
                wxButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginRequested = true;
                        ToastUtils.showToast(context, "正在调起微信登录");
                        YSDKApi.login(ePlatform.WX);
                    }
                });
                // With the back key consumed and outside touches off, the player cannot close the
                // dialog; only dismissLoginDialog does.
                loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent) {
                        if (keycode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
            LLLog.e(logTag, "ysdk show login dialog  is show " + loginDialog.isShowing());
            // A call while the dialog is already showing changes nothing; otherwise the window is
            // sized to fill the screen right after show().
            if (!loginDialog.isShowing()) {
                loginDialog.show();
                Window loginWindow = loginDialog.getWindow();
                if (loginWindow != null) {
                    WindowManager.LayoutParams lp = loginWindow.getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    loginWindow.setAttributes(lp);
                }
            }
        }
    }

    private void dismissLoginDialog() {
        // Activity.isDestroyed exists only from API 17, hence the version check; on that path a
        // finishing or destroyed activity skips the dismiss.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (loginDialog != null && loginDialog.isShowing() && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                loginDialog.dismiss();
            }
        } else {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
    }

    private void payWithExchange(int rate) {
        // rate is a percentage applied as amount * rate / 100, so 100 keeps the amount and a rate
        // of 10 turns 600 into 60. The login fields are refreshed from YSDK first because the
        // balance check sends them.
        LLLog.e(logTag, "[LLSDK]-ysdk pay exchange " + rate);
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        recordLoginInfo(loginRet, 2);
        String realAmount;
        try {
            realAmount = String.valueOf(orderReq.getAmount() * rate / 100);
            LLLog.e(logTag, "[LLSDK]-ysdk pay amount " + realAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The recharge uses the converted amount, while the balance check below sends the order's
        // original amount.
        YSDKApi.recharge("1", realAmount, false, new byte[0], "ysdkExt", new PayListener() {
            @Override
            public void OnPayNotify(PayRet payRet) {
                // Failures report code 99. With ret 0, payState 0 moves on to the balance check,
                // -1, 1 and 2 fail, and any other payState sends the game no callback.
                if (payRet == null) {
                    SDKBridge.get().payFailedCallback(99, "支付失败");
                } else { //处理payRet
                    LLLog.e("", "ysdkPay()-ret:" + payRet.ret + " payState:" + payRet.payState + " flag:" + payRet.flag);
                    if (payRet.ret == 0) {
                        switch (payRet.payState) {
                            case 0: { //支付成功
                                checkBalance(false, openId, orderId, String.valueOf(orderReq.getAmount()));
                            }
                            break;
                            case -1:
                            case 1:
                            case 2: {
                                SDKBridge.get().payFailedCallback(99, "支付失败");
                            }
                            break;
                            default:
                                break;
                        }
                    } else {
                        // A non-zero ret is sorted by flag; apart from 3100, every flag ends in
                        // the same code 99 failure.
                        switch (payRet.flag) {
                            // An expired login logs the user out and sends them back to the login
                            // dialog instead of reporting a pay failure, so the game gets no pay
                            // callback in this case.
                            case 3100: {
                                ToastUtils.showToast(context, "登录过期，请重新登录！");
                                logout();
                                showLoginDialog();
                            }
                            break;
                            case -1:
                            case 4001:
                            case 4002: {
                                SDKBridge.get().payFailedCallback(99, "支付失败");
                            }
                            break;
                            default:
                                SDKBridge.get().payFailedCallback(99, "支付失败");
                                break;
                        }
                    }
                }
            }
        });
    }

    //向服务端校验支付结果，失败时缓存订单以便重试
    private void checkBalance(final boolean isRetry, final String openId, final String orderId, final String amount) {
        // isRetry false is the live purchase, which shows a progress dialog and reports success or
        // failure to the game; true is a stored record, checked silently.
        BalanceCheckApi balanceCheckApi = new BalanceCheckApi();
        balanceCheckApi.requestBalance(openId, orderId, amount, new StringCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onBefore(Request request) {
                if (!isRetry) {
                    DialogManager.showProgress(context);
                }
            }

            @Override
            public void onAfter() {
                if (!isRetry) {
                    DialogManager.exitDialog(context, "dialog_progress");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Any request error stores the record for a later start, whether or not this call
                // was itself a retry.
                cacheBalanceRecord(openId, orderId, amount);
                LLLog.e("", "call->http code " + call.getHttpCode());
                if (!isRetry) {
                    SDKBridge.get().payFailedCallback(99, "支付失败");
                }
            }

            public void handleResponse(String responseInfo) {
                LLLog.e("llCheckBalance()-onResponse:" + responseInfo);
                BaseResp baseResp = parseBaseResp(responseInfo);
                // Only code 1 counts as verified. A failed retry is stored again; a passing retry
                // removes its stored record by order id.
                if (baseResp == null || baseResp.getCode() != 1) {
                    cacheBalanceRecord(openId, orderId, amount);
                    if (!isRetry) {
                        SDKBridge.get().payFailedCallback(99, "支付失败");
                    }
                } else {
                    if (!isRetry) {
                        SDKBridge.get().paySuccCallback();
                    } else {
                        PayFailedStore.getInstance(context).deleteByOrderId(orderId);
                    }
                }
            }
        });
    }

    private void cacheBalanceRecord(String openId, String orderId, String amount) {
        // Builds the record from the three values the retry needs and hands it to PayFailedHelper
        // for storage.
        PayFailedRecord record = new PayFailedRecord(openId, orderId, amount);
        PayFailedHelper.toggleFailedOrder(context, record);
    }

    private void retryPendingRecords(Context context, List<PayFailedRecord> records) {
        // A null list does nothing, and null entries are skipped.
        if (records != null) {
            // At start no order or login has been recorded yet: the last order's check URL and
            // YSDK's stored login are read back for the retries.
            checkBalanceUrl = SpUtils.getString(context, "sp_llsdk_check_balance_url", null);
            UserLoginRet loginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(loginRet);
            recordLoginInfo(loginRet, 2);
            int length = records.size();
            for (int i = 0; i < length; i++) {
                PayFailedRecord record = records.get(i);
                if (record == null) {
                    continue;
                }
                String createdAtStr = record.getCreateTime();
                // The creation time must be a 13-character millisecond string; any other length
                // leaves the record in the store without a check.
                if (!StringUtils.isEmpty(createdAtStr) && createdAtStr.length() == 13) {
                    // The age limit is 7 days, 604,800,000 ms, with fewer than 10 retries so far;
                    // an older or over-retried record is deleted instead of checked.
                    long createdAt = Long.parseLong(createdAtStr);
                    //验证存储时间和重试次数
                    if (System.currentTimeMillis() - createdAt < 7 * 24 * 60 * 60 * 1000 && record.getRetryCount() < 10) {
                        // Retries pass isRetry=true: no progress dialog and no pay callback to the
                        // game, because the original purchase flow is long finished. A failing
                        // retry goes back through cacheBalanceRecord; a passing one deletes it.
                        checkBalance(true, record.getOpenId(), record.getOrderId(), record.getAmount());
                    } else {
                        PayFailedStore.getInstance(context).deleteByOrderId(record.getOrderId());
                    }
                }
            }
        }
    }


    private void requestOrder() {
        AuthAccessToken access = SDKBridge.get().getAccess();
        // A missing token sends an empty uid to the order request.
        String loginUid = access == null ? "" : access.getLoginUid();

        SDKBridge.get().commGetOrder(context, loginUid, Global.getPackageName(), orderReq, new ReqCallbackAbs(context) {
            @Override
            public void onError(boolean b) {
                SDKBridge.get().payFailedCallback(201, "支付订单请求失败");
            }

            @Override
            public void onResponse(String responseInfo) {
                OrderResp orderResp = SDKBridge.get().parseOrder(responseInfo);
                LLLog.e("", "get order->" + responseInfo + " OrderResp:" + (orderResp == null ? "" : orderResp.toString()));
                // Code 1 with mode 1 hands the order to AuthActivity through its static mOrderReq
                // and the view_pay page; mode 2 fails with code 15; any other mode pays through
                // YSDK. A code other than 1 reaches the game with the server's own code and
                // message.
                if (orderResp == null) {
                    SDKBridge.get().payFailedCallback(201, "订单请求失败");
                } else {
                    if (orderResp.getCode() == 1) {
                        if (orderResp.getMode() == 1) {
                            AuthActivity.mOrderReq = orderReq;
                            context.startActivity(new Intent(context, AuthActivity.class)
                                    .putExtra("intent_start_pager", "view_pay"));
                        } else if (orderResp.getMode() == 2) {
                            SDKBridge.get().payFailedCallback(15, "支付模式错误");
                        } else {
                            // orderId and the check URL are stored before paying because the pay
                            // listener and BalanceCheckApi read them later.
                            orderId = orderResp.getOrderId();
                            YSDKOrderExt orderExt = parseOrderExt(responseInfo);
                            int exchangeRate = 0;
                            if (orderExt != null) {
                                checkBalanceUrl = orderExt.getCheckBalanceUrl();
                                SpUtils.setString(context, "sp_llsdk_check_balance_url", checkBalanceUrl);
                                exchangeRate = orderExt.getExchangeRate();
                            }
                            // A null extension, or a rate of 0, ends at 100, which leaves the
                            // amount unchanged.
                            if (exchangeRate == 0) {
                                exchangeRate = 100;
                            }
                            ToastUtils.showToast(context, "正在调起支付");
                            payWithExchange(exchangeRate);
                        }
                    } else {
                        SDKBridge.get().payFailedCallback(orderResp.getCode(), orderResp.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Reads the enclosing agent's login fields at call time, so a retry sends the current platform
     * and tokens and only openId, order id and amount come from the stored record.
     */
    private class BalanceCheckApi extends BaseCommonApi {
        void requestBalance(String uid, String orderId, String amount, Callback callback) {
            Map<String, String> params = new HashMap<>();
            params.put("openid", uid);
            // openkey is payToken for platform 1 and accessToken for any other platform.
            params.put("openkey", platform == 1 ? payToken : accessToken);
            params.put("pf", pf);
            params.put("pfkey", pfKey);
            params.put("amt", amount);
            params.put("billno", orderId);
            params.put("a", String.valueOf(platform));
            // Posts to the URL taken from the last order response; the timeout is 120000 ms (two
            // minutes).
            post(checkBalanceUrl, params, 120000, callback);
        }
    }

    private BaseResp parseBaseResp(String responseInfo) {
        // Returns null for empty or non-JSON text; a missing code or msg field is simply not set
        // on the result.
        BaseResp resp = null;
        if (!TextUtils.isEmpty(responseInfo)) {
            try {
                BaseResp parsed = new BaseResp();
                JSONObject object = new JSONObject(responseInfo);
                if (object.has("code")) {
                    parsed.setCode(object.getInt("code"));
                }
                if (object.has("msg")) {
                    parsed.setMsg(object.getString("msg"));
                }
                resp = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * 解析订单扩展信息
     */
    private YSDKOrderExt parseOrderExt(String responseInfo) {
        // Reads url and exchange_rate from the data object; valid JSON without data still gives an
        // empty extension, not null. The rate is cut to an int, so 12.9 becomes 12, and a bad rate
        // is logged and left unset.
        YSDKOrderExt orderExt = null;
        if (!TextUtils.isEmpty(responseInfo)) {
            try {
                YSDKOrderExt parsed = new YSDKOrderExt();
                JSONObject object = new JSONObject(responseInfo);
                if (object.has("data")) {
                    object = object.getJSONObject("data");
                    if (object != null) {
                        if (object.has("url")) {
                            parsed.setCheckBalanceUrl(object.getString("url"));
                        }
                        if (object.has("exchange_rate")) {
                            try {
                                int rate = (int) object.getDouble("exchange_rate");
                                parsed.setExchangeRate(rate);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LLLog.e("[LLSDK]-ysdk pay exchange_rate exception");
                            }
                        }
                    }
                }
                orderExt = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderExt;
    }

    /**
     * Each result is stored in loginRet; it is handled now if a button tap asked for it or
     * checkLoginState already consumed a parked one, otherwise it waits with pendingLogin set.
     */
    private class UserLoginListener implements UserListener {

        // 登录结果回调
        @Override
        public void OnLoginNotify(UserLoginRet msg) {
            LLLog.e("YSDK-callback-OnLoginNotify->" + (msg != null ? msg.toString() : ""));
            loginRet = msg;
            if (loginRequested) {
                pendingLogin = false;
                handleLoginResult(loginRet);
                loginRequested = false;
            } else if (loginHandled) {
                pendingLogin = false;
                handleLoginResult(loginRet);
                loginRequested = false;
            } else {
                pendingLogin = true;
            }
        }

        /**
         * Wakeup and relation notices are only logged.
         */
        @Override
        public void OnWakeupNotify(WakeupRet msg) {
            LLLog.e("YSDK-callback-OnWakeupNotify->" + (msg != null ? msg.toString() : ""));
        }

        @Override
        public void OnRelationNotify(UserRelationRet msg) {
            LLLog.e("YSDK-callback-OnRelationNotify->" + (msg != null ? msg.toString() : ""));
        }
    }

    /**
     * Adds no extra message and no extra data to crash reports.
     */
    private class BuglyCrashListener implements BuglyListener {
        @Override
        public String OnCrashExtMessageNotify() {
            return null;
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            return new byte[0];
        }
    }
}
