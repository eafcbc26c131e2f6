/*
 * Server answer to an order request, adding the order id and pay mode to BaseResp's code and
 * message; the setters let the answer be filled field by field.
 */
package com.quavavia.sdklib.open.respinfo;

import com.quavavia.sdklib.comm.bean.BaseResp;

/**
 * The server's order answer. mode 0 pays through YSDK, 1 through the SDK's pay view, 2 is refused.
 */
public class OrderResp extends BaseResp {
    private String orderId;
    /**
     * An answer that never sets mode leaves it at the int default 0, the same value as the YSDK
     * path.
     */
    private int mode;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return super.toString() + " orderId=" + orderId + " mode=" + mode;
    }
}
