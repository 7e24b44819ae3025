package com.obmelor.dxzhiyun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import app.plugin.LocationPlugin;
import app.plugin.MeetingPlugin;
import app.plugin.PayPlugin;
import app.plugin.UniAppPlugin;
import app.share.FlutterBridge;

/**
 * Shows Flutter on DXApplication's engine. Data that the uni-app side sends while Flutter's
 * message bridge is not ready arrives as the extra uniAppData and is sent once it is.
 */
public class MainActivity extends FlutterActivity {
    private static boolean flutterBridgeReady;
    private String pendingUniAppData;

    public static boolean isFlutterBridgeReady() {
        return flutterBridgeReady;
    }

    /** The plugins of every Flutter screen of the app. */
    public static void registerPlugins(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new UniAppPlugin());
        flutterEngine.getPlugins().add(new PayPlugin());
        flutterEngine.getPlugins().add(new MeetingPlugin());
        flutterEngine.getPlugins().add(new LocationPlugin());
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return DXApplication.app.flutterEngineInstance;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        registerPlugins(flutterEngine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepUniAppData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        keepUniAppData(intent);
    }

    /** The bridge answers through this activity, so a new one waits for Flutter to say ready again. */
    @Override
    protected void onDestroy() {
        flutterBridgeReady = false;
        super.onDestroy();
    }

    public void onFlutterBridgeReady() {
        flutterBridgeReady = true;
        sendPendingUniAppData();
    }

    private void keepUniAppData(Intent intent) {
        String uniAppData = intent.getStringExtra("uniAppData");
        if (uniAppData != null) {
            pendingUniAppData = uniAppData;
            sendPendingUniAppData();
        }
    }

    private void sendPendingUniAppData() {
        if (pendingUniAppData != null && FlutterBridge.sendDataToFlutter(pendingUniAppData)) {
            pendingUniAppData = null;
        }
    }
}
