package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebSettings;

import com.obmelor.dxzhiyun.activity.WebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a lesson: its classroom page, the url of the meeting parameters, opens in WebviewActivity.
 */
public class TxMeetingUtil {
    /** Whether the web core is ready. */
    public static boolean isX5Init = false;

    /**
     * Readies the web core, then joins. Pages show in the system WebView, so there is no X5 core to
     * load: loading the WebView's own is enough.
     */
    public static void checkX5Init(Activity activity, String meetingParams) {
        WebSettings.getDefaultUserAgent(activity);
        isX5Init = true;
        joinMeeting(activity, meetingParams);
    }

    public static void joinMeeting(Activity activity, String meetingParams) {
        try {
            String url = new JSONObject(meetingParams).getString("url");
            activity.startActivity(new Intent(activity, WebviewActivity.class).putExtra("url", url));
        } catch (JSONException e) {
            Log.e("TxMeetingUtil", "课堂参数无效：" + meetingParams, e);
        }
    }
}
