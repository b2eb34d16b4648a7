package com.mivarex.pose.model;

/**
 * An order carried as JSON in Version.data: the Alipay order string is sign, the WeChat pay
 * request uses prepayId, nonceStr, timeStamp and sign.
 */
public class OrderInfo {
    /**
     * There are no setters: every field comes from the JSON sent with the order.
     */
    private String tradeNo;
    private String sign;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getSign() {
        return sign;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
