package app.share;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import channel.FlutterChannelSender;

public class FlutterBridge {
    /**
     * 发送数据到Flutter
     */
    public static boolean sendDataToFlutter(String data) {
        FlutterEngine engine = DXApplication.app.flutterEngineInstance;
        if (engine == null || !engine.getDartExecutor().isExecutingDart() || !MainActivity.isFlutterBridgeReady()) {
            return false;
        }

        FlutterChannelSender sender = new FlutterChannelSender(engine.getDartExecutor().getBinaryMessenger(), "androidIosBackMeeting");
        sender.send("wgtSendDataToFlutter", data);
        return true;
    }

}
