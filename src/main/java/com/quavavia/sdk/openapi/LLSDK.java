/*
 * A single public entry object that implements ILLApi and passes the game's login, payment, role,
 * extended-data, exception and Activity lifecycle calls on to a YsdkAgent. The shared state is the
 * static sLLSDK instance, the mInitialized flag and the mAuth agent. Call initSDK first: before it
 * runs, and after teardown, mAuth is null, so the forwarding methods do nothing, getSDKVersion
 * returns an empty string and getAuth returns null. onDestory and onExit clear the flag and drop
 * both the agent and the held instance, so the next getInstance builds a new LLSDK that needs
 * initSDK again. Callback setting, version lookups and Application hooks go straight to SDKBridge
 * or Global and work without initSDK.
 */
package com.quavavia.sdk.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.quavavia.sdklib.auth.AuthAccessToken;
import com.quavavia.sdklib.common.Global;
import com.quavavia.sdklib.open.IExceptionCallback;
import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.open.ILLSDKCallback;
import com.quavavia.sdklib.open.ILLSDKExitCallback;
import com.quavavia.sdklib.open.ILLSDKExitListener;
import com.quavavia.sdklib.open.ILLSDKInitCallback;
import com.quavavia.sdklib.open.LLService;
import com.quavavia.sdklib.open.SDKBridge;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;
import com.quavavia.sdklib.utils.LLLog;

import java.util.HashMap;

public class LLSDK implements ILLApi {
	/**
	 * The held singleton. getInstance and initSDK set it, and onDestory and the exit listener in
	 * onExit clear it.
	 */
	private static LLSDK sLLSDK;
	/**
	 * True from initSDK until onDestory or the before-exit step of onExit. getInstance throws away
	 * any held instance whose flag is false.
	 */
	private boolean mInitialized;
	private ILLSDKInitCallback illsdkInitCallback;
	/**
	 * Created in initSDK and set back to null on teardown. Every forwarding method checks it for
	 * null first.
	 */
	private YsdkAgent mAuth;

	/**
	 * Private, so outside code gets instances only through getInstance.
	 */
	private LLSDK(){
	}

	/**
	 * Replaces the held instance whenever it is not initialized. initSDK holds the instance that it
	 * is called on again.
	 */
	public static synchronized ILLApi getInstance() {
		LLLog.e("LLSDK", "LLSDK->call-getInstance()");
		if (sLLSDK == null) {
			sLLSDK = new LLSDK();
			LLLog.e("LLSDK", "llsdk->getInstance()-sLLSDK == null- mInitialized");
		} else if (!sLLSDK.initialized()) {
			LLLog.e("LLSDK", "llsdk->getInstance()-sLLSDK.mInitialized()- mInitialized");
			sLLSDK = new LLSDK();
		}
		LLLog.e("LLSDK", "llsdk->getInstance() initialized:"+sLLSDK.initialized());
		return sLLSDK;
	}

	@Override
	public void setLLSDKCallback(ILLSDKCallback illsdkCallback) {
		// Needs no agent, so it can be called before initSDK.
		SDKBridge.get().setLlsdkCallback(illsdkCallback);
	}

	/**
	 * 初始化SDK
	 * @param context Activity或者Application的上下文句柄
	 * @param illsdkInitCallback 初始化的响应回调
	 * @return ILLApi对象
	 */
	@Override
	public ILLApi initSDK(Context context, ILLSDKInitCallback illsdkInitCallback) {
		LLLog.e("LLSDK", "LLSDK->call-initSDK(Context, ILLSDKInitCallback)");
		// Stored before init runs, because init hands this field to the agent.
		this.illsdkInitCallback = illsdkInitCallback;
		// Each initSDK call makes a new agent and replaces any earlier one on this instance.
		mAuth = new YsdkAgent(context);
		LLLog.e("LLSDK", "llsdk->init()- before-initialized:"+initialized());
		// Held and marked initialized before init(context) runs, so getInstance keeps this instance
		// even if init throws part way.
		sLLSDK = this;
		sLLSDK.setInitialized(true);
		LLLog.e("LLSDK", "llsdk->init()- after-initialized:"+initialized());
		init(context);
		return sLLSDK;
	}

