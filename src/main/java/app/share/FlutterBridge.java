/*
 * Sends a string to the Dart side over the "androidIosBackMeeting" channel, but only while the
 * shared engine is running Dart and the main activity reports the bridge ready.
 */
package app.share;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class FlutterBridge {
    /**
     * 发送数据到Flutter
     */
    public static boolean sendDataToFlutter(String data) {
        FlutterEngine engine = DXApplication.app.flutterEngineInstance;
        // A false result means nothing was sent; the data is not queued.
        if (engine == null || !engine.getDartExecutor().isExecutingDart() || !MainActivity.isFlutterBridgeReady()) {
            return false;
        }

        MethodChannel sender = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "androidIosBackMeeting");
        sender.invokeMethod("wgtSendDataToFlutter", data);
        return true;
    }

}
