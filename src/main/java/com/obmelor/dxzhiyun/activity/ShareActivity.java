/*
 * Closes any open uni mini program and, when opened through a link, saves the link's query for
 * MainActivity to pick up. onCreate prefers the cached UniAppPlugin.uniMPInstance, then
 * DXApplication.iUniMP, and only then obtainUniMP. obtainUniMP may initialize DCUniMPSDK and open
 * the mini program just to get a handle to close. The opened instance is cached in the static
 * UniAppPlugin.uniMPInstance, and a data URI's query is stored in PrefsStore under "SHARE_PATH"
 * before MainActivity starts.
 */
package com.obmelor.dxzhiyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.MainActivity;
import com.obmelor.dxzhiyun.R;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.plugin.UniAppPlugin;
import prefs.PrefsStore;

public class ShareActivity extends AppCompatActivity {

    /**
     * Returns a mini-program handle or null. When the SDK is not yet initialized, it starts
     * initialization with a fixed menu config whose callback opens the instance later. The method
     * does not wait for that callback; it goes straight on to the cached check and a direct
     * openUniMP call, and any exception there becomes null.
     */
    private IUniMP obtainUniMP() {
        // 获取SDK单例
        DCUniMPSDK mpSdk = DCUniMPSDK.getInstance();

        // 检查SDK是否已经初始化
        if (mpSdk.isInitialize()) {
            Log.i("qrs", "SDK已初始化，直接获取UniMP实例");
            return openUniMPInstance(mpSdk);
        }
        Log.i("qrs", "SDK未初始化，自动开始初始化");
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
        DCUniMPSDK.getInstance().initialize(this, config,
                new IDCUniMPPreInitCallback() {
                    @Override
                    public void onInitFinished(boolean isSuccess) {
                        if (isSuccess) {
                            // The returned handle is dropped here and is only visible afterwards
                            // through the cached static field.
                            openUniMPInstance(mpSdk);
                        } else {
                            Log.e("qrs", "SDK初始化失败，无法获取UniMP实例");
                        }
                    }
                });

        // 如果UniMP实例已存在，直接返回
        if (UniAppPlugin.uniMPInstance != null) {
            return UniAppPlugin.uniMPInstance;
        }

        // 尝试重新获取（使用存储的SDK引用）
        try {
            return UniAppPlugin.uniMPInstance = mpSdk.openUniMP(this, "__UNI__YOUR_APP_ID",
                    new UniMPOpenConfiguration());
        } catch (Exception e) {
            Log.e("qrs", "重新获取UniMP实例失败：", e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Checked in this order so an existing handle is closed without opening anything new.
        if (UniAppPlugin.uniMPInstance == null) {
            if (DXApplication.iUniMP != null) DXApplication.iUniMP.closeUniMP();
            else {
                IUniMP mp = obtainUniMP();
                if (mp != null) {
                    mp.closeUniMP();
                } else {
                    Log.e("qrs", "无法获取有效的UniMP实例，无法关闭小程序");
                }
            }
        } else {
            UniAppPlugin.uniMPInstance.closeUniMP();
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String query =data.getQuery();
            Log.i("tanyu", "quer12y------"+query);
            // JSONObject.quote escapes the query into a JSON string, so a query id=5 is stored as
            // {"path":"id=5"}, and quotes or backslashes in it cannot break the JSON.
            String json ="{\"path\":"+JSONObject.quote(query)+"}";
            PrefsStore.putString(this,"SHARE_PATH",json);
            Log.i("qrs-sharePath-save",json);
            // Without a data URI nothing is saved and the activity stays open.
            finish();

            Intent mainIntent = new Intent(ShareActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }

    }

    /**
     * Opens the mini program with a default configuration only when no cached instance exists,
     * stores it in the shared static field, and returns null if opening throws.
     */
    public IUniMP openUniMPInstance(DCUniMPSDK mpsdk) {
        // 如果UniMP实例已经存在，直接返回
        if (UniAppPlugin.uniMPInstance != null) {
            return UniAppPlugin.uniMPInstance;
        }
        // 如果UniMP实例不存在，尝试重新获取
        try {
            return UniAppPlugin.uniMPInstance = mpsdk.openUniMP(this, "__UNI__YOUR_APP_ID",
                    new UniMPOpenConfiguration());
        } catch (Exception e) {
            Log.e("qrs", "重新获取UniMP实例失败：", e);
            return null;
        }

    }
}
