// Stand-in for the uni-app runtime's open mini-program (DCloud's SDK is served by no registry here).
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean showUniMP();

    boolean closeUniMP();

    boolean sendUniMPEvent(String event, Object data);
}
