/*
 * Base for the SDK tests: before each test it starts the game server on port 18080, resets YSDK to
 * logged out with unpaid recharges, and builds a resumed Activity; after each it destroys the SDK
 * instance and stops the server. The class is also the game's callback and turns each call into a
 * short string in events, while its helpers run the main looper until the awaited string or state
 * appears.
 */
package com.quavavia.sdk.openapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.open.ILLSDKCallback;
import com.quavavia.sdklib.open.ILLSDKInitCallback;
import com.quavavia.sdklib.open.respinfo.UserResp;
import com.quavavia.sdklib.utils.ResourceUtils;
import com.quavavia.server.GameServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game server stand-in and a game Activity, and records what the SDK tells the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements ILLSDKCallback, ILLSDKInitCallback {
    /**
     * Entries arrive in order as init code, login uid, logout, paid or payFailed code msg; tests
     * compare the last entry or the list's toString, such as [init 1].
     */
    protected final List<String> events = new ArrayList<>();
    protected GameServer server;
    protected Activity activity;
    /**
     * Set by onLoginSuccess and never cleared here, so a test waiting for a second login sets it
     * to null first.
     */
    protected UserResp user;

    @Before
    public void startGame() throws Exception {
        server = GameServer.start(18080);
        // YSDK's login and recharge flags are set through static calls and reset here; a test that
        // needs a paid recharge sets it after this runs.
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGame() throws Exception {
        // After onDestory, LLSDK.getInstance() gives a new instance, so each test starts with a
        // fresh SDK.
        LLSDK.getInstance().onDestory();
        server.stop();
        // each test has its own database: the store is opened anew
        Field instance = PayFailedStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        PayFailedStore store = (PayFailedStore) instance.get(null);
        if (store != null) {
            Field dbHelper = PayFailedStore.class.getDeclaredField("dbHelper");
            dbHelper.setAccessible(true);
            ((PayFailedDbHelper) dbHelper.get(store)).close();
            instance.set(null, null);
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void setMetaData(String key, String value) {
        // Edits the installed package's meta-data in place, so the change applies to every later
        // read, even after init.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * initSDK on the game Activity, with this test as the game's callbacks, until init answers.
     */
    protected ILLApi initSdk() {
        // Counting earlier init answers lets a second initSdk in one test wait for a new answer:
        // with one init 1 already recorded, it waits for a second.
        int answered = initAnswers();
        ILLApi sdk = LLSDK.getInstance();
        sdk.setLLSDKCallback(this);
        sdk.initSDK(activity, this);
        waitUntil(() -> initAnswers() > answered);
        return sdk;
    }

    private int initAnswers() {
        return (int) events.stream().filter(e -> e.startsWith("init")).count();
    }

    protected Dialog openLoginDialog(ILLApi sdk) {
        // login shows its dialog through the main looper, so the looper is idled before the latest
        // dialog is taken; a dialog shown after it would be returned instead.
        sdk.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected void tapQq(Dialog loginDialog) {
        // The button is found by resource name, so renaming ll_ysdk_qq_btn in the layout breaks
        // every login test.
        loginDialog.findViewById(ResourceUtils.getIdByName(activity, "ll_ysdk_qq_btn")).performClick();
    }

    protected ILLApi loginWithQq() {
        ILLApi sdk = initSdk();
        Dialog loginDialog = openLoginDialog(sdk);
        tapQq(loginDialog);
        waitUntil(() -> user != null);
        assertFalse(loginDialog.isShowing());
        return sdk;
    }

    protected static boolean ysdkLoggedIn() {
        // A return of 0 from getLoginRecord counts as a stored YSDK login.
        return YSDKApi.getLoginRecord(new UserLoginRet()) == 0;
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 10 000 ms of wall time; each round idles the main looper so queued
        // main-thread work runs, then sleeps 5 ms so request threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Override
    public void onInitResponse(int code, String msg) {
        events.add("init " + code);
    }

    @Override
    public void onLoginSuccess(UserResp userResp) {
        user = userResp;
        events.add("login " + userResp.getUid());
    }

    @Override
    public void onLogout() {
        events.add("logout");
    }

    @Override
    public void onPaySuccess() {
        events.add("paid");
    }

    @Override
    public void onPayFailed(int code, String msg) {
        events.add("payFailed " + code + " " + msg);
    }
}
