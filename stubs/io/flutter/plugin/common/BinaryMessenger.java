// Stand-in for Flutter's BinaryMessenger (Flutter's embedding is served by no registry here).
// Messages stay in the process as method calls, so there is no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the Java handler that answers the calls Dart makes on a channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call that Java makes on a channel to the Dart side. */
    void send(String channel, MethodCall call);
}
