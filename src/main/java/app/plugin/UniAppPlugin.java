/*
 * Bridges a Flutter method channel to native Android work: opening and restoring a uni-app mini
 * program through the DCUniMP SDK, WeChat sharing and mini program launches, APK installs,
 * launcher icon switching and screen orientation. onAttachedToEngine stores the application
 * context and registers one handler that dispatches on the method name. The ActivityAware
 * callbacks keep the current activity, which the orientation, restore and bridge-ready branches
 * need. The opened mini program is cached in the static uniMPInstance and mirrored in
 * DXApplication.iUniMP, so later calls can send events to it or show it again.
 * bringFlutterAboveUniApp and restoreUniAppLayer work as a pair: the first records the mini
 * program's container activity, and the second reorders that activity back to the front.
 */
package app.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.MainActivity;
import com.obmelor.dxzhiyun.R;
import com.obmelor.dxzhiyun.activity.AiChatActivity;
import com.obmelor.dxzhiyun.activity.OpenKfActivity;
import com.obmelor.dxzhiyun.entity.AppShareInfo;
import com.obmelor.dxzhiyun.entity.AppShareParams;
import com.obmelor.dxzhiyun.entity.MiniParams;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import prefs.PrefsStore;

import app.share.WebDownloadLauncher;
import app.share.WeChatShareUtils;
import app.share.WeChatShare;

/**
 * UniApp/小程序交互插件，和Flutter 通信
 */
public class UniAppPlugin implements FlutterPlugin, ActivityAware {
    /**
     * Application context from the engine binding, set in onAttachedToEngine; every helper that
     * uses it assumes the engine attached first.
     */
    Context context;
    /**
     * Host activity from the ActivityAware callbacks; it is null after any detach, so the
     * orientation, restore and bridge-ready paths test it before use.
     */
    private Activity activity;
    /**
     * Mini program container remembered by rememberUniAppContainer; nothing here resets it, so
     * once set, findUniAppContainer returns it without reading the task list again.
     */
    private ComponentName keptComponent;
    /**
     * Channel name the Dart side must use for every call handled below.
     */
    String channelName = "openAndroidIos";
    /**
     * Mini program id used whenever this class opens the mini program itself; releaseWgtToRunPath
     * takes its own appId argument, which shadows this field.
     */
    private final String appId = "__UNI__XXXXXXX";

    /**
     * Static and reassigned on each onAttachedToEngine call, so only the most recent engine's
     * channel is held.
     */
    static MethodChannel channel;
    /**
     * Written by openUniAppPage and getUniMPInstance and cleared in onDetachedFromEngine;
     * restoreUniAppLayer falls back to DXApplication.iUniMP when this is null.
     */
    public static IUniMP uniMPInstance; // 缓存UniApp实例

    /**
     * 记住当前的UniApp容器 而不是每次都重新获取
     */
    private void rememberUniAppContainer() {
        // The lookup returns the kept value if one exists, and a null result returns early, so a
        // failed lookup never clears an earlier value.
        ComponentName componentName = findUniAppContainer();
        if (componentName == null) {
            return;
        }
        keptComponent = componentName;
        Log.i("lmn", "已保留UniApp页面容器=" + componentName.getClassName());
    }

    /**
     * Checks the kept value first, then the app task whose id matches the current activity's task,
     * testing its top activity before its base activity. Returns null when there is no activity,
     * no ActivityManager, or no matching component. Example: a task with top MainActivity and base
     * DCUniMPTopActivity yields the base component.
     */
    private ComponentName findUniAppContainer() {

        if (keptComponent != null) {
            return keptComponent;
        }
        if (activity == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTasks) {
            ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
            // Only the task holding the current activity is considered; the app's other tasks are
            // skipped.
            if (taskInfo.taskId != activity.getTaskId()) {
                continue;
            }
            if (isUniMPTopActivity(taskInfo.topActivity)) {
                return taskInfo.topActivity;
            }
            if (isUniMPTopActivity(taskInfo.baseActivity)) {
                return taskInfo.baseActivity;
            }
        }
        return null;
    }

