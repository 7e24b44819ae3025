/*
 * Robolectric tests that drive the lesson flow. A Flutter channel call opens the permission
 * checklist with the lesson JSON. The checklist requires the microphone step and then the camera
 * step before joining, and joining opens the web page at the lesson's url. The web page tests
 * cover how the page's own media requests are answered from the app's runtime permissions and the
 * page origin, and how full-screen video and the back button interact. The last two tests cover
 * the customer-service and download channel calls.
 */
package com.obmelor.dxzhiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obmelor.dxzhiyun.activity.MeetingPermissionActivity;
import com.obmelor.dxzhiyun.activity.OpenKfActivity;
import com.obmelor.dxzhiyun.activity.WebviewActivity;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.uniplugin.TxMeetingUtil;

/** Lessons, their web page, and customer service. */
public class LessonJobsTest extends AppTest {
    /**
     * Lesson JSON sent as the meetingParams extra; its url field is what the checklist later hands
     * to the web page, as the join tests check.
     */
    private static final String LESSON = "{\"url\":\"https://class.example/room/1\"}";
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Starts the checklist with the lesson extra and returns the created activity; permissions
     * already granted to the app decide which steps show as done.
     */
    private MeetingPermissionActivity checklist() {
        return start(MeetingPermissionActivity.class, new Intent().putExtra("meetingParams", LESSON)).get();
    }

