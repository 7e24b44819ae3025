package io.dcloud.uniplugin;

/**
 * A payment to make: its type and the order as PayData JSON.
 */
public class PayEvent {
    private final String payType;
    private final String payData;

    public PayEvent(String payType, String payData) {
        this.payType = payType;
        this.payData = payData;
    }

    public String getPayData() {
        return payData;
    }
}
