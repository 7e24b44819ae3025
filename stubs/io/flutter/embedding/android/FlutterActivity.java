// Stand-in for Flutter's FlutterActivity (Flutter's embedding is served by no registry here). It
// renders nothing: it takes the engine that provideFlutterEngine gives, or creates one of its own
// and starts its Dart side on getInitialRoute; lets configureFlutterEngine add plugins; attaches
// the engine's plugins to this activity and detaches them when it is destroyed, destroying an
// engine of its own.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        ownsEngine = flutterEngine == null;
        if (ownsEngine) {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
        if (ownsEngine) {
            String initialRoute = getInitialRoute();
            if (initialRoute != null) {
                new MethodChannel(flutterEngine.getDartExecutor(), "flutter/navigation")
                        .invokeMethod("setInitialRoute", initialRoute);
            }
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity(this);
        if (ownsEngine) {
            flutterEngine.destroy();
        }
        super.onDestroy();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public String getInitialRoute() {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
