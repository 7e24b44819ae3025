package com.obmelor.dxzhiyun.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmelor.dxzhiyun.DXApplication;

import constants.JumpConstants;

import channel.FlutterChannelSender;

/**
 * Invisible hop that forwards one command to Flutter over "androidIosBackMeeting" and then
 * finishes.
 */
public class JumpTempActivity extends AppCompatActivity {

    int jumpType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which matches no branch, so nothing is sent.
        jumpType = getIntent().getIntExtra("jumpType",-1);

        FlutterChannelSender flutterChannelSender = new FlutterChannelSender(
                DXApplication.app.flutterEngineInstance.getDartExecutor().getBinaryMessenger(),
                "androidIosBackMeeting"
        );
        if(jumpType==0){
            flutterChannelSender.send("switchToHomeTab",1);
        }else if(jumpType == 1){
            flutterChannelSender.send("switchToHomeTab",JumpConstants.HOME_TAB_TYPE);
        }else if(jumpType == 2){
            flutterChannelSender.send("goMaterialList",getIntent().getStringExtra("params"));
        }else if (jumpType == JumpConstants.SEND_DATA_TYPE){
            flutterChannelSender.send("sendDataToFlutter", JumpConstants.SEND_DATA_TYPE);
        }else if(jumpType == 3){
            flutterChannelSender.send("wgtDestroy",getIntent().getStringExtra("params"));
        }else if(jumpType == 4){
            flutterChannelSender.send("goFlutterHtml",getIntent().getStringExtra("params"));
        }
        finish();
    }
}
