/*
 * Covers the SDK's wiring to Android and YSDK: the splash that starts the game, the version and
 * debug-log getters, lifecycle calls reaching YSDK and the floating view, exit and destroy
 * dropping the singleton, exception forwarding, and the Application hooks. ysdkCalls counts YSDK's
 * calls from its log lines.
 */
package com.quavavia.sdk.openapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.quavavia.sdklib.common.Global;
import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.utils.LLLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlumbingTest extends SdkTestBase {
    private long ysdkCalls(String call) {
        // Counts lines under tag YSDKApi that equal call exactly, so onActivityResult 7 must match
        // with its request code.
        return ShadowLog.getLogsForTag("YSDKApi").stream().filter(l -> l.msg.equals(call)).count();
    }

    @Test
    public void splashOpensTheGameAndASecondSplashOnlyHandsOnItsIntent() {
        setMetaData("LLSDK_GAME_ACTIVITY", "com.example.GameActivity");
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = first.get();
        assertEquals(1, ysdkCalls("onCreate"));
        // Advances the looper clock by 1 s, within which the first splash starts the game and
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("com.example.GameActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(second.isFinishing());
        // The second splash only passes its intent to YSDK and finishes, so handleIntent reaches 2
        // while onCreate stays at 1.
        assertEquals(2, ysdkCalls("handleIntent"));
        assertEquals(1, ysdkCalls("onCreate"));

        // once the first splash is gone, a relaunch in the same process opens the game again
        first.destroy();
        SplashActivity relaunched = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(relaunched.isFinishing());
        // YSDK's onCreate runs again only for a splash started after the first one is destroyed.
        assertEquals(2, ysdkCalls("onCreate"));
    }

    @Test
    public void versionsAndDebugLog() {
        ILLApi sdk = initSdk();
        assertEquals("1.0.0", sdk.getSDKVersion());
        assertEquals(1, sdk.getApkVersionCode());
        assertEquals("1.0.0", sdk.getApkVersionName());
        assertEquals(1, sdk.getApkVersionCode(activity));
        assertEquals("1.0.0", sdk.getApkVersionName(activity));
        // DEBUG_LOG is static, so debug mode is switched off in finally to keep later tests from
        // logging.
        sdk.setDebugMode(true);
        try {
            sdk.getAuth();
            // In debug mode each API call logs its name under tag LLSDK.
            assertTrue(logged("LLSDK", "LLSDK->call-getAuth()"));
        } finally {
            sdk.setDebugMode(false);
        }
        assertFalse(LLLog.DEBUG_LOG);
    }

    @Test
    public void lifecycleReachesYsdkAndTheFloatingViewFollowsIt() {
        ILLApi sdk = loginWithQq();
        ViewGroup content = activity.findViewById(android.R.id.content);
        sdk.onStart();
        sdk.onResume();
        // After login, onResume adds one floating view; a configuration change keeps exactly one,
        // and onPause or onStop removes it.
        assertEquals(1, content.getChildCount());
        sdk.onConfigurationChanged(new Configuration());
        assertEquals(1, content.getChildCount());
        sdk.onPause();
        assertEquals(0, content.getChildCount());
        sdk.onResume();
        sdk.onStop();
        assertEquals(0, content.getChildCount());
        sdk.onRestart();
        sdk.onKeyBack();
        sdk.onNewIntent(new Intent());
        sdk.onActivityResult(7, 0, null);
        for (String call : new String[]{"onResume", "onPause", "onStop", "onRestart", "handleIntent", "onActivityResult 7"}) {
            assertTrue(call, ysdkCalls(call) > 0);
        }
    }

    @Test
    public void exitCallsBackAndTheNextInstanceIsNew() {
        ILLApi sdk = initSdk();
        // onExit calls its callback before returning, so the event is checked without waiting, and
        // the singleton is dropped.
        sdk.onExit(() -> events.add("exit"));
        assertEquals("exit", events.get(events.size() - 1));
        assertNotSame(sdk, LLSDK.getInstance());

        sdk = initSdk();
        sdk.onExit();
        assertNotSame(sdk, LLSDK.getInstance());

        sdk = initSdk();
        sdk.onDestory();
        assertNull(sdk.getAuth());
        // A count of 1 shows the two onExit calls did not reach YSDK's onDestroy; only onDestory
        // did.
        assertEquals(1, ysdkCalls("onDestroy"));
        assertNotSame(sdk, LLSDK.getInstance());

        // the game keeps its instance and starts it again
        events.clear();
        sdk.initSDK(activity, this);
        assertSame(sdk, LLSDK.getInstance());
        waitUntil(() -> events.contains("init 1"));
    }

    @Test
    public void exceptionsReachTheExceptionCallback() throws Exception {
        ILLApi sdk = initSdk();
        List<Throwable> caught = new ArrayList<>();
        sdk.setExceptionCallback((thread, throwable) -> caught.add(throwable));
        RuntimeException given = new RuntimeException("given");
        // An exception handed over directly and one left uncaught on another thread both reach the
        // callback, in that order.
        sdk.handleToSDKException(Thread.currentThread(), given);
        RuntimeException uncaught = new RuntimeException("uncaught");
        Thread thread = new Thread(() -> {
            throw uncaught;
        });
        thread.start();
        thread.join();
        assertEquals(List.of(given, uncaught), caught);
        sdk.setExceptionCallback(null);
    }

    @Test
    public void applicationHooksSetTheSdkUp() {
        // The context is cleared before each hook, so each hook is shown to set it on its own.
        Global.setContext(null);
        LLSDK.getInstance().appAttachBaseContext(app());
        assertSame(app(), Global.getContext());
        Global.setContext(null);
        LLSDK.getInstance().appOnCreate(app());
        assertSame(app(), Global.getContext());
        // After appOnCreate the version code can be read without calling initSDK.
        assertEquals(1, LLSDK.getInstance().getApkVersionCode());
    }
}
