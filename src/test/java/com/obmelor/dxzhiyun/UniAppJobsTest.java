/*
 * Robolectric tests of the openAndroidIos calls that drive the uni-app mini-program runtime, and
 * of the activities that carry data back to Flutter. Each test starts MainActivity first, so calls
 * go through its engine. Opened mini programs are read back from DXApplication.iUniMP and
 * UniAppPlugin.uniMPInstance as UniMP objects with path, extraData, events and open state. Data
 * coming from the mini program reaches Flutter only after notifyFlutterBridgeReady. The share
 * link, jump and AI chat activities are checked for what they forward and for finishing.
 */
package com.obmelor.dxzhiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obmelor.dxzhiyun.activity.AiChatActivity;
import com.obmelor.dxzhiyun.activity.JumpTempActivity;
import com.obmelor.dxzhiyun.activity.SendDataToFlutterActivity;
import com.obmelor.dxzhiyun.activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.plugin.UniAppPlugin;
import constants.JumpConstants;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.UniMP;
import io.flutter.embedding.engine.FlutterEngine;

/** The mini-program and Flutter-bridge jobs. */
public class UniAppJobsTest extends AppTest {
    /**
     * The channel that carries most of the calls tested here.
     */
    private static final String CHANNEL = "openAndroidIos";
    /**
     * Kept so a test can deliver a new intent to the same MainActivity or read its task id.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startFlutter() {
        main = startMain();
    }

    /**
     * Opens a mini program at path with a fixed title, passed as the required two-item list, and
     * returns the instance the app recorded.
     */
    private UniMP open(String path) {
        call(CHANNEL, "openUniApp", Arrays.asList(path, "title"));
        return (UniMP) DXApplication.iUniMP;
    }

    @Test
    public void initUniAppInitialisesTheRuntime() {
        call(CHANNEL, "initUniApp", null);
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
    }

    @Test
    public void openUniAppBeforeInitialisationInitialisesThenOpensThePageWithoutItsLeadingSlash() {
        // Opening before initUniApp runs the set-up first, which the reply text reports, and drops
        // the leading slash, so /pages/a opens as pages/a.
        assertEquals("success 初始化完成，打开小程序", call(CHANNEL, "openUniApp", Arrays.asList("/pages/a", "A")).get());
        UniMP uniMP = (UniMP) DXApplication.iUniMP;
        assertSame(uniMP, UniAppPlugin.uniMPInstance);
        assertEquals("pages/a", uniMP.path);
    }

    @Test
    public void openUniAppTakesJsonAsExtraDataExceptForCourseDetailsAndNeedsTwoItems() throws Exception {
        call(CHANNEL, "initUniApp", null);
        // A first item that is JSON is taken as extra data, not as a path: {"id":3} gives a null
        // path and id 3 in extraData.
        assertEquals("success 打开小程序", call(CHANNEL, "openUniApp", Arrays.asList("{\"id\":3}", "A")).get());
        assertNull(((UniMP) DXApplication.iUniMP).path);
        assertEquals(3, ((UniMP) DXApplication.iUniMP).extraData.getInt("id"));
        // A Coursedetails path is opened as a path with its JSON query kept whole, even though it
        // contains JSON.
        assertEquals("pages/Coursedetails?q={\"id\":3}", open("pages/Coursedetails?q={\"id\":3}").path);
        // A list with one item fails with PARAM_ERR.
        assertEquals("error PARAM_ERR 参数不全", call(CHANNEL, "openUniApp", Collections.singletonList("p")).get());
    }

