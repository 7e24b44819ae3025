/*
 * Holds one payment order as plain strings read from the PayData JSON that a PayEvent carries.
 * Every field is read through its getter. Only paytype can also be set after the order is read, so
 * every other field stays as received.
 */
package com.obmelor.dxzhiyun.entity;

/**
 * A signed payment order, as the server gives it for Alipay or WeChat.
 */
public class PayData {
    private String cusid;
    private String appid;
    private String orgid;
    private String version;
    private String trxamt;
    private String reqsn;
    private String innerappid;
    private String notify_url;
    private String body;
    private String signtype;
    private String validtime;
    private String randomstr;
    private String paytype;
    private String sign;

    public String getCusid() {
        return cusid;
    }

    public String getAppid() {
        return appid;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getVersion() {
        return version;
    }

    public String getTrxamt() {
        return trxamt;
    }

    public String getReqsn() {
        return reqsn;
    }

    public String getInnerappid() {
        return innerappid;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getBody() {
        return body;
    }

    public String getSigntype() {
        return signtype;
    }

    public String getValidtime() {
        return validtime;
    }

    public String getRandomstr() {
        return randomstr;
    }

    public String getPaytype() {
        return paytype;
    }

    /**
     * The only setter, so a caller can pick the pay type after parsing without touching any other
     * field.
     */
    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getSign() {
        return sign;
    }
}
