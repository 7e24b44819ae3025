package com.obmelor.dxzhiyun.event;

/**
 * The end of a payment: "cancel" when the payer cancelled, else empty.
 */
public class PayCallBackEvent {
    private final String errorCode;

    public PayCallBackEvent(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
