/*
 * Hop with no layout that forwards a request to the running Flutter engine and closes at once. It
 * reads the int extra "jumpType" and invokes the Flutter method that matches it on the
 * "androidIosBackMeeting" channel of DXApplication's engine. The argument is a fixed value or the
 * "params" string extra.
 */
package com.obmelor.dxzhiyun.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmelor.dxzhiyun.DXApplication;

import constants.JumpConstants;

import io.flutter.plugin.common.MethodChannel;

public class JumpTempActivity extends AppCompatActivity {

    int jumpType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent. That matches no branch unless a constant below
        // equals -1, so nothing is sent.
        jumpType = getIntent().getIntExtra("jumpType",-1);

        MethodChannel flutterChannelSender = new MethodChannel(
                DXApplication.app.flutterEngineInstance.getDartExecutor().getBinaryMessenger(),
                "androidIosBackMeeting"
        );
        if(jumpType==0){
            flutterChannelSender.invokeMethod("switchToHomeTab",1);
        }else if(jumpType == 1){
            flutterChannelSender.invokeMethod("switchToHomeTab",JumpConstants.HOME_TAB_TYPE);
        }else if(jumpType == 2){
            flutterChannelSender.invokeMethod("goMaterialList",getIntent().getStringExtra("params"));
        }else if (jumpType == JumpConstants.SEND_DATA_TYPE){
            flutterChannelSender.invokeMethod("sendDataToFlutter", JumpConstants.SEND_DATA_TYPE);
        }else if(jumpType == 3){
            flutterChannelSender.invokeMethod("wgtDestroy",getIntent().getStringExtra("params"));
        }else if(jumpType == 4){
            flutterChannelSender.invokeMethod("goFlutterHtml",getIntent().getStringExtra("params"));
        }
        // Runs whether or not a method was invoked; the invoke calls do not wait for a Flutter
        // reply.
        finish();
    }
}