	/**
	 * 设置是否输入调试日志
	 * @param debug 是否输入调试日志
	 */
	@Override
	public void setDebugMode(boolean debug){
		LLLog.e("LLSDK", "LLSDK->call-setDebugMode()");
		// A static flag, so it changes logging for every LLLog caller, not only this instance.
		LLLog.DEBUG_LOG = debug;
	}
	
	/**
	 * Steps in order: set up the crash handler with the context, run the agent's first-start
	 * check, start LLService, then give the agent the init callback saved by initSDK.
	 */
	private void init(final Context context) {
		SDKBridge.get().initCrashHandler(context);
		mAuth.checkFirstStart();
		context.startService(new Intent(context, LLService.class));
		mAuth.init(illsdkInitCallback, context);
	}

	private boolean initialized() {
		return mInitialized;
	}
	
	private void setInitialized(boolean initialized) {
		mInitialized = initialized;
	}
	
	/**
	 * 获取SDK版本
	 * @return SDK版本
	 */
	@Override
	public String getSDKVersion() {
		LLLog.e("LLSDK", "LLSDK->call-getSDKVersion()");
		// Returns an empty string instead of null when no agent exists.
		return mAuth != null ? mAuth.getSdkVersion() : "";
	}

	@Override
	public int getApkVersionCode() {
		// Reads Global with no Context. The Context overloads ask SDKBridge instead.
		return Global.getVerCode();
	}

	@Override
	public String getApkVersionName() {
		return Global.getVerName();
	}

	@Override
	public int getApkVersionCode(Context context) {
		return SDKBridge.get().getVerCode(context);
	}

	@Override
	public String getApkVersionName(Context context) {
		return SDKBridge.get().getVerName(context);
	}

	/**
	 * 发起登录请求
	 * @param activityContext Activity的上下文
	 */
	@Override
	public void login(Context activityContext) {
		LLLog.e("LLSDK", "LLSDK->call-login(Context, ILoginCallback)");
		if (mAuth != null) {
			mAuth.checkLoginState(activityContext);
		}
	}

	/**
	 * 设置角色数据
	 * @param req 角色数据
	 */
	@Override
	public void setRoleData(RoleInfoReq req) {
		LLLog.e("LLSDK", "LLSDK->call-setRoleData(RoleInfoReq)");
		if (mAuth != null){
			mAuth.setRoleInfo(req);
		}
	}

	/**
	 * 切换账号
	 */
	@Override
	public void switchAccount() {
		LLLog.e("LLSDK", "LLSDK->call-switchAccount()");
		if (mAuth != null){
			// Switching accounts is done as an agent logout, with no separate switch call.
			mAuth.logout();
		}
	}

	/**
	 * 调起支付界面发起支付流程
	 * @param activityContext 调起支付界面的Activity上下文
	 * @param orderReq 订单请求数据
	 */
	@Override
	public void pay(Context activityContext,	OrderReq orderReq) {
		LLLog.e("LLSDK", "LLSDK->call-getInstance(Context, OrderReq, IPayCallback)");
		if (mAuth != null){
			mAuth.pay(activityContext, orderReq);
		}
	}

	/**
	 * 游戏启时调用,调用位置需要放在onStart里
	 */
	@Override
	public void onStart() {
		LLLog.e("LLSDK", "LLSDK->call-onStart()");
		if(mAuth != null){
			mAuth.onCreate();
		}
	}

	/**
	 * 游戏重新开始或暂停后调用,必须放调用位置需要放在onResume里
	 */
	@Override
	public void onResume() {
		LLLog.e("LLSDK", "LLSDK->call-onResume()");
		if(mAuth != null){
			mAuth.onResume();
		}
	}

	/**
	 * 暂停游戏时调用，调用位置需要放在onPause里
	 */
	@Override
	public void onPause() {
		LLLog.e("LLSDK", "LLSDK->call-onPause()");
		if(mAuth != null){
			mAuth.onPause();
		}
	}

	/**
	 * 游戏Activity的onStop
	 */
	@Override
	public void onStop(){
		LLLog.e("LLSDK", "LLSDK->call-onStop()");
		if(mAuth != null){
			mAuth.onStop();
		}
	}

	/**
	 * 游戏Activity的onRestart
	 */
	@Override
	public void onRestart(){
		LLLog.e("LLSDK", "LLSDK->call-onRestart()");
		if(mAuth != null){
			mAuth.onRestart();
		}
	}

	/**
	 * 点击返回键是触发
	 */
	@Override
	public void onKeyBack(){
		LLLog.e("LLSDK", "LLSDK->call-onKeyBack()");
		if(mAuth != null){
			mAuth.onStart();
		}
	}

