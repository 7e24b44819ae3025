package com.obmelor.dxzhiyun.activity;

import com.obmelor.dxzhiyun.MainActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Flutter's AI chat page, on an engine of its own, with the same plugins as MainActivity.
 */
public class AiChatActivity extends FlutterActivity {

    @Override
    public String getInitialRoute() {
        return "/aiChat";
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        MainActivity.registerPlugins(flutterEngine);
    }
}
