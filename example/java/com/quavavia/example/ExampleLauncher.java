/*
 * Runs one whole session under Robolectric against GameServer on port 18080. It points
 * LLSDK_GAME_ACTIVITY at GameActivity, opens the splash and builds the game from the Intent the
 * splash started, then taps QQ, sets role data, pays and presses back. Server answers reach the
 * main looper from other threads, so waitFor idles it until lastResult shows each step.
 */
package com.quavavia.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.quavavia.sdk.openapi.SplashActivity;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;
import com.quavavia.sdklib.utils.ResourceUtils;
import com.quavavia.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host under Robolectric: the game server stand-in, the splash, the game, a player's
 * QQ tap, role data, a payment and the exit. Run with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(18080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Writes into the package info Robolectric serves, so a later meta-data lookup through
            // the package manager finds the game class; this needs the manifest to already give
            // the application a meta-data bundle.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("LLSDK_GAME_ACTIVITY", GameActivity.class.getName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the paused main looper one second so delayed work the splash posted runs;
            // if nothing was started by then, next is null.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("[host] splash opened " + next.getComponent().getClassName());
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();

            int qq = ResourceUtils.getIdByName(game, "ll_ysdk_qq_btn");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(qq) != null);
            Dialog loginDialog = ShadowDialog.getLatestDialog();
            System.out.println("[host] tap QQ");
            loginDialog.findViewById(qq).performClick();
            waitFor(() -> game.lastResult.startsWith("login"));

            game.sdk.setRoleData(new RoleInfoReq("1001", "hero", "s1"));
            System.out.println("[host] role " + game.sdk.getAuth().getRoleInfoReq());
            game.sdk.pay(game, new OrderReq(600));
            // Both "pay success" and "pay failed" match this prefix, so the run goes on after
            // either outcome.
            waitFor(() -> game.lastResult.startsWith("pay"));
            game.onBackPressed();
            System.out.println("[host] game finishing: " + game.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Polls up to 2000 times, each time running due main-looper tasks and then sleeping 5 ms,
     * about ten seconds in all; the final check throws when the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) {
            throw new IllegalStateException("no answer");
        }
    }
}