	@Override
	public void onDestory(){
		LLLog.e("LLSDK", "LLSDK->call-exit()");
		LLLog.e("LLSDK", "llsdk->exit() before initialized:"+initialized());
		// Cleared first, so from here on getInstance replaces this instance instead of returning
		// it.
		setInitialized(false);
		LLLog.e("LLSDK", "llsdk->exit() after initialized:"+initialized());
		if (mAuth != null){
			mAuth.onDestroy();
		}
		// Dropping both references means the next getInstance creates a new LLSDK, and initSDK
		// must run on it before forwarding does anything.
		mAuth = null;
		sLLSDK = null;
	}

	@Override
	public void onExit() {
		// The same as onExit with a null exit callback.
		onExit(null);
	}

	/**
	 *  退出游戏时调用
	 */
	@Override
	public void onExit(ILLSDKExitCallback illsdkExitCallback) {
		LLLog.e("LLSDK", "LLSDK->call-exit()");
		LLLog.e("LLSDK", "llsdk->exit() before initialized:"+initialized());
		if (mAuth != null){
			// Teardown is split between the two listener steps, and when they run is up to the
			// agent: the flag is cleared in onExitBefore and the references are dropped in
			// onExitAfter. Unlike onDestory, this path does not call the agent's onDestroy.
			mAuth.exit(new ILLSDKExitListener() {
				@Override
				public void onExitBefore() {
					setInitialized(false);
					LLLog.e("LLSDK", "llsdk->exit() after initialized:"+initialized());
				}

				@Override
				public void onExitAfter() {
					mAuth = null;
					// sLLSDK is static, so clearing it here affects every caller. Until then
					// getInstance sees a held instance whose flag is false and replaces it.
					sLLSDK = null;
				}
			}, illsdkExitCallback);
		}
	}

	/**
	 * 情景启动游戏时调用,只放Activity的onNewIntent()里
	 * @param intent Activity的onNewIntent()方法的传参
	 */
	@Override
	public void onNewIntent(Intent intent) {
		LLLog.e("LLSDK", "LLSDK->call-onNewIntent(Intent)");
		if(mAuth != null){
			mAuth.onNewIntent(intent);
		}
	}

	/**
	 * onConfigurationChanged回调
	 * @param configuration onConfigurationChanged方法的传参
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		LLLog.e("LLSDK", "LLSDK->call-onConfigurationChanged(Configuration)");
		if(mAuth != null){
			mAuth.onConfigurationChanged(configuration);
		}
	}

	/**
	 * onActivityResult回调，需要放到Activity里
	 * @param requestCode 请求操作码
	 * @param resultCode 返回操作码
	 * @param intent 返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LLLog.e("LLSDK", "LLSDK->call-onActivityResult(int, int, Intent)");
		if(mAuth != null){
			mAuth.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * 设置扩展数据
	 * @param extendData 扩展数据
	 */
	@Override
	public void setExtendedData(HashMap<String, String> extendData) {
		LLLog.e("LLSDK", "LLSDK->call-setExtendedData(HashMap<String, String>)");
		if (mAuth != null) {
			mAuth.setExtendData(extendData);
		}
	}

	@Override
	public void setExceptionCallback(IExceptionCallback exceptionCallback) {
		LLLog.e("LLSDK", "LLSDK->call-setExceptionCallback(IExceptionCallback)");
		if (mAuth != null) {
			mAuth.setExceptionCallback(exceptionCallback);
		}
	}

	@Override
	public void handleToSDKException(Thread t, Throwable e) {
		LLLog.e("LLSDK", "LLSDK->call-handleToSDKException(Thread, Throwable)");
		if (mAuth != null) {
			mAuth.handleException(t, e);
		}
	}

	@Override
	public void appOnCreate(Application application) {
		// Application-level hooks go to SDKBridge and do not depend on initSDK.
		SDKBridge.get().appOnCreate(application);
	}

	@Override
	public void appAttachBaseContext(Application application) {
		SDKBridge.get().appAttachBaseContext(application);
	}

	@Override
	public AuthAccessToken getAuth() {
		LLLog.e("LLSDK", "LLSDK->call-getAuth()");
		// Null when no agent exists.
		return mAuth != null ? mAuth.getAccess() : null;
	}
}
