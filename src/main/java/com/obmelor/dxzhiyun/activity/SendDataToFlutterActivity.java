/*
 * Routes a "sendData" string extra from the uni-app side and always finishes itself. A null extra
 * just finishes, and text containing "\"goAiChat\"" opens AiChatActivity with no transition. Text
 * containing "OnCloseWgt" closes the running mini program through UniAppPlugin.uniMPInstance, or
 * else DXApplication.iUniMP. Anything else goes to FlutterBridge.sendDataToFlutter; when that
 * reports failure, MainActivity is brought forward with the message in its "uniAppData" extra.
 */
package com.obmelor.dxzhiyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.MainActivity;

import app.plugin.UniAppPlugin;
import app.share.FlutterBridge;

public class SendDataToFlutterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sendData = getIntent().getStringExtra("sendData");
        if (sendData == null) {
            finish();
            return;
        }
        if (sendData.contains("\"goAiChat\"")) {
            Log.i("qrs", "UniApp直接打开独立AiChatActivity");
            Intent aiChatIntent = new Intent(this, AiChatActivity.class);
            startActivity(aiChatIntent);
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        // When both mini-program references are null, no return is reached and the close message
        // falls through to the Flutter forwarding below.
        if (sendData.contains("OnCloseWgt")) {
            finish();
            if (UniAppPlugin.uniMPInstance != null) {
                UniAppPlugin.uniMPInstance.closeUniMP();
                return;
            } else if (DXApplication.iUniMP != null) {
                DXApplication.iUniMP.closeUniMP();
                return;
            }
        }
        boolean isSend = FlutterBridge.sendDataToFlutter(sendData);
        if (!isSend) {
            Log.i("qrs", "Flutter Engine不存在，先恢复MainActivity再转发UniApp消息");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("uniAppData", sendData);
            // SINGLE_TOP with REORDER_TO_FRONT reuses an existing MainActivity instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

}
