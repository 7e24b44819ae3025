/*
 * Robolectric tests drive the app's WeChat jobs, through the Flutter channel and the uni-app
 * plugin's WeChatShare, and check what would reach WeChat. A share arrives as a started activity
 * aimed at the com.tencent.mm package, and received() rebuilds it into a SendMessageToWX.Req from
 * the intent's extras. A mini-program launch arrives as a query on WeChatProvider, registered
 * under WeChat's SDK authority, which appends one line per query to the static launches list. The
 * @Before step installs WeChat, registers the provider and empties launches, and tests call
 * uninstallWeChat partway through to reach each job's missing-WeChat branch. Test images are
 * opaque squares written to temp files, passed as paths or as Base64.
 */
package com.obmelor.dxzhiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.share.WeChatShare;
import io.dcloud.uniplugin.AppShare;

/** The WeChat share and launch jobs; WeChat gets shares as its started activity, launches as a query. */
public class WeChatJobsTest extends AppTest {
    /**
     * Channel for every job here except wxpay, which is called on openAndroidIosPay.
     */
    private static final String CHANNEL = "openAndroidIos";
    /**
     * 31 characters, one past the 30 that titles keep, so the expected title is the first 30
     * followed by "...".
     */
    private static final String LONG_TITLE = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十长";
    /**
     * Static because Robolectric builds the provider itself and the test holds no reference to it;
     * the list therefore outlives each test and is emptied in phoneWithWeChat.
     */
    static final List<String> launches = new ArrayList<>();

