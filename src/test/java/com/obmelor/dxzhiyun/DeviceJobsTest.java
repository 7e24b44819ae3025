/*
 * Exercises device jobs that Flutter asks for over method channels, plus the icon-choice screen,
 * against the app that AppTest sets up. Each test starts MainActivity or the screen under test and
 * invokes calls as Dart would. It then checks the answers, started intents, toasts, the enabled
 * state of the launcher aliases and stored preferences.
 */
package com.obmelor.dxzhiyun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.obmelor.dxzhiyun.activity.ChangeIconActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import prefs.PrefsStore;

/** Location, install, launcher icon and orientation jobs. */
public class DeviceJobsTest extends AppTest {
    /**
     * The channel for the install, icon and orientation calls; location uses partner_location.
     */
    private static final String CHANNEL = "openAndroidIos";

    /**
     * An alias that has never been set reads COMPONENT_ENABLED_STATE_DEFAULT, which the icon
     * screen test relies on.
     */
    private int state(String alias) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, "com.obmelor.dxzhiyun.alias." + alias));
    }

    /**
     * The drawable resource a tile's background came from, which tells outlined tiles from plain
     * ones.
     */
    private int background(int id, ChangeIconActivity activity) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void getCurrentLocationAnswersTheFixAndStopLocationCancelsTheWaitingRequest() throws Exception {
        startMain();
        // Both location permissions are granted first, so the permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AtomicReference<String> fix = call("partner_location", "getCurrentLocation", Map.of("apiKey", "key"));
        // The first request is still waiting, so a second one is turned away at once.
        assertEquals("error location_in_progress A location request is already running",
                call("partner_location", "getCurrentLocation", Map.of("apiKey", "key")).get());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.2304);
        gps.setLongitude(121.4737);
        gps.setAccuracy(5);
        // Fixes are fed until the first request answers, at most 100 times. Each round advances
        // the main looper by 100 ms and sleeps 50 ms of real time, which gives other threads time
        // to deliver.
        for (int i = 0; i < 100 && fix.get() == null; i++) {
            gps.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(gps);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The answer prints as a Map's toString, so fields appear as key=value inside braces:
        // errorCode 0 and a latitude starting 31.2.
        assertTrue(fix.get(), fix.get().matches("success \\{.*errorCode=0.*") && fix.get().contains("latitude=31.2"));
        assertTrue(fix.get(), fix.get().contains("longitude=121.4") && fix.get().contains("errorInfo="));

        // A new request waits. stopLocation answers null itself and fails the waiting request with
        // location_cancelled.
        AtomicReference<String> waiting = call("partner_location", "getCurrentLocation", Map.of("apiKey", "key"));
        assertEquals("success null", call("partner_location", "stopLocation", null).get());
        assertEquals("error location_cancelled Location request was cancelled", waiting.get());
    }

    @Test
    public void installApkOpensTheInstallerOnTheApksContentUri() throws Exception {
        startMain();
        // The apk sits under the app's external files folder, a place the FileProvider can serve.
        File apk = new File(app.getExternalFilesDir(null), "apps/update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        call(CHANNEL, "installApk", apk.getPath());
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.obmelor.dxzhiyun.fileProvider.dxxApp", intent.getData().getAuthority());
        // Exactly these two flags: a new task for the installer, and read access to the content
        // URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        // Reading three bytes back through the content URI shows that it resolves to the written
        // file.
        assertEquals(3, app.getContentResolver().openInputStream(intent.getData()).readAllBytes().length);

        // For a path with no file, the answer checked is a toast.
        call(CHANNEL, "installApk", "/no/update.apk");
        assertEquals("安装包异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeIconDisablesBothIconsThenEnablesTheChosenOneLater() {
        startMain();
        // Choosing icon 1 disables both aliases first; the chosen alias is enabled only after 300
        // ms of looper time.
        call(CHANNEL, "changeIcon", "1");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("DefaultIcon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("Icon1"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("Icon1"));
        // Back to 0: after the delay the default alias is on and Icon1 is off again.
        call(CHANNEL, "changeIcon", "0");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("DefaultIcon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("Icon1"));
    }

    @Test
    public void setScreenOrientationTurnsTheAttachedActivity() {
        ActivityController<MainActivity> main = startMain();
        assertEquals("success 屏幕方向设置成功: landscape",
                call(CHANNEL, "setScreenOrientation", Map.of("orientation", "landscape")).get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.get().getRequestedOrientation());
        // An unknown orientation is answered with an error that names the value.
        assertEquals("error INVALID_ORIENTATION 无效的屏幕方向参数: sideways",
                call(CHANNEL, "setScreenOrientation", Map.of("orientation", "sideways")).get());
        // With MainActivity destroyed, no attached activity is left to turn, so the call errors.
        main.pause().stop().destroy();
        assertEquals("error ACTIVITY_NULL Activity 为空",
                call(CHANNEL, "setScreenOrientation", Map.of("orientation", "portrait")).get());
    }

    @Test
    public void changeIconScreenOutlinesATileAndSwitchesToTheOtherIcon() {
        ChangeIconActivity activity = start(ChangeIconActivity.class, null).get();
        TextView status = activity.findViewById(R.id.tv_status);
        // At start, ll_yanjiuyuan is the outlined tile and the status offers to use its icon.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_titlebar).getVisibility());
        assertEquals(R.drawable.bg_radius10_white_line, background(R.id.ll_yanjiuyuan, activity));
        assertEquals("使用图标", status.getText().toString());

        // Picking ll_normal moves the outline to it, and the status reads as already in use.
        click(activity, R.id.ll_normal);
        assertEquals(R.drawable.bg_radius10_white_line, background(R.id.ll_normal, activity));
        assertEquals(R.drawable.bg_radius10_white, background(R.id.ll_yanjiuyuan, activity));
        assertEquals("已使用", status.getText().toString());
        // Tapping the status for the icon already in use leaves Icon1 untouched in its default
        // state.
        click(activity, R.id.tv_status);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("Icon1"));

        click(activity, R.id.ll_yanjiuyuan);
        assertEquals("使用图标", status.getText().toString());
        // Using ll_yanjiuyuan's icon turns on Icon1, turns off DefaultIcon and stores 1 under
        // appIconType.
        click(activity, R.id.tv_status);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("Icon1"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("DefaultIcon"));
        assertEquals(1, PrefsStore.get(app, "appIconType"));
        assertEquals("已使用", status.getText().toString());
        // Another tap on the icon already in use changes nothing.
        click(activity, R.id.tv_status);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("Icon1"));
        // img_back finishes the screen.
        click(activity, R.id.img_back);
        assertTrue(activity.isFinishing());
    }
}
