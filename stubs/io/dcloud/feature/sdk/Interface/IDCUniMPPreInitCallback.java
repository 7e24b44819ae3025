// Stand-in for the uni-app runtime's start-up callback (DCloud's SDK is served by no registry here).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
