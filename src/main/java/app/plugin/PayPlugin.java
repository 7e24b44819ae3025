/*
 * Starts payments from Dart over the "openAndroidIosPay" channel. "wxpay" opens a WeChat mini
 * program whose page path is the call's arguments. If WeChat is not installed, it calls
 * "initWeChatUnInstall" on the "androidIosBackMeeting" channel instead. "alipay" hands the
 * arguments to PayCallBackActivity. Both methods reply success right after dispatch, so the reply
 * confirms only that the flow started, not that the payment finished.
 */
package app.plugin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.activity.PayCallBackActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.config.AppConfig;
import app.share.WeChatShareUtils;

public class PayPlugin  implements  FlutterPlugin{
    Context context;
    String channelName = "openAndroidIosPay";
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(),channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                String methodName = call.method;
                if(methodName.equals("wxpay")){
                    if(!WeChatShareUtils.isWeChatInstalled(context)){
                         // Uses the application's shared engine messenger rather than this
                         // plugin's binding to tell Dart that WeChat is missing.
                         new MethodChannel(DXApplication.app.flutterEngineInstance.getDartExecutor().getBinaryMessenger(),"androidIosBackMeeting").invokeMethod("initWeChatUnInstall", "");
                    }else{
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";
                        // The whole argument string becomes the mini-program page path.
                        req.path = call.arguments.toString();
                        req.miniprogramType = AppConfig.MINI_PROGRAM_TYPE;
                        DXApplication.api.sendReq(req);
                    }
                    // Reached in both branches, so Dart gets success even when WeChat is missing.
                    result.success(null);
                }else if(methodName.equals("alipay")){
                    Intent intent = new Intent(context, PayCallBackActivity.class);
                    // Tells PayCallBackActivity which payment flow the payData belongs to.
                    intent.putExtra("payType", "alipay");
                    intent.putExtra("payData", call.arguments.toString());
                    // Needed because the activity is started from the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result.success(null);
                }else{
                    result.notImplemented();
                }
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }
}