    @Test
    public void releaseWgtToRunPathReleasesARealWgtAndReportsTheCodeOfAMissingOne() throws Exception {
        call(CHANNEL, "initUniApp", null);
        // Builds the smallest wgt the test needs: a zip holding only www/manifest.json with an
        // empty JSON object.
        File wgt = File.createTempFile("app", ".wgt");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
            zip.putNextEntry(new ZipEntry("www/manifest.json"));
            zip.write("{}".getBytes());
        }
        assertEquals("success WGT释放成功",
                call(CHANNEL, "releaseWgtToRunPath", Map.of("wgtPath", wgt.getPath(), "appId", "__UNI__A")).get());
        assertEquals("资源释放成功", ShadowToast.getTextOfLatestToast());
        // A file that does not exist fails with RELEASE_ERROR, and the message carries code -1.
        assertEquals("error RELEASE_ERROR WGT释放失败, code=-1",
                call(CHANNEL, "releaseWgtToRunPath", Map.of("wgtPath", "/no/app.wgt", "appId", "__UNI__A")).get());
    }

    @Test
    public void getAppBasePathAnswersTheAppsFolderWhichNowExists() {
        // The answer is the absolute path of apps under the external files folder, and the call
        // creates that folder.
        File apps = new File(app.getExternalFilesDir(null), "apps");
        assertEquals("success " + apps.getAbsolutePath(), call(CHANNEL, "getAppBasePath", null).get());
        assertTrue(apps.isDirectory());
    }

    @Test
    public void flutterSendDataToWgtSendsTheEventToTheOpenMiniProgram() {
        // Before any mini program is open, the call fails with UNI_MP_NULL.
        assertEquals("error UNI_MP_NULL 小程序实例为空（未打开小程序/初始化失败）", call(CHANNEL, "flutterSendDataToWgt", "hi").get());
        UniMP uniMP = open("pages/a");
        assertEquals("success 数据发送成功", call(CHANNEL, "flutterSendDataToWgt", "hi").get());
        // The open instance records the event as its name followed by the data.
        assertEquals(Collections.singletonList("flutterSendDataToWgt hi"), uniMP.events);
    }

    @Test
    public void sendDataToWgtToastsTheData() {
        assertEquals("success 数据发送成功", call(CHANNEL, "sendDataToWgt", "hi").get());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bringFlutterAboveUniAppReordersMainActivityToTheFront() {
        // Success is answered as true, and MainActivity is started with exactly reorder-to-front,
        // single-top and new-task.
        assertEquals("success true", call(CHANNEL, "bringFlutterAboveUniApp", null).get());
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                intent.getFlags());
    }

    @Test
    public void restoreUniAppLayerBringsBackTheKeptContainerElseShowsTheOpenMiniProgram() {
        // With nothing to restore the answer is false; once a mini program is open it is true.
        assertEquals("success false", call(CHANNEL, "restoreUniAppLayer", null).get());
        open("pages/a");
        assertEquals("success true", call(CHANNEL, "restoreUniAppLayer", null).get());

        // Builds a task for MainActivity's task id whose top is the uni-app container activity, so
        // bringFlutterAboveUniApp finds it, and restoreUniAppLayer later starts that same
        // component again.
        ComponentName container = new ComponentName(app, "io.dcloud.feature.DCUniMPTopActivity");
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = main.get().getTaskId();
        task.topActivity = container;
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(appTask));
        call(CHANNEL, "bringFlutterAboveUniApp", null);
        // Discards the MainActivity reorder intent, so the next intent read is the restore.
        nextStarted();
        assertEquals("success true", call(CHANNEL, "restoreUniAppLayer", null).get());
        assertEquals(container, nextStarted().getComponent());
    }

    @Test
    public void dataSentBeforeTheBridgeIsReadyWaitsInMainActivityUntilFlutterSaysReady() {
        // Before the bridge is ready, nothing is sent: SendDataToFlutterActivity restarts
        // MainActivity with the data as uniAppData.
        start(SendDataToFlutterActivity.class, new Intent().putExtra("sendData", "{\"a\":1}"));
        Intent restart = nextStarted();
        assertEquals("{\"a\":1}", restart.getStringExtra("uniAppData"));
        // Delivering that intent to the running MainActivity still sends nothing to Flutter.
        main.newIntent(restart);
        assertTrue(toDart.isEmpty());

        // Marking the bridge ready sends the held data on androidIosBackMeeting as
        // wgtSendDataToFlutter.
        assertEquals("success true", call(CHANNEL, "notifyFlutterBridgeReady", null).get());
        assertTrue(MainActivity.isFlutterBridgeReady());
        assertEquals(Collections.singletonList("androidIosBackMeeting wgtSendDataToFlutter {\"a\":1}"), toDart);
    }

    @Test
    public void sendDataToFlutterActivitySendsOnceTheBridgeIsReady() {
        // Once the bridge is ready, data goes straight to Flutter, the activity finishes, and
        // MainActivity is not restarted.
        call(CHANNEL, "notifyFlutterBridgeReady", null);
        assertTrue(start(SendDataToFlutterActivity.class, new Intent().putExtra("sendData", "x")).get().isFinishing());
        assertEquals(Collections.singletonList("androidIosBackMeeting wgtSendDataToFlutter x"), toDart);
        assertNull(nextStarted());
    }

    @Test
    public void sendDataToFlutterActivityOpensAiChatClosesTheMiniProgramOrFinishesWithoutData() {
        // JSON with type goAiChat opens AiChatActivity instead of sending data.
        start(SendDataToFlutterActivity.class, new Intent().putExtra("sendData", "{\"type\":\"goAiChat\"}"));
        assertEquals(AiChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        UniMP uniMP = open("pages/a");
        // The OnCloseWgt text closes the open mini program.
        start(SendDataToFlutterActivity.class, new Intent().putExtra("sendData", "OnCloseWgt"));
        assertFalse(uniMP.isOpen());
        // With no sendData extra the activity simply finishes; the empty checks below cover the
        // whole test, so the goAiChat and OnCloseWgt cases sent nothing to Flutter either.
        assertTrue(start(SendDataToFlutterActivity.class, new Intent()).get().isFinishing());
        assertTrue(toDart.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void shareLinkClosesTheMiniProgramKeepsItsPathForOneAnswerAndOpensMain() {
        UniMP uniMP = open("pages/a");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dxzhiyun://share?id=7"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(ShareActivity.class, link);
        assertFalse(uniMP.isOpen());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The query is kept as the path JSON for one answer only: id=7 is answered once, and the
        // next call answers empty.
        assertEquals("success {\"path\":\"id=7\"}", call(CHANNEL, "getAppSharePath", null).get());
        assertEquals("success ", call(CHANNEL, "getAppSharePath", null).get());

        // Quotes and a backslash in the decoded query are escaped in the JSON: %22a%22%5C decodes
        // to "a"\ and is answered as \"a\"\\.
        start(ShareActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dxzhiyun://share?q=%22a%22%5C")));
        assertEquals("success {\"path\":\"q=\\\"a\\\"\\\\\"}", call(CHANNEL, "getAppSharePath", null).get());
        // A link with no query still answers a path, as an empty string.
        start(ShareActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dxzhiyun://share")));
        assertEquals("success {\"path\":\"\"}", call(CHANNEL, "getAppSharePath", null).get());
    }

    @Test
    public void shareLinkBeforeTheRuntimeStartedInitialisesItToCloseTheMiniProgram() {
        // A share link that arrives before the runtime is set up sets it up, so the mini program
        // can be closed.
        start(ShareActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dxzhiyun://share?id=7")));
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        assertFalse(((UniMP) UniAppPlugin.uniMPInstance).isOpen());
    }

    @Test
    public void jumpTempActivitySendsEachJumpTypeToFlutterAndAlwaysFinishes() {
        // Each of types 0 to 4 and SEND_DATA_TYPE sends one message, and the intent without extras
        // sends none, giving six messages. Type 0 maps to switchToHomeTab 1, type 1 to
        // HOME_TAB_TYPE, types 2 to 4 forward params, and SEND_DATA_TYPE sends its own value
        // instead of params.
        for (int jumpType : new int[]{0, 1, 2, 3, 4, JumpConstants.SEND_DATA_TYPE}) {
            assertTrue(start(JumpTempActivity.class, new Intent().putExtra("jumpType", jumpType).putExtra("params", "p"))
                    .get().isFinishing());
        }
        assertTrue(start(JumpTempActivity.class, new Intent()).get().isFinishing());
        String to = "androidIosBackMeeting ";
        assertEquals(Arrays.asList(to + "switchToHomeTab 1", to + "switchToHomeTab " + JumpConstants.HOME_TAB_TYPE,
                to + "goMaterialList p", to + "wgtDestroy p", to + "goFlutterHtml p",
                to + "sendDataToFlutter " + JumpConstants.SEND_DATA_TYPE), toDart);
    }

    @Test
    public void openAiChatOverlayStartsAiChatOnAnEngineOfItsOwnWithTheSamePlugins() {
        // AiChatActivity gets an engine of its own whose only message is the initial route
        // /aiChat. The openAndroidIos channel answers on that engine too, and partner_location
        // answers notImplemented for an unknown method.
        assertEquals("success true", call(CHANNEL, "openAiChatOverlay", null).get());
        Intent intent = nextStarted();
        assertEquals(AiChatActivity.class.getName(), intent.getComponent().getClassName());
        FlutterEngine engine = start(AiChatActivity.class, intent).get().getFlutterEngine();
        assertNotSame(app.flutterEngineInstance, engine);
        assertEquals(Collections.singletonList("flutter/navigation setInitialRoute /aiChat"), toDart);
        assertTrue(call(engine, CHANNEL, "getAppBasePath", null).get().endsWith("/apps"));
        assertEquals("notImplemented", call(engine, "partner_location", "other", null).get());
    }
}
