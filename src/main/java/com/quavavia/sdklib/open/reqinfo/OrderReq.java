/*
 * Immutable holder of the amount a game passes to pay; no range is checked here.
 */
package com.quavavia.sdklib.open.reqinfo;

/**
 * A game's payment request.
 */
public class OrderReq {
    private final int amount;

    public OrderReq(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
