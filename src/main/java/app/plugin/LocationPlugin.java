/*
 * Provides a one-shot device location lookup to Dart over the "partner_location" method channel. A
 * "getCurrentLocation" call stores its Result in pendingResult and starts a client set up for a
 * single high-accuracy fix with address data. The listener finishLocation answers that stored
 * Result with a map and then tears the client down. pendingResult is the shared state: while it is
 * set, further requests are refused, and it is cleared before any reply so that each Result is
 * answered at most once. "stopLocation" cancels the waiting request with an error and releases the
 * client.
 */
package app.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private Context context;
    private MethodChannel channel;
    private AMapLocationClient locationClient;
    /**
     * Set only while a getCurrentLocation call is waiting for its fix; null means no request is
     * running.
     */
    private MethodChannel.Result pendingResult;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "partner_location");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // On detach the client is destroyed and any waiting Dart call is dropped without a reply.
        releaseClient();
        pendingResult = null;
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        context = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getCurrentLocation".equals(call.method)) {
            startLocation(call, result);
            return;
        }
        if ("stopLocation".equals(call.method)) {
            // Take and clear the pending Result before replying, so a listener callback that
            // arrives later finds null and only releases the client.
            MethodChannel.Result pendingResultForCleanup = pendingResult;
            pendingResult = null;
            if (pendingResultForCleanup != null) {
                pendingResultForCleanup.error("location_cancelled", "Location request was cancelled", null);
            }
            releaseClient();
            // Reports success even when no request was running.
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    private void startLocation(MethodCall call, MethodChannel.Result result) {
        // Only one request may run at a time; a second call fails at once and the first keeps its
        // Result.
        if (pendingResult != null) {
            result.error("location_in_progress", "A location request is already running", null);
            return;
        }

        String apiKey = call.argument("apiKey");
        if (apiKey == null || apiKey.trim().isEmpty()) {
            result.error("invalid_api_key", "AMap API key is empty", null);
            return;
        }

        try {
            // The privacy consent flags and the key are set before the client is built.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            AMapLocationClient.setApiKey(apiKey.trim());
            // Stored before the client starts so the listener can find it; if any step below
            // throws, the catch clears it again and reports the failure to this caller.
            pendingResult = result;

            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // With a one-time fix the listener is expected to fire once per request.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            // Timeout in milliseconds, so 15000 is 15 seconds.
            option.setHttpTimeOut(15000);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this::finishLocation);
            locationClient.startLocation();
        } catch (Exception e) {
            pendingResult = null;
            releaseClient();
            result.error("location_start_failed", e.toString(), null);
        }
    }

    /**
     * Always puts errorCode and errorInfo in the map; coordinates and address parts are added only
     * when the code is 0. A null location becomes errorCode -1, so Dart checks one field for every
     * outcome.
     */
    private void finishLocation(AMapLocation location) {
        MethodChannel.Result resultForFinish = pendingResult;
        pendingResult = null;
        // The request was already cancelled or answered, so there is no one to reply to; only the
        // client is cleaned up.
        if (resultForFinish == null) {
            releaseClient();
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        if (location == null) {
            payload.put("errorCode", -1);
            payload.put("errorInfo", "AMap returned an empty location");
        } else {
            payload.put("errorCode", location.getErrorCode());
            payload.put("errorInfo", location.getErrorInfo() == null ? "" : location.getErrorInfo());
            if (location.getErrorCode() == 0) {
                payload.put("latitude", location.getLatitude());
                payload.put("longitude", location.getLongitude());
                putIfNotBlank(payload, "province", location.getProvince());
                putIfNotBlank(payload, "city", location.getCity());
                putIfNotBlank(payload, "district", location.getDistrict());
                putIfNotBlank(payload, "address", location.getAddress());
            }
        }

        // The client is released before the reply, so a new request started from Dart finds no
        // client left over.
        releaseClient();
        resultForFinish.success(payload);
    }

    /**
     * Blank values are left out, so Dart sees a missing key rather than an empty string.
     */
    private void putIfNotBlank(Map<String, Object> payload, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            payload.put(key, value);
        }
    }

    private void releaseClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
