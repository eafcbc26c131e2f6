/*
 * Checks how login outcomes reach the game and YSDK: a QQ login through the dialog, a YSDK failure
 * and a server refusal that both leave the dialog open, a login restored before init, account
 * switching, role data and ad reporting. Each test drives the main looper through SdkTestBase's
 * helpers until the awaited callback or state appears.
 */
package com.quavavia.sdk.openapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.open.reqinfo.RoleInfoReq;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class AccountTest extends SdkTestBase {
    @Test
    public void qqButtonLogsInWithServerUid() {
        ILLApi sdk = loginWithQq();
        // The SDK's auth state must hold the same uid that the game received in onLoginSuccess.
        assertTrue(sdk.getAuth().isLogged());
        assertEquals(user.getUid(), sdk.getAuth().getLoginUid());
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void failureFlagShowsItsToastAndTheDialogAgain() {
        ILLApi sdk = initSdk();
        Dialog loginDialog = openLoginDialog(sdk);
        // The next YSDK login fails with this value; the test expects the toast below and the
        // dialog left open for another try.
        YSDKApi.failNextLogin(2000);
        tapQq(loginDialog);
        waitUntil(() -> "手机未安装微信，请安装后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loginDialog.isShowing());
        assertFalse(sdk.getAuth().isLogged());
        // user stays null because a failed login never calls onLoginSuccess.
        assertNull(user);
    }

    @Test
    public void serverRefusalShowsItsMsgAndLogsOutOfYsdk() throws Exception {
        // A separate server on port 18081 answers every path with code 0 and a message, while init
        // has already been answered.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"账号已封禁\"}".getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, which for this Chinese message is larger
            // than its char count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            ILLApi sdk = initSdk();
            Dialog loginDialog = openLoginDialog(sdk);
            // Set only after init and after the dialog opened, so the test relies on the URL being
            // read when the login check is sent.
            setMetaData("LLSDK_SERVER_URL", "http://127.0.0.1:18081/");
            tapQq(loginDialog);
            waitUntil(() -> "账号已封禁".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(loginDialog.isShowing());
            // The refusal undoes the YSDK login as well as keeping the SDK logged out.
            assertFalse(ysdkLoggedIn());
            assertFalse(sdk.getAuth().isLogged());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void restoredLoginIsHandledWhenLoginIsCalled() {
        // YSDK is logged in before the SDK instance is initialised; idling lets that login finish.
        YSDKApi.login(ePlatform.WX);
        shadowOf(getMainLooper()).idle();
        ILLApi sdk = initSdk();
        // init alone does not report the restored login; it reaches the game once login is called,
        // with no tap on the dialog.
        assertNull(user);
        sdk.login(activity);
        waitUntil(() -> user != null);
        assertTrue(sdk.getAuth().isLogged());
    }

    @Test
    public void switchAccountLogsOut() {
        ILLApi sdk = loginWithQq();
        sdk.switchAccount();
        // Runs queued main-thread work before the logout event is checked as the last one.
        shadowOf(getMainLooper()).idle();
        assertEquals("logout", events.get(events.size() - 1));
        assertFalse(sdk.getAuth().isLogged());
        assertFalse(ysdkLoggedIn());
    }

    @Test
    public void roleDataIsKeptOnlyWhileLoggedInAndExtendedDataAlways() {
        ILLApi sdk = initSdk();
        HashMap<String, String> extendData = new HashMap<>();
        sdk.setExtendedData(extendData);
        // Before login the role is dropped, while the extended map is kept as the same object, not
        // a copy.
        sdk.setRoleData(new RoleInfoReq("1", "hero", "s1"));
        assertNull(sdk.getAuth().getRoleInfoReq());
        assertSame(extendData, sdk.getAuth().getExtendData());

        loginWithQq();
        RoleInfoReq role = new RoleInfoReq("1", "hero", "s1");
        sdk.setRoleData(role);
        assertSame(role, sdk.getAuth().getRoleInfoReq());
    }

    @Test
    public void adSdkIsToldOfLoginsAndOfTheFirstAsRegister() {
        // Set before init; with it on, the event list still shows only init 1 and the login.
        setMetaData("LLSDK_AD", "true");
        ILLApi sdk = loginWithQq();
        assertEquals("[init 1, login " + user.getUid() + "]", events.toString());
        String firstUid = user.getUid();
        sdk.switchAccount();
        // Cleared so that waitUntil waits for the second login instead of passing on the first.
        user = null;
        tapQq(openLoginDialog(sdk));
        waitUntil(() -> user != null);
        assertEquals(firstUid, user.getUid());
        // Both logins are reported to the ad SDK, but only the first as a register.
        assertEquals(2, ShadowLog.getLogsForTag("SDKADAdapter").stream().filter(l -> l.msg.equals("report login")).count());
        assertEquals(1, ShadowLog.getLogsForTag("SDKADAdapter").stream().filter(l -> l.msg.equals("report register")).count());
    }
}
