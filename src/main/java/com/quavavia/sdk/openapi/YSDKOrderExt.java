/*
 * A serializable holder for two YSDK order extras, with plain getters and setters. An unset
 * exchange rate reads as 0 and an unset URL as null, and neither value is checked.
 */
package com.quavavia.sdk.openapi;

import java.io.Serializable;

/**
 * YSDK订单扩展数据
 */
public class YSDKOrderExt implements Serializable {
    private int exchangeRate;				//游戏币和人民币的汇率
    private String checkBalanceUrl;		//调用YSDK的查询余额接口所需的url

    public String getCheckBalanceUrl() {
        return checkBalanceUrl;
    }

    public void setCheckBalanceUrl(String checkBalanceUrl) {
        this.checkBalanceUrl = checkBalanceUrl;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
