// Stand-in for Flutter's MethodChannel under the names UniAppPlugin uses (Flutter's embedding is
// served by no registry here): c_2 is its call handler, d_2 its result, c invokes a method on
// Dart and e sets the handler. It runs on the same messenger as MethodChannel.
package pd;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class k_2 extends MethodChannel {
    public interface c_2 {
        void onMethodCall(j_2 call, d_2 result);
    }

    public interface d_2 extends MethodChannel.Result {
    }

    public k_2(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public void c(String method, Object arguments) {
        invokeMethod(method, arguments);
    }

    public void e(final c_2 handler) {
        setMethodCallHandler((call, result) -> handler.onMethodCall(new j_2(call.method, call.arguments), new d_2() {
            @Override
            public void success(Object value) {
                result.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                result.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                result.notImplemented();
            }
        }));
    }
}
