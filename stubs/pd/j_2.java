// Stand-in for Flutter's MethodCall under the names UniAppPlugin uses (Flutter's embedding is
// served by no registry here): a is the method, b the arguments, a(key) one argument and b() the
// arguments as the caller types them.
package pd;

import io.flutter.plugin.common.MethodCall;

public class j_2 extends MethodCall {
    public final String a;
    public final Object b;

    public j_2(String method, Object arguments) {
        super(method, arguments);
        a = method;
        b = arguments;
    }

    public <T> T a(String key) {
        return argument(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T b() {
        return (T) b;
    }
}