    /**
     * Matching is by substring of the class name, so any class whose name contains
     * DCUniMPTopActivity counts.
     */
    private boolean isUniMPTopActivity(ComponentName componentName) {
        return componentName != null && componentName.getClassName().contains("DCUniMPTopActivity");
    }
    /**
     * 获取APP运行目录
     */
    private String getAppsDirPath() {
        // Resolves the apps folder under the external files directory and creates it, with any
        // missing parents, on first use before returning its absolute path.
        File appsDir = new File(context.getExternalFilesDir(null), "apps");

        if (!appsDir.exists()) {
            appsDir.mkdirs();
        }
        return appsDir.getAbsolutePath();
    }

    /**
     * 获取FileProvider的URI
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest with this
        // package-name-based suffix, and the file must lie under a path that provider exposes,
        // otherwise getUriForFile throws IllegalArgumentException.
        String authority = context.getPackageName() + ".fileProvider.dxxApp";
        return FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
    }

    /**
     * 获取UniMP实例，没有缓存时重新打开
     */
    private IUniMP getUniMPInstance() {
        DCUniMPSDK dcUniMPSDK = DCUniMPSDK.getInstance();

        // Returns null instead of initializing when the SDK is not ready; flutterSendDataToWgt
        // turns that null into a UNI_MP_NULL error.
        if (!dcUniMPSDK.isInitialize()) {
            Log.e("lmn", "SDK未初始化，无法获取UniMP实例");
            return null;
        }

        // 优先复用缓存的实例
        if (uniMPInstance != null) {
            return uniMPInstance;
        }

        // On a cache miss the mini program is opened with a default configuration, with no path or
        // extraData, and the result is cached; any exception from openUniMP yields null.
        try {
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            IUniMP instance = dcUniMPSDK.openUniMP(context, appId, configuration);
            uniMPInstance = instance;
            return instance;
        } catch (Exception e) {
            Log.e("lmn", "重新获取UniMP实例失败：", e);
            return null;
        }
    }

    /**
     * 安装APK
     */
    private void installApk(String apkPath) {
        // Null path and missing file each show a toast and stop before any intent is built.
        if (apkPath == null) {
            Toast.makeText(context, "安装包不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            Toast.makeText(context, "安装包异常", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // NEW_TASK is needed because the application context, not an activity, starts the
            // installer; the read grant lets the installer open the content URI from getFileUri.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(context, apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 释放WGT到运行目录
     */
    private void releaseWgtToRunPath(String wgtPath, String appId, MethodChannel.Result result) {
        // Extracts the wgt package at wgtPath into the SDK run directory for the given appId; the
        // callback answers the Flutter result once, with success only for code 1.
        DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(appId, wgtPath, new ICallBack() {
            @Override
            public Object onCallBack(int code, Object data) {
                // Example: code 1 shows a toast and returns "WGT释放成功"; any other code, say 2,
                // sends RELEASE_ERROR with the message "WGT释放失败, code=2".
                if (code == 1) {
                    Toast.makeText(context, "资源释放成功", Toast.LENGTH_SHORT).show();
                    result.success("WGT释放成功");
                } else {
                    String errorMsg = "WGT释放失败, code=" + code;
                    result.error("RELEASE_ERROR", errorMsg, null);
                }
                return "";
            }
        });
    }

    /**
     * 设置屏幕方向
     *
     * @param orientation 旋转方向：portrait（竖屏）、landscape（横屏）、locked（锁定）、auto（自动）
     * @param result      Flutter 侧回调结果
     */
    private void setScreenOrientation(String orientation, MethodChannel.Result result) {
        Log.i("UniappMethodchannel", "setScreenOrientation: " + orientation);
        // Each path answers the result once: ACTIVITY_NULL, INVALID_ORIENTATION, success, or
        // SET_ORIENTATION_FAILED from the catch.
        try {
            // Activity 为空时无法设置
            if (activity == null) {
                result.error("ACTIVITY_NULL", "Activity 为空", null);
                return;
            }

            // 映射 Flutter 传入的字符串参数到 Android 的 ActivityInfo 常量
            final int targetOrientation;
            // A null orientation makes the string switch throw NullPointerException, which the
            // catch reports as SET_ORIENTATION_FAILED; any other unknown string gets
            // INVALID_ORIENTATION.
            switch (orientation) {
                case "portrait": // 竖屏
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case "landscape": // 横屏（跟随传感器）
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case "locked": // 锁定当前方向
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                    break;
                case "auto": // 自动（由系统决定）
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    break;
                default:
                    // 非法参数处理
                    result.error("INVALID_ORIENTATION", "无效的屏幕方向参数: " + orientation, null);
                    return;
            }

            // 在主线程执行设置操作（Activity 的 setRequestedOrientation 必须在主线程调用）
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setRequestedOrientation(targetOrientation);
                }
            });

            // 向 Flutter 侧返回成功结果
            result.success("屏幕方向设置成功: " + orientation);
        } catch (Exception e) {
            Log.e("UniappMethodchannel", "setScreenOrientation 失败: " + e.getMessage(), e);
            result.error("SET_ORIENTATION_FAILED", "设置屏幕方向失败: " + e.getMessage(), null);
        }
    }

