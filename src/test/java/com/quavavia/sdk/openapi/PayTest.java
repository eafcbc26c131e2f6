/*
 * Checks how a pay call ends for the game: the amount YSDK is asked to recharge, the failure codes
 * for bad orders and server answers, the pay view of mode 1, and the balance checks that are
 * stored when they fail and retried by the next init. Most tests read the one callback a pay
 * produces through payAndWait.
 */
package com.quavavia.sdk.openapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavia.sdklib.auth.AuthActivity;
import com.quavavia.sdklib.open.ILLApi;
import com.quavavia.sdklib.open.reqinfo.OrderReq;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PayTest extends SdkTestBase {
    private String payAndWait(ILLApi sdk, OrderReq order) {
        // Waits for any new event, not only a pay one, and returns the last; a pay that calls back
        // nothing makes waitUntil time out after 10 s.
        int before = events.size();
        sdk.pay(activity, order);
        waitUntil(() -> events.size() > before);
        return events.get(events.size() - 1);
    }

    @Test
    public void unpaidRechargeOfTheExchangedAmountFailsWith99() {
        // With rate 50 the 600 order reaches YSDK as a recharge of 300; rate 0 leaves it at 600.
        server.setExchangeRate(50);
        ILLApi sdk = loginWithQq();
        // startGame left recharges unpaid, so the game gets 99.
        assertEquals("payFailed 99 支付失败", payAndWait(sdk, new OrderReq(600)));
        assertTrue(logged("YSDKApi", "recharge 300"));
        server.setExchangeRate(0);
        payAndWait(sdk, new OrderReq(600));
        assertTrue(logged("YSDKApi", "recharge 600"));
    }

    @Test
    public void paidRechargeSucceedsAfterTheServerBalanceCheck() {
        YSDKApi.setRechargePaid(true);
        ILLApi sdk = loginWithQq();
        assertEquals("paid", payAndWait(sdk, new OrderReq(600)));
        // null from loadFailedOrders means no stored balance check remains.
        assertNull(PayFailedHelper.loadFailedOrders(activity));
    }

    @Test
    public void orderFailuresReachTheGameWithTheirCodes() {
        ILLApi sdk = loginWithQq();
        // A null order fails with 2, amount 0 with code 0 and bad order, mode 2 with 15, and no
        // server with 201; the server is stopped last because the earlier pays need it.
        assertEquals("payFailed 2 参数错误", payAndWait(sdk, null));
        assertEquals("payFailed 0 bad order", payAndWait(sdk, new OrderReq(0)));
        server.setMode(2);
        assertEquals("payFailed 15 支付模式错误", payAndWait(sdk, new OrderReq(600)));
        server.stop();
        assertEquals("payFailed 201 支付订单请求失败", payAndWait(sdk, new OrderReq(600)));
    }

    @Test
    public void mode1OpensThePayViewWithTheAmount() {
        server.setMode(1);
        ILLApi sdk = loginWithQq();
        sdk.pay(activity, new OrderReq(600));
        // Mode 1 starts AuthActivity instead of calling back; the test builds that activity from
        // the same intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        AuthActivity payView = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // The pay page is the content view's first child: child 0 shows the amount and child 1
        // cancels, so reordering them breaks these lookups.
        ViewGroup page = (ViewGroup) ((ViewGroup) payView.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("支付金额：600", ((TextView) page.getChildAt(0)).getText().toString());
        page.getChildAt(1).performClick();
        assertEquals("payFailed 99 支付取消", events.get(events.size() - 1));
        assertTrue(payView.isFinishing());
    }

    @Test
    public void expiredYsdkLoginShowsTheLoginDialog() {
        ILLApi sdk = loginWithQq();
        // YSDK is logged out while the SDK still counts itself logged in when pay starts.
        YSDKApi.logout();
        sdk.pay(activity, new OrderReq(600));
        waitUntil(() -> "登录过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the work queued after the toast: the game's logout and the reopened login dialog.
        shadowOf(getMainLooper()).idle();
        assertEquals("logout", events.get(events.size() - 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sdk.getAuth().isLogged());
    }

    @Test
    public void unansweredBalanceCheckIsStoredAndReportedAs99() throws Exception {
        YSDKApi.setRechargePaid(true);
        ILLApi sdk = loginWithQq();
        sdk.pay(activity, new OrderReq(600));
        // YSDK's paid answer waits in the main queue while the server goes away
        while (!logged("YSDKApi", "recharge 600")) {
            // Runs one task at a time rather than idling, because idle would also run the paid
            // answer and its balance check before the server stops.
            shadowOf(getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        server.stop();
        waitUntil(() -> events.get(events.size() - 1).startsWith("pay"));
        assertEquals("payFailed 99 支付失败", events.get(events.size() - 1));
        List<PayFailedRecord> stored = PayFailedHelper.loadFailedOrders(activity);
        assertEquals(1, stored.size());
        // The record keeps the amount as a string and starts with a retry count of 0.
        assertEquals("600", stored.get(0).getAmount());
        assertEquals(0, stored.get(0).getRetryCount());
    }

    @Test
    public void storedCheckOfAPaidOrderPassesOnTheNextInitAndIsDeleted() {
        YSDKApi.setRechargePaid(true);
        // The server refuses the balance check though YSDK paid, so the order is stored and the
        // game gets 99.
        server.setBalanceRefused(true);
        ILLApi sdk = loginWithQq();
        assertEquals("payFailed 99 支付失败", payAndWait(sdk, new OrderReq(600)));
        server.setBalanceRefused(false);
        // A second init retries the stored check, which now passes and deletes the record; no game
        // callback marks this, so the test polls the store.
        initSdk();
        waitUntil(() -> PayFailedHelper.loadFailedOrders(activity) == null);
    }

    @Test
    public void nextInitRetriesRecentStoredChecksAndDeletesOldOnes() {
        PayFailedHelper.toggleFailedOrder(activity, new PayFailedRecord("open", "recent", "600"));
        PayFailedHelper.toggleFailedOrder(activity, new PayFailedRecord("open", "old", "600"));
        PayFailedHelper.toggleFailedOrder(activity, new PayFailedRecord("open", "tried", "600"));
        PayFailedDbHelper db = new PayFailedDbHelper(activity);
        // Backdates old by 8 days, 691 200 000 ms, computed in long, which is past the age at
        // which init drops a record instead of retrying it.
        db.getWritableDatabase().execSQL("UPDATE " + PayFailedDbHelper.TABLE_NAME
                + " SET create_time=? WHERE orderid=?", new Object[]{String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000), "old"});
        db.close();
        // Ten more toggles of the same order tried leave it to be deleted by init instead of
        // retried.
        for (int i = 0; i < 10; i++) {
            PayFailedHelper.toggleFailedOrder(activity, new PayFailedRecord("open", "tried", "600"));
        }
        initSdk();
        // the server does not know "recent", so its retry is refused and counted, with no callback
        waitUntil(() -> PayFailedHelper.loadFailedOrders(activity).get(0).getRetryCount() == 1);
        List<PayFailedRecord> stored = PayFailedHelper.loadFailedOrders(activity);
        // Only recent survives the init; old and tried are gone.
        assertEquals(1, stored.size());
        assertEquals("recent", stored.get(0).getOrderId());
        assertEquals("[init 1]", events.toString());
    }
}