    /**
     * True only for VISIBLE, so GONE and INVISIBLE both count as not shown.
     */
    private boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The user agrees to the guide with that message; then Android answers the request. */
    private void agreeAndAnswer(Activity activity, String message, String permission, boolean grant) {
        // The guide is read as the most recent dialog, so this helper must run right after the
        // click that shows it.
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) guide.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button leads on to the runtime request; idle() lets the queued work
        // run before the requested permission is read.
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the first requested permission is checked, so the guide must ask for exactly this
        // one first.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds the grant or denial back to the activity as the system's answer.
        answerPermissions(activity, grant);
    }

    @Test
    public void openLessonsDetailOpensTheChecklistWithTheLesson() {
        startMain();
        // The lesson JSON must reach the checklist unchanged as meetingParams.
        call("openAndroidIosMeet", "openLessonsDetail", LESSON);
        Intent intent = nextStarted();
        assertEquals(MeetingPermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LESSON, intent.getStringExtra("meetingParams"));
    }

    @Test
    public void checklistWithPermissionsShowsAtOnceAndJoinsTheLessonPage() {
        // Both permissions are granted before the activity starts, so both steps show as done
        // without any click or dialog.
        shadowOf(app).grantPermissions(MIC, CAMERA);
        MeetingPermissionActivity activity = checklist();
        assertTrue(shown(activity, R.id.img_mic) && shown(activity, R.id.img_voice) && shown(activity, R.id.view_step1));
        assertTrue(shown(activity, R.id.img_camear) && shown(activity, R.id.view_step2));
        // Joining twice checks that the button keeps working and that each press starts a new web
        // page with the same url.
        for (int join = 0; join < 2; join++) {
            click(activity, R.id.tv_joinmeeting);
            // Joining sets the isX5Init flag on TxMeetingUtil.
            assertTrue(TxMeetingUtil.isX5Init);
            Intent page = nextStarted();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://class.example/room/1", page.getStringExtra("url"));
        }
        // The back image finishes the checklist.
        click(activity, R.id.img_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checklistAsksForTheMicrophoneThenTheCameraInTurn() {
        // With no permissions granted, the microphone step starts as not done.
        MeetingPermissionActivity activity = checklist();
        assertFalse(shown(activity, R.id.img_mic));
        // The order rule is checked one button at a time: joining needs both steps, and the camera
        // and tv_xfk_check buttons each need the microphone step first; every refusal is shown as
        // a toast.
        click(activity, R.id.tv_joinmeeting);
        assertEquals("请先进行权限检测", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_camear_check);
        assertEquals("请先完成扬声器/麦克风检测", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.tv_xfk_check);
        assertEquals("请先完成扬声器/麦克风检测", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_mic_check);
        agreeAndAnswer(activity, "我们需要您的扬声器/麦克风权限，将用于视频会议会话，是否同意?", MIC, true);
        assertTrue(shown(activity, R.id.img_mic) && shown(activity, R.id.img_voice) && shown(activity, R.id.view_step1));
        // With the microphone step done, tv_xfk_check now refuses with a different toast that asks
        // for the camera step instead.
        click(activity, R.id.tv_xfk_check);
        assertEquals("请先完成摄像头检测", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.tv_camear_check);
        agreeAndAnswer(activity, "我们需要您的摄像头权限，将用于视频会议会话，是否同意?", CAMERA, true);
        assertTrue(shown(activity, R.id.img_camear) && shown(activity, R.id.view_step2));
        // With both steps done, joining starts the web page.
        click(activity, R.id.tv_joinmeeting);
        assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecondDenialOpensTheAppsSettings() {
        MeetingPermissionActivity activity = checklist();
        // The microphone request is denied twice in a row: the first denial must not open the
        // settings screen, the second must.
        for (int denial = 0; denial < 2; denial++) {
            // Drains every intent started so far and checks none of them opened settings, so the
            // intent read after the loop can only come from the second denial.
            for (Intent started; (started = nextStarted()) != null; ) {
                assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
            }
            // tv_voice_check shows the same microphone guide as tv_mic_check.
            click(activity, R.id.tv_voice_check);
            agreeAndAnswer(activity, "我们需要您的扬声器/麦克风权限，将用于视频会议会话，是否同意?", MIC, false);
        }
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals(Uri.parse("package:com.obmelor.dxzhiyun"), settings.getData());
        // After the denials, the microphone step stays not done.
        assertFalse(shown(activity, R.id.img_mic));
    }

    /**
     * Fake page request that records the chrome client's decision in answer. The field stays null
     * until grant or deny is called, then holds granted or denied. It offers one resource and an
     * origin, which defaults to the lesson host.
     */
    static class PageRequest extends PermissionRequest {
        final String resource;
        final String origin;
        String answer;

        PageRequest(String resource) {
            this(resource, "https://class.example");
        }

        PageRequest(String resource, String origin) {
            this.resource = resource;
            this.origin = origin;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(origin);
        }

        @Override
        public String[] getResources() {
            return new String[]{resource};
        }

        @Override
        public void grant(String[] resources) {
            // The granted array is ignored; only the fact that grant was called is kept.
            answer = "granted";
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    @Test
    public void webviewShowsTheLessonAndGrantsThePagesCameraOnceTheAppHasIt() {
        WebviewActivity activity = start(WebviewActivity.class, new Intent().putExtra("url", "https://class.example/room/1")).get();
        assertEquals("超人课堂", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://class.example/room/1", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // A resource other than camera or microphone is denied at once, with no runtime request.
        PageRequest other = new PageRequest(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        chrome.onPermissionRequest(other);
        assertEquals("denied", other.answer);

        List<String> toasts = new ArrayList<>();
        // In the first round the user denies the app's runtime request, in the second the user
        // grants it; each time the page's request follows the app's answer.
        for (boolean grant : new boolean[]{false, true}) {
            PageRequest camera = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            chrome.onPermissionRequest(camera);
            // A camera request from the page asks the app for the microphone and the camera
            // together, in that order.
            assertEquals(List.of(MIC, CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            answerPermissions(activity, grant);
            toasts.add(ShadowToast.getTextOfLatestToast());
            assertEquals(grant ? "granted" : "denied", camera.answer);
        }
        // One toast per round: the denial toast first, the grant toast second.
        assertEquals(List.of("请开启麦克风/摄像头权限", "权限已开启"), toasts);
        // Once the app holds both permissions, a microphone request from the lesson origin is
        // granted straight away, with no answer step in between.
        PageRequest mic = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(mic);
        assertEquals("granted", mic.answer);
        // The same resource from a different origin is denied, so the origin is checked as well as
        // the resource.
        PageRequest linked = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE, "https://other.example");
        chrome.onPermissionRequest(linked);
        assertEquals("denied", linked.answer);
    }

    @Test
    public void webviewPlaysVideoFullScreenAndBackLeavesItThenThePageThenTheScreen() {
        WebviewActivity activity = start(WebviewActivity.class, new Intent().putExtra("url", "https://class.example/room/1")).get();
        WebView webView = activity.findViewById(R.id.webview);
        View video = new View(activity);
        // One-element array so the lambda can record that the page's hide callback ran.
        boolean[] hidden = {false};
        // Entering full screen turns the screen to landscape, sets FLAG_FULLSCREEN, puts the video
        // in a FrameLayout on the decor view and hides the WebView.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(activity.getWindow().getDecorView(), ((FrameLayout) video.getParent()).getParent());
        assertEquals(View.GONE, webView.getVisibility());

        // The first back press only leaves full screen: the callback runs, portrait and the normal
        // window return, and the WebView shows again.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The video keeps its FrameLayout parent, but that wrapper is detached from the window.
        assertNull(video.getParent().getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // While the page has history, back goes back in the page (one goBack call); once it has
        // none, back finishes the screen.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opneCustomerServiceOpensTheServiceChatAndFinishes() {
        startMain();
        // The method name opneCustomerService is kept exactly as the channel expects it.
        call("openAndroidIos", "opneCustomerService", null);
        Intent intent = nextStarted();
        assertEquals(OpenKfActivity.class.getName(), intent.getComponent().getClassName());
        // OpenKfActivity finishes as soon as it has opened the chat; the title and source title
        // recorded on Unicorn must both be the same title text.
        assertTrue(start(OpenKfActivity.class, intent).get().isFinishing());
        assertEquals("在线客服", Unicorn.lastTitle);
        assertEquals("在线客服", Unicorn.lastSource.sourceTitle);
    }

    @Test
    public void toWebViewDownloadOpensTheDownloadPageOutsideTheApp() {
        startMain();
        call("openAndroidIos", "toWebViewDownload", "dl.example/app.apk");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://dl.example/app.apk"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        call("openAndroidIos", "toWebViewDownload", "http://dl.example/app.apk");
        assertEquals(Uri.parse("http://dl.example/app.apk"), nextStarted().getData());
    }
}
