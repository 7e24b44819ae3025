/*
 * Opens the native meeting screen from Dart over the "openAndroidIosMeet" channel.
 * "openLessonsDetail" passes the call's arguments, as one string, to MeetingPermissionActivity in
 * the "meetingParams" extra. Any other method gets notImplemented.
 */
package app.plugin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.obmelor.dxzhiyun.activity.MeetingPermissionActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.log.LogUtil;

public class MeetingPlugin  implements  FlutterPlugin{
    Context context;
    String channelName = "openAndroidIosMeet";
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(),channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                LogUtil.e("",call.arguments.toString());
                String methodName = call.method;
                if(methodName.equals("openLessonsDetail")){
                    Intent intent = new Intent();
                    intent.putExtra("meetingParams", call.arguments.toString());
                    intent.setClass(context, MeetingPermissionActivity.class);
                    // Needed because the activity is started from the application context, not
                    // from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Answers as soon as the screen is launched, not when it closes.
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
