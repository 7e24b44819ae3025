// Stand-in for Flutter's DartExecutor (Flutter's embedding is served by no registry here).
// No Dart VM runs: the Dart side is whoever drives the app (the start command, or a test). It
// calls the Java handlers of a channel with invokeFromDart, and gets the calls Java makes through
// the receiver it sets with setDartReceiver.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public interface DartReceiver {
        void onMessage(String channel, MethodCall call);
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private static DartReceiver dartReceiver;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private boolean executingDart;

    /** The Dart side of every engine: it receives what Java invokes on each channel. */
    public static void setDartReceiver(DartReceiver receiver) {
        dartReceiver = receiver;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dartReceiver != null) {
            dartReceiver.onMessage(channel, call);
        }
    }

    /** Dart calls a method on a channel; a channel with no Java handler has it not implemented. */
    public void invokeFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
