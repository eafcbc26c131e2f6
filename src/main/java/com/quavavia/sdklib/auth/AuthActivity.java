/*
 * Builds the payment page in code from the static mOrderReq, as a white column with the amount and
 * a close button; any other start closes at once.
 */
package com.quavavia.sdklib.auth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavia.sdklib.open.SDKBridge;
import com.quavavia.sdklib.open.reqinfo.OrderReq;

/**
 * The SDK's own pages. "view_pay" shows the order handed over in mOrderReq.
 */
public class AuthActivity extends Activity {
    /**
     * Set by the caller before starting this Activity and not cleared here, so a later start shows
     * the same order unless it is replaced.
     */
    public static OrderReq mOrderReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"view_pay".equals(getIntent().getStringExtra("intent_start_pager")) || mOrderReq == null) {
            finish();
            return;
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        TextView amount = new TextView(this);
        amount.setTextColor(Color.BLACK);
        amount.setText("支付金额：" + mOrderReq.getAmount());
        page.addView(amount);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the closed page to the game as a failed payment with code 99, before
                // finishing.
                SDKBridge.get().payFailedCallback(99, "支付取消");
                finish();
            }
        });
        page.addView(close);
        setContentView(page);
    }
}
