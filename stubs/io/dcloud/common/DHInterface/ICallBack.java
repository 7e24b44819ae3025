// Stand-in for the uni-app runtime's callback (DCloud's SDK is served by no registry here).
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object data);
}
