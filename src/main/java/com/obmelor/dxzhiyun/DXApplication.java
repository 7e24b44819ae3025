/*
 * Sets up app-wide state once per process in onCreate. It starts the default Dart entrypoint on
 * one Flutter engine that MainActivity later reuses, and it creates and registers the WeChat API.
 * Static fields let other code reach these without a context.
 */
package com.obmelor.dxzhiyun;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Holds what the whole app shares: the Flutter engine that MainActivity shows and that Java
 * reaches Flutter through, the WeChat API, and the last opened mini-program.
 */
public class DXApplication extends Application {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static DXApplication app;
    public static IWXAPI api;
    public static IUniMP iUniMP;

    public FlutterEngine flutterEngineInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        flutterEngineInstance = new FlutterEngine(this);
        // Dart starts here, before any activity shows the engine, so MainActivity attaches to an
        // engine that is already running.
        flutterEngineInstance.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        api.registerApp(WECHAT_APP_ID);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout. Large and extra-large screens count as tablets;
        // small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