    public static class WeChatProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One line per launch: the last path segment, then each selection argument after a
            // space. A trailing space, as in "... p/a 0 ", means the last argument was empty.
            launches.add(uri.getLastPathSegment() + " " + String.join(" ", args));
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries to its authority reach
            // query.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithWeChat() {
        // As on a phone, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        startMain();
        install("com.tencent.mm");
        // The app's launch queries target this authority, so only registering it here lets them
        // land in WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // Cleared only after setup, because entries from earlier tests remain in the static list.
        launches.clear();
    }

    private void uninstallWeChat() {
        // Removing the package makes the jobs behave as on a phone without WeChat, which the tests
        // check through a toast, a message to Dart or no started activity.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
    }

    /** The share WeChat received, waiting for Glide when it loads a thumbnail. */
    private SendMessageToWX.Req received() throws InterruptedException {
        // A share with a thumbnail is started only after the image loads, so this polls, up to
        // 5000, until an activity is queued rather than reading it at once.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent intent = nextStarted();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Reads the request back from the extras, the same way WeChat's side would read it.
        req.fromBundle(intent.getExtras());
        return req;
    }

    private static int thumbSize(SendMessageToWX.Req req) {
        // Only the width is compared. A 48 means the default thumbnail was used, and a 160 means
        // the request used a 320-pixel logo or image.
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth();
    }

    private static File image(int size, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE53935);
        // The ".img" suffix is the same for PNG and JPEG, so the file name never reveals the
        // format.
        File file = File.createTempFile("img", ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects only JPEG, since PNG compression is lossless.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static String base64(File file) throws Exception {
        // Standard alphabet with no line breaks. openShareAppPic takes it bare, and
        // openFlutterWeChatApp takes it behind a data: prefix.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void openShareMiniProgramSharesToAChatWithTheDefaultOrTheLogosThumbnail() throws Exception {
        // No logo is given, so the default thumbnail is expected, and the title is long enough to
        // be cut.
        call(CHANNEL, "openShareMiniProgram", "{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\",\"title\":\"" + LONG_TITLE + "\"}");
        SendMessageToWX.Req req = received();
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertTrue(mini.userName.startsWith("gh_1"));
        assertTrue(mini.path.startsWith("p/a"));
        assertEquals(LONG_TITLE.substring(0, 30) + "...", req.message.title);
        assertEquals("DX智云", req.message.description);
        // Both the description and the transaction carry the app name, whatever the title is.
        assertEquals("DX智云", req.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(48, thumbSize(req));

        String logo = image(320, Bitmap.CompressFormat.PNG).getPath();
        call(CHANNEL, "openShareMiniProgram", "{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\",\"title\":\"t\",\"logo\":\"" + logo + "\"}");
        req = received();
        assertEquals("t", req.message.title);
        assertEquals(160, thumbSize(req));

        // Without a title the message title is empty, not null.
        call(CHANNEL, "openShareMiniProgram", "{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\"}");
        assertEquals("", received().message.title);
    }

    @Test
    public void openMiniProgramLaunchesItOrTellsFlutterWeChatIsMissing() {
        call(CHANNEL, "openMiniProgram", "{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\"}");
        // The recorded line holds the app id, the program id, the path and "0", followed by an
        // empty last argument.
        assertEquals("launchWXMiniprogram YOUR_WECHAT_APP_ID gh_1 p/a 0 ", launches.get(0));
        uninstallWeChat();
        call(CHANNEL, "openMiniProgram", "{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\"}");
        // With WeChat missing, the job sends initWeChatUnInstall toward Dart, and launches stays
        // at one entry.
        assertEquals("androidIosBackMeeting initWeChatUnInstall ", toDart.get(0));
        assertEquals(1, launches.size());
    }

    @Test
    public void openShareAppSharesAWebPageWithShareInfoAsFallback() throws Exception {
        // The empty title falls back to shareInfo's title. The path "id=1" is not a URL, so it is
        // appended to the share page's address.
        call(CHANNEL, "openShareApp", "{\"title\":\"\",\"path\":\"id=1\",\"shareInfo\":{\"title\":\"" + LONG_TITLE + "\"}}");
        SendMessageToWX.Req req = received();
        assertEquals("https://share.example/#/home#/?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(LONG_TITLE.substring(0, 30) + "...", req.message.title);
        assertEquals(48, thumbSize(req));

        String imageUrl = image(320, Bitmap.CompressFormat.PNG).getPath();
        call(CHANNEL, "openShareApp", "{\"title\":\"T\",\"path\":\"https://a.example/x\",\"shareInfo\":{\"imageUrl\":\"" + imageUrl + "\"}}");
        req = received();
        // A path that is already a full URL is used unchanged.
        assertEquals("https://a.example/x", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals(160, thumbSize(req));

        uninstallWeChat();
        call(CHANNEL, "openShareApp", "{\"title\":\"T\",\"path\":\"id=1\"}");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        // Only a toast follows, and no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void openShareAppPicSharesTheImageToAChat() throws Exception {
        call(CHANNEL, "openShareAppPic", base64(image(64, Bitmap.CompressFormat.PNG)));
        SendMessageToWX.Req req = received();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(48, thumbSize(req));
        uninstallWeChat();
        call(CHANNEL, "openShareAppPic", base64(image(64, Bitmap.CompressFormat.PNG)));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFlutterShareAppHandsWeChatJpegCopiesOfTheValidImages() throws Exception {
        File first = image(64, Bitmap.CompressFormat.PNG);
        // Three entries: a PNG, a path that does not exist and a JPEG. Only the two real files
        // should survive.
        String imgs = "[\"" + first + "\",\"/no/such.png\",\"" + image(64, Bitmap.CompressFormat.JPEG) + "\"]";
        call(CHANNEL, "openFlutterShareApp", "{\"type\":\"4\",\"imgs\":" + imgs + "}");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getPackage());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The missing path is dropped, which leaves 2 of the 3.
        assertEquals(2, uris.size());
        // The URIs come from the app's own FileProvider, not from the original paths.
        assertEquals("com.obmelor.dxzhiyun.fileProvider.dxxApp", uris.get(0).getAuthority());
        Bitmap copy = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uris.get(0)));
        assertEquals(64, copy.getWidth());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/WeChatCompat");
        // Copies are written as .jpg under Pictures/WeChatCompat, even when the source was the
        // PNG.
        assertTrue(dir.list()[0].endsWith(".jpg"));

        // Type "1" goes to the timeline screen, which takes a single Uri. With two valid images,
        // the toast reports that only one is supported.
        call(CHANNEL, "openFlutterShareApp", "{\"type\":\"1\",\"imgs\":" + imgs + "}");
        Intent timeline = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertTrue(timeline.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        assertEquals("朋友圈仅支持单张图片分享", ShadowToast.getTextOfLatestToast());

        // No file exists, so nothing is started and only a toast follows.
        call(CHANNEL, "openFlutterShareApp", "{\"type\":\"1\",\"imgs\":[\"/no/such.png\"]}");
        assertEquals("无有效图片可分享", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void openFlutterWeChatAppSharesTheFirstBase64ImageToAChatOrTheTimeline() throws Exception {
        String png = base64(image(64, Bitmap.CompressFormat.PNG));
        call(CHANNEL, "openFlutterWeChatApp", "{\"type\":\"4\",\"img\":\"data:image/png;base64," + png + "\"}");
        SendMessageToWX.Req req = received();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        String jpeg = base64(image(64, Bitmap.CompressFormat.JPEG));
        // img is empty, so the first entry of imgs is used, and type "1" selects the timeline
        // scene.
        call(CHANNEL, "openFlutterWeChatApp", "{\"type\":\"1\",\"img\":\"\",\"imgs\":[\"data:image/jpeg;base64," + jpeg + "\"]}");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, received().scene);

        // Without img or any entry in imgs, no share is started.
        call(CHANNEL, "openFlutterWeChatApp", "{\"type\":\"4\",\"imgs\":[]}");
        assertNull(nextStarted());
    }

    @Test
    public void uniAppPluginSharesFromJsonGoToWeChatLikeFlutters() throws Exception {
        WeChatShare.shareMiniProgramFromJson(app, new AppShare("{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\",\"title\":\"" + LONG_TITLE + "\"}"));
        SendMessageToWX.Req req = received();
        assertTrue(((WXMiniProgramObject) req.message.mediaObject).path.startsWith("p/a"));
        assertEquals(LONG_TITLE.substring(0, 30) + "...", req.message.title);
        // Without a title, the plugin path also falls back to shareInfo's title.
        WeChatShare.shareMiniProgramFromJson(app, new AppShare("{\"miniProgramId\":\"gh_1\",\"path\":\"p/a\",\"shareInfo\":{\"title\":\"S\"}}"));
        assertEquals("S", received().message.title);

        WeChatShare.shareWebpageFromJson(app, new AppShare("{\"title\":\"T\",\"path\":\"id=1\"}"));
        assertEquals("https://share.example/#/home#/?id=1", ((WXWebpageObject) received().message.mediaObject).webpageUrl);

        uninstallWeChat();
        // Even an empty JSON reaches the missing-WeChat toast.
        WeChatShare.shareWebpageFromJson(app, new AppShare("{}"));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxpayLaunchesTheMiniProgramAtThePath() {
        // The argument is the bare path, and the program id comes from the app's configuration.
        call("openAndroidIosPay", "wxpay", "pages/pay?id=1");
        assertEquals("launchWXMiniprogram YOUR_WECHAT_APP_ID YOUR_MINI_PROGRAM_ID pages/pay?id=1 0 ", launches.get(0));
    }
}
