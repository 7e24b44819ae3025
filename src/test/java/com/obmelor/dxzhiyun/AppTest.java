/*
 * Gives each test a freshly reset app, plus helpers that play the Flutter side and the phone.
 * Before each test it routes Dart-bound messages into toDart and clears static state. start runs
 * an activity through its lifecycle and keeps its controller for teardown. call invokes a method
 * as Dart would and returns a holder that the answer lands in. The idle helpers drain the main
 * looper, so posted work runs before a test checks anything.
 */
package com.obmelor.dxzhiyun;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.plugin.UniAppPlugin;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.uniplugin.TxMeetingUtil;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The app as Android starts it, with the test as its Flutter side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What Java invoked on Dart: "channel method arguments". */
    protected final List<String> toDart = new ArrayList<>();
    /**
     * Every activity a test starts, so destroyActivities can end any that are still running
     * afterwards.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected DXApplication app;

    @Before
    public void resetApp() throws Exception {
        app = (DXApplication) RuntimeEnvironment.getApplication();
        DartExecutor.setDartReceiver((channel, call) -> toDart.add(channel + " " + call.method + " " + call.arguments));
        // These statics outlive a single test in the same run, so a mini-program, a stored
        // instance or the web-core flag left by an earlier test is cleared here.
        UniAppPlugin.uniMPInstance = null;
        DXApplication.iUniMP = null;
        TxMeetingUtil.isX5Init = false;
        // Each test has folders of its own, which FileProvider would otherwise keep from an earlier one.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The SDK's private config is set back to null by reflection, so each test starts with the
        // SDK unconfigured.
        Field config = DCUniMPSDK.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(DCUniMPSDK.getInstance(), null);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // Activities that a test already destroyed, as the orientation test does, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // Idling runs whatever the lifecycle posted to the main looper before the test looks.
        idle();
        return controller;
    }

    protected ActivityController<MainActivity> startMain() {
        // With a null intent, Robolectric builds a plain one for MainActivity.
        return start(MainActivity.class, null);
    }

    /** Flutter calls a method on DXApplication's engine; the answer, when one comes, is "success v", "error code message" or "notImplemented". */
    protected AtomicReference<String> call(String channel, String method, Object arguments) {
        return call(app.flutterEngineInstance, channel, method, arguments);
    }

    protected AtomicReference<String> call(FlutterEngine engine, String channel, String method, Object arguments) {
        AtomicReference<String> answer = new AtomicReference<>();
        // The holder stays null until the handler replies. A handler that replies later, as the
        // location calls do, fills it after this method returns.
        engine.getDartExecutor().invokeFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.set("success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.set("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer.set("notImplemented");
            }
        });
        // Replies posted to the main looper land before the holder is returned.
        idle();
        return answer;
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or millis have passed: a background thread's result reaches it late. */
    protected void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Checks done first, then sleeps 20 ms and idles. With 3000 ms this is roughly 150 rounds
        // at most, and a done that already holds costs no wait.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }

    protected Intent nextStarted() {
        // Takes the next started intent off the queue, so each one is seen once;
        // peekNextStartedActivity would leave it in place.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Android answers the activity's last permission request, as the user granted or denied it. */
    protected void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same result: all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow as well keeps later checkSelfPermission calls in line with
            // this answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer through the path Android uses for a permission result, with the
        // request's own code, so the activity's normal result handling runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "answer"));
        idle();
    }

    /** The phone now has that app. */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, getPackageInfo finds the package. For example,
        // WeChatChecker.isAlipayInstalled returns true once com.eg.android.AlipayGphone is
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