    /**
     * 动态切换启动图标：使用 activity-alias
     */
    private void switchAppIcon(String type) {
        // Both aliases are disabled first and the target is enabled 300 ms later; DONT_KILL_APP
        // keeps the process alive while component states change.
        PackageManager pm = context.getPackageManager();
        final Map<String, ComponentName> aliases = new HashMap<>();
        String pkg = context.getPackageName();

        // 所有可切换图标（alias 名称必须和 AndroidManifest 一致）
        aliases.put("default", new ComponentName(pkg, pkg + ".alias.DefaultIcon"));
        aliases.put("yjy", new ComponentName(pkg, pkg + ".alias.Icon1"));

        // 先禁用所有
        for (ComponentName componentName : aliases.values()) {
            pm.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }

        // 再启用目标
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ComponentName target = aliases.get(type);
                if (target != null) {
                    pm.setComponentEnabledSetting(
                            target,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                    );
                }
            }
        }, 300);
    }

    /**
     * Decodes a Base64 string into a bitmap and sends it to a WeChat chat session with the bundled
     * default share icon as thumbnail; without WeChat only a toast is shown. Decode and send
     * exceptions are caught and printed, and nothing is reported to Flutter.
     */
    public void shareImageToWeChat(String base64) {

        if (!WeChatShareUtils.isWeChatInstalled(context)) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // 解码图片数据
                byte[] imageData = Base64.getDecoder().decode(base64.getBytes());
                // decodeByteArray returns null when the bytes are not a decodable image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                // 把图片数据封装
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = imageObject;

                // The thumbnail comes from a bundled resource rather than the shared image and is
                // re-encoded as PNG by toPngBytes.
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_share_default);
                wxMediaMessage.thumbData = toPngBytes(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                //transaction 用来唯一标记一个请求
                req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                req.message = wxMediaMessage;
                //添加分享的目标在这里分享到会话。
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //调用 api 接口，发送数据到微信
                DXApplication.api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 将 Bitmap 转换为压缩后的 PNG byte 数组
    public byte[] toPngBytes(Bitmap image) {
        // The quality value 70 has no effect for PNG, which is lossless, so the output size
        // depends only on the bitmap.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 70, output);
        return output.toByteArray();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Only the application context is kept, so the branches below that start activities add
        // FLAG_ACTIVITY_NEW_TASK.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName);
        // Dispatches on the exact method name; arguments are read per branch as a list, as a map
        // through argument(), or as a string through toString().
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
                String method = methodCall.method;
                if (method.equals("initUniApp")) {
                    // Initialization runs asynchronously, and its outcome is only logged inside
                    // initSdk.
                    initSdk();
                } else if (method.equals("openUniApp")) {
                    // Expects a list of at least two strings, path first and title second; any
                    // extra items are ignored.
                    List<String> params = methodCall.arguments();
                    if (params == null || params.size() < 2) {
                        result.error("PARAM_ERR", "参数不全", null);
                        return;
                    }
                    final String path = params.get(0);
                    final String title = params.get(1);
                    DCUniMPSDK dcUniMPSDK = DCUniMPSDK.getInstance();
                    // When the SDK is ready the page opens at once; otherwise it initializes with
                    // the same settings as initSdk and opens the page only from a successful
                    // onInitFinished, so the result is answered inside that callback.
                    if (dcUniMPSDK.isInitialize()) {
                        openUniAppPage(path, title);
                        result.success("打开小程序");
                    } else {
                        Log.i("lmn", "SDK未初始化，自动开始初始化");
                        MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");
                        List<MenuActionSheetItem> sheetItems = new ArrayList<>();
                        sheetItems.add(item);

                        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                                .setCapsule(false)
                                .setMenuDefFontSize("16px")
                                .setMenuDefFontColor("#ff00ff")
                                .setMenuDefFontWeight("normal")
                                .setMenuActionSheetItems(sheetItems)
                                .setEnableBackground(false)
                                .setUniMPFromRecents(false)
                                .build();
                        dcUniMPSDK.initialize(context, config, new IDCUniMPPreInitCallback() {
                            @Override
                            public void onInitFinished(boolean isSuccess) {
                                if (isSuccess) {
                                    openUniAppPage(path, title);
                                    result.success("初始化完成，打开小程序");
                                } else {
                                    result.error("INIT_FAIL", "小程序SDK初始化失败", null);
                                }
                            }
                        });
                    }
                } else if (method.equals("installApk")) {
                    Log.i("lmn", "installApk");
                    installApk(methodCall.arguments.toString());
                } else if (method.equals("openShareMiniProgram")) {
                    // 微信小程序分享
                    Log.i("lmn", "openShareMiniProgram" + methodCall.arguments.toString());
                    // The argument's string form is parsed with Gson into MiniParams before
                    // sharing.
                    MiniParams miniParams = new Gson().fromJson(methodCall.arguments.toString(), MiniParams.class);
                    WeChatShare.shareMiniProgram(context, miniParams);
                } else if (method.equals("exitApp")) {
                    // Ends this process at once; the call gets no answer.
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                } else if (method.equals("openMiniProgram")) {
                    // Without WeChat, the Dart side is told through a separate channel on the
                    // application's stored engine rather than through result.
                    if (!WeChatShareUtils.isWeChatInstalled(context)) {
                        MethodChannel flutterChannelSender = new MethodChannel(DXApplication.app.flutterEngineInstance.getDartExecutor().getBinaryMessenger(), "androidIosBackMeeting");
                        flutterChannelSender.invokeMethod("initWeChatUnInstall", "");
                    } else {
                        MiniParams miniParams = new Gson().fromJson(methodCall.arguments.toString(), MiniParams.class);
                        WeChatShare.launchMiniProgram(miniParams);
                    }
                } else if (method.equals("opneCustomerService")) {
                    // Started from the application context, hence NEW_TASK.
                    Intent intent = new Intent(context, OpenKfActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (method.equals("openShareApp")) {
                    AppShareParams shareParams = new Gson().fromJson(methodCall.arguments.toString(),
                            AppShareParams.class);
                    WeChatShare.shareWebpage(context, shareParams);
                } else if (method.equals("openShareAppPic")) {
                    // The whole argument is treated as the Base64 image payload.
                    shareImageToWeChat(methodCall.arguments.toString());
                }else if (method.equals("openFlutterShareApp")) {
                    Log.i("lmn", methodCall.arguments.toString());
                    AppShareInfo shareParams = new Gson().fromJson(methodCall.arguments.toString(),
                            AppShareInfo.class);
                    WeChatShare.shareImagesToWeChat(context,shareParams );
                }else if (method.equals("getAppSharePath")) {
                    String sharePath = PrefsStore.getString(context,"SHARE_PATH");
                    Log.i("lmn-sharePath",sharePath);
                    // The stored path is handed out once and then cleared, so a second call gets
                    // an empty answer until a new path is saved.
                    if(!TextUtils.isEmpty(sharePath)) {
                        result.success(sharePath);
                        //获取成功清空缓存
                        PrefsStore.putString(context,"SHARE_PATH","");
                    } else {
                        result.success("");
                    }
                } else if (method.equals("getAppBasePath")) {
                    // 获取Flutter应用的APP的数据总根目录
                    String appsDirPath = getAppsDirPath();
                    result.success(appsDirPath);
                } else if (method.equals("releaseWgtToRunPath")) {
                    // Reads map arguments by key; the SDK callback in releaseWgtToRunPath answers
                    // the result later.
                    String wgtPath = methodCall.argument("wgtPath");
                    String appId = methodCall.argument("appId");
                    releaseWgtToRunPath(wgtPath, appId, result);
                } else if (method.equals("bringFlutterAboveUniApp")) {
                    try {
                        // 先保留UniApp页面容器
                        rememberUniAppContainer();
                        Intent flutterIntent = new Intent(context, MainActivity.class);
                        // REORDER_TO_FRONT moves an existing MainActivity forward instead of
                        // creating another, SINGLE_TOP avoids a new instance when it is already on
                        // top, and NEW_TASK is required to start from the application context.
                        flutterIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(flutterIntent);
                        Log.i("lmn", "Flutter MainActivity已调整到UniApp上层");
                        result.success(true);
                    } catch (Exception e) {
                        result.error("BRING_FLUTTER_ABOVE_UNI_APP_ERROR", e.getMessage(), null);
                    }
                } else if (method.equals("openAiChatOverlay")) {
                    try {
                        Intent aiChatIntent = new Intent(context, AiChatActivity.class);
                        aiChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(aiChatIntent);
                        result.success(true);
                    } catch (Exception e) {
                        result.error("OPEN_AI_CHAT_OVERLAY_ERROR", e.getMessage(), null);
                    }
                } else if (method.equals("notifyFlutterBridgeReady")) {
                    // Only a MainActivity host is notified; any other host, or none, answers
                    // false.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onFlutterBridgeReady();
                        Log.i("lmn", "Flutter UniApp消息桥已就绪");
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                } else if (method.equals("restoreUniAppLayer")) {
                    boolean restored = false;
                    try {
                        // Two ways back: reorder the remembered or found container activity to the
                        // front with no animation, else ask the cached instance to show itself;
                        // with neither available, false is returned.
                        IUniMP instance = uniMPInstance != null ? uniMPInstance : DXApplication.iUniMP;
                        ComponentName uniAppComponent = findUniAppContainer();
                        if (activity != null && uniAppComponent != null) {
                            // 把保留的UniApp页面容器调回前台
                            Intent restoreIntent = new Intent().setComponent(uniAppComponent);
                            restoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(restoreIntent);
                            // overridePendingTransition(0, 0) suppresses the switch animation.
                            activity.overridePendingTransition(0, 0);
                            restored = true;
                        } else if (instance != null ) {
                            restored = instance.showUniMP();
                        }
                        Log.i("lmn", "恢复UniApp层级结果=" + restored);
                        result.success(restored);
                    } catch (Exception e) {
                        result.error("RESTORE_UNI_APP_LAYER_ERROR", e.getMessage(), null);
                    }
                } else if (method.equals("changeIcon")) {
                    String type = methodCall.arguments.toString();
                    // Only "0" and "1" change the icon; any other value does nothing.
                    if (type.equals("0")) {
                        // 切换到默认图标
                        switchAppIcon("default");
                    } else if (type.equals("1")) {
                        // 切换到yjy图标
                        switchAppIcon("yjy");
                    }
                } else if (method.equals("sendDataToWgt")) {
                    String data = methodCall.arguments.toString();
                    // Displays the received text as a toast and reports success.
                    Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    result.success("数据发送成功");
                } else if (method.equals("openFlutterWeChatApp")) {
                    Log.i("lmn", methodCall.arguments.toString());
                    AppShareInfo shareParams = new Gson().fromJson(methodCall.arguments.toString(),
                            AppShareInfo.class);
                    WeChatShare.shareBase64Image(context,shareParams );
                } else if (method.equals("flutterSendDataToWgt")) {
                    Log.i("lmn", "flutterSendDataToWgt");
                    String data = methodCall.arguments.toString();
                    // 1. 获取UniMPSDK实例
                    IUniMP iUniMP = getUniMPInstance();
                    if (iUniMP == null) {
                        result.error("UNI_MP_NULL", "小程序实例为空（未打开小程序/初始化失败）", null);
                        Log.e("lmn", "flutterSendDataToWgt失败：iUniMP实例为空");
                        return;
                    }
                    // 2. 通过sendUniMPEvent发送事件到小程序
                    try {
                        // The event name must match what the mini program listens for; the payload
                        // is the string form of the arguments.
                        iUniMP.sendUniMPEvent("flutterSendDataToWgt", data);
                        result.success("数据发送成功");
                        Log.i("lmn", "flutterSendDataToWgt成功：" + data);
                    } catch (Exception e) {
                        result.error("SEND_DATA_ERROR", "发送数据失败：" + e.getMessage(), e);
                        Log.e("lmn", "flutterSendDataToWgt异常：", e);
                    }
                } else if (method.equals("toWebViewDownload")) {
                    String data = methodCall.arguments.toString();
                    if (!data.contains("http")) {
                        data = "https://" + data;
                    }
                    WebDownloadLauncher.open(context, data);
                } else if (method.equals("setScreenOrientation")) {
                    // Reads the "orientation" key from a map argument; a missing key gives null.
                    String orientation = methodCall.argument("orientation");
                    setScreenOrientation(orientation, result);
                }
            }
        });

    }

    @Override
    public void onDetachedFromActivity() {
        // Cleared on detach so later calls see null rather than a stale activity; keptComponent is
        // left as it is.
        this.activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    /**
     * Clearing the cache makes getUniMPInstance open a fresh instance after a new attach;
     * DXApplication.iUniMP keeps its value.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // 插件销毁时，清除缓存的实例
        uniMPInstance = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    /**
     * 初始化sdk
     */
    public void initSdk() {
        // Same settings as the lazy path in openUniApp: no capsule, background running off, not
        // launched from recents, and a single "关于" menu item with id gy.
        MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");
        List<MenuActionSheetItem> sheetItems = new ArrayList<MenuActionSheetItem>();
        sheetItems.add(item);

        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#ff00ff")
                .setMenuDefFontWeight("normal")
                .setMenuActionSheetItems(sheetItems)
                .setEnableBackground(false)
                .setUniMPFromRecents(false)
                .build();
        //初始化sdk
        DCUniMPSDK.getInstance().initialize(context, config,
                new IDCUniMPPreInitCallback() {
                    // The outcome is only logged, so openUniApp checks isInitialize itself before
                    // opening a page.
                    @Override
                    public void onInitFinished(boolean isSuccess) {
                        Log.e("unimp", "onInitFinished-----------" + isSuccess);
                    }
                });
    }

    /**
     * 打开小程序
     */
    public void openUniAppPage(String path, String title) {
        Log.i("lmn", title + "---------" + path);
        try {
            // One leading slash is stripped, e.g. "/pages/index/index" becomes
            // "pages/index/index"; a null path passes this check, then throws at contains, which
            // the catch logs.
            if (!TextUtils.isEmpty(path) && path.charAt(0) == '/') {
                path = path.substring(1);
            }
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            // 含JSON的参数作为extraData传入，课程详情页除外
            if (path.contains("{")) {
                if (path.contains("Coursedetails")) {
                    configuration.path = path;
                } else {
                    JSONObject jsonObject = new JSONObject(path);
                    configuration.extraData = jsonObject;
                }
            } else {
                configuration.path = path;
            }
            Log.i("lmn", "toUniappPage: " + appId);
            // Each call opens with a fresh configuration and overwrites both caches with the
            // returned instance.
            uniMPInstance = DCUniMPSDK.getInstance().openUniMP(context, appId, configuration);
            // 缓存实例
            DXApplication.iUniMP = uniMPInstance;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("lmn", "toUniappPage异常：", e);
        }
    }

}
