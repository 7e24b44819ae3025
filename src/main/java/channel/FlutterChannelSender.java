package channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Invokes Flutter methods on one channel.
 */
public class FlutterChannelSender {
    private final MethodChannel channel;

    public FlutterChannelSender(BinaryMessenger messenger, String channelName) {
        channel = new MethodChannel(messenger, channelName);
    }

    public void send(String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }
}
